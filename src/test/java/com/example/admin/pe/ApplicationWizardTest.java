/*
 * Drives the Registration wizard end to end under Robolectric against a local Backend. Each test
 * signs a user in, opens the wizard, and answers its steps by tapping list options, picking
 * spinner items and setting text fields on the fragment on top of the fragment container. It then
 * checks both what the screen shows and the application the backend stored, read back over HTTP by
 * info(). Backend answers arrive asynchronously, so every step waits through waitFor or
 * AppTestSupport.waitUntil, which idle the main looper until a text or condition appears.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.alert;
import static com.example.admin.pe.AppTestSupport.assertStarted;
import static com.example.admin.pe.AppTestSupport.call;
import static com.example.admin.pe.AppTestSupport.choose;
import static com.example.admin.pe.AppTestSupport.confirm;
import static com.example.admin.pe.AppTestSupport.idle;
import static com.example.admin.pe.AppTestSupport.option;
import static com.example.admin.pe.AppTestSupport.prefs;
import static com.example.admin.pe.AppTestSupport.screen;
import static com.example.admin.pe.AppTestSupport.shown;
import static com.example.admin.pe.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.admin.pe.activities.DocumentActivity;
import com.example.admin.pe.activities.Registration;
import com.example.admin.pe.customviews.stepView_registration;
import com.example.admin.pe.models.CollegeCourseModel;
import com.example.admin.pe.models.SingletonClass;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationWizardTest {

    /**
     * One 12th Standard record in the XML shape the Education field takes; saveApplication sends
     * it, so a saved application reviews with a 12th score of 78/100.
     */
    private static final String TWELFTH = "<DocumentElement><DateSet><Class>12th Standard</Class><Year>2019</Year><Stream>Commerce</Stream>"
            + "<Score>78/100</Score><Board>CBSE</Board><Medium>English</Medium></DateSet></DocumentElement>";

    private Backend backend;
    private String user;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the backend on a free port and writes its URL into the app's preferences before
        // any screen opens. It must run before signIn, which adds the user to this backend.
        backend = AppTestSupport.startBackend();
        user = AppTestSupport.signIn();
        // The stored name is what the closing alert greets, giving the title "Congrats! Asha Rao".
        prefs().edit().putString("Name", "Asha Rao").commit();
        // getInstance hands out one shared object, so the review flag is reset to keep a value set
        // by an earlier test from changing where the wizard opens.
        SingletonClass.getInstance().setApplicationIsReviewed(false);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void freshApplicationGoesFromCountryToSubmission() throws Exception {
        open();
        // Before any step is answered the backend has no application for this user.
        assertEquals("No Record Found", info().getString("ReturnValue"));
        choose(activity, "Australia");
        choose(activity, "February");
        academics();
        choose(activity, "IELTS Academic");
        choose(activity, "7");
        // Arguments go reading, listening, writing, speaking, so listening is 6.5; that is the
        // Lscore checked on the stored application below.
        englishScores("7", "6.5", "7", "7");
        click(R.id.proceedLayout);
        // Answering Yes to work experience is what brings up the duration step.
        choose(activity, "Yes");
        waitFor("Work Experience Duration ?");
        select(R.id.expYearSelect, "2 Year");
        select(R.id.expMonthSelect, "3 Month");
        click(R.id.proceedLayout);
        choose(activity, "Information Technology");
        waitFor("Review your application");
        assertEquals("Australia", text(R.id.IntCountry));
        assertEquals("February", text(R.id.IntIntake));
        // The review joins the exam name and the overall band with a hyphen: "IELTS Academic" and
        // "7" give "IELTS Academic-7".
        assertEquals("IELTS Academic-7", text(R.id.overallScoreEnglishTest));
        assertEquals("2 Year-3 Month", text(R.id.workExp));
        assertEquals("78/100", text(R.id.Score12));
        // The review step saves in the background, so the test waits for the backend to report
        // Success instead of checking at once.
        AppTestSupport.waitUntil(() -> info().optString("ReturnValue").equals("Success"));

        click(R.id.nextProceed);
        // An Australian application matches two colleges. Shortlisting one course of the first
        // card makes the ratio 1/3, where 3 is the cap.
        waitFor("2 College(s)/Uni. Found For You");
        shortlist(0, 0);
        assertEquals("1/3", text(R.id.ratio));
        click(R.id.proceedLayout);
        // The passport is typed in lower case; the stored value is checked below as K1234567.
        details("k1234567", "9123456780");
        SweetAlertDialog done = alert();
        assertEquals("Congrats! Asha Rao", done.getTitleText());
        // confirm taps the alert's button and idles one second. After that the wizard must have
        // started DocumentActivity with fromRegistration set and be finishing itself.
        confirm(done);
        Intent next = assertStarted(activity, DocumentActivity.class);
        assertTrue(next.getBooleanExtra("fromRegistration", false));
        assertTrue(activity.isFinishing());

        JSONObject app = info();
        assertTrue(app.getBoolean("IsApplicationReady"));
        assertEquals("Australia", app.getString("InterestedCountry"));
        assertEquals("February", app.getString("InterestedIntake"));
        // The area is stored as a code: Information Technology becomes IT.
        assertEquals("IT", app.getString("AreaOfInterestCode"));
        assertEquals("6.5", app.getString("Lscore"));
        assertEquals("2 Year-3 Month", app.getString("WorkExp"));
        assertEquals("K1234567", app.getString("PassportNo"));
        // Marking only 12th Standard still yields two records, 12th first and then 10th with its
        // 85/100.
        JSONArray education = app.getJSONArray("Qualification");
        assertEquals(2, education.length());
        assertEquals("12th Standard", education.getJSONObject(0).getString("AcademicLevel"));
        assertEquals("85/100", education.getJSONObject(1).getString("Score"));
        JSONArray colleges = app.getJSONArray("ShortlistedColleges");
        assertEquals(1, colleges.length());
        // Card 0, course 0 was the only pick, so M101 is the single shortlisted mapping.
        assertEquals("M101", colleges.getJSONObject(0).getString("CollegeMappingCode"));
    }

    @Test
    public void savedApplicationOpensAtReviewAndStartAgainUpdatesIt() throws Exception {
        String no = saveApplication();
        open();
        waitFor("Review your application");
        // The review fields fill only after the backend answers, so this waits for the country.
        // The stored code UK shows as United Kingdom.
        AppTestSupport.waitUntil(() -> text(R.id.IntCountry).equals("United Kingdom"));
        assertEquals("September", text(R.id.IntIntake));
        assertEquals("Business", text(R.id.AreaOfInterest));
        assertEquals("78/100", text(R.id.Score12));

        click(R.id.startover);
        confirm(alert());
        choose(activity, "Canada");
        choose(activity, "September");
        academics();
        // Choosing None skips the IELTS score steps, and No skips the work-experience duration
        // step, so neither englishScores nor select is needed here.
        choose(activity, "None");
        choose(activity, "No");
        choose(activity, "Information Technology");
        waitFor("Review your application");
        assertEquals("Canada", text(R.id.IntCountry));
        AppTestSupport.waitUntil(() -> info().optString("InterestedCountry").equals("Canada"));
        JSONObject app = info();
        // Starting again keeps the same application number, so the backend's record is updated
        // rather than a new one made; it stays not ready because nothing was submitted.
        assertEquals(no, app.getString("ApplicationNo"));
        assertEquals("IT", app.getString("AreaOfInterestCode"));
        assertEquals("None", app.getString("ExamType"));
        assertFalse(app.getBoolean("IsApplicationReady"));
    }

    @Test
    public void submittedApplicationShowsTheReadyView() throws Exception {
        String no = saveApplication();
        // Submits the saved application straight over HTTP with Step ApplicationSubmit. Opening
        // the wizard afterwards should show the ready view rather than any step.
        call("ApplyStudentApplicationStageFinal", new JSONObject().put("UserCode", user).put("ApplicationCode", no)
                .put("CollegeCourseMappingCode", "M301,M202").put("PassportNo", "K1234567").put("DOB", "05-Mar-1992")
                .put("FatherName", "Ravi Rao").put("Contact2", "9123456780").put("Country", "India").put("City", "Pune")
                .put("State", "Maharashtra").put("Step", "ApplicationSubmit"));
        open();
        waitFor("Current Status: In Force");
        // The title shows the country name in upper case.
        assertEquals("STUDY IN UNITED KINGDOM", text(R.id.title_head));
        assertEquals(no, text(R.id.ApplicationNo));
        // The applied date is today, formatted by the backend as dd-MMM-yyyy.
        assertEquals(Backend.now("dd-MMM-yyyy"), text(R.id.AppliedDate));
        assertEquals("K1234567", text(R.id.passportNo));
        assertEquals("Thames Business School", text(R.id.College1Name));
        assertEquals("Master of Business Administration-1 Year-Masters", text(R.id.College1Course));
        assertEquals("Maple Valley College", text(R.id.College2Name));
        // Only two mapping codes were submitted, so the third college card is hidden.
        assertEquals(View.GONE, screen(activity).findViewById(R.id.College3).getVisibility());
        ImageView icon = screen(activity).findViewById(R.id.College1Icon);
        // The college icon loads asynchronously, so each poll idles 50 ms until a drawable is set.
        AppTestSupport.waitUntil(() -> {
            idle(50);
            return icon.getDrawable() != null;
        });
    }

    @Test
    public void shortlistIsCappedAtThreeCourses() throws Exception {
        // The saved UK application matches three colleges; picks from cards 0 and 2 give 2/3.
        openSavedApplicationsColleges();
        shortlist(0, 0);
        shortlist(2, 0);
        assertEquals("2/3", text(R.id.ratio));

        // Ticking two courses on card 1 would make four, so Done is refused with a toast. The
        // dialog stays open and the ratio stays at 2/3; a second tap on course 1 unticks it,
        // leaving three.
        Dialog courses = openCourses(1);
        pickCourse(courses, 0);
        pickCourse(courses, 1);
        courses.findViewById(R.id.btnDone).performClick();
        assertEquals("You can select upto 3 courses", ShadowToast.getTextOfLatestToast());
        assertTrue(courses.isShowing());
        assertEquals("2/3", text(R.id.ratio));
        pickCourse(courses, 1);
        courses.findViewById(R.id.btnDone).performClick();
        assertFalse(courses.isShowing());
        assertEquals("3/3", text(R.id.ratio));

        // At the cap, an edit that would go over it is refused and leaves the shortlist as it was.
        List<String> before = shortlistedCodes();
        assertEquals(3, before.size());
        Dialog edit = openCourses(1, "Edit Shortlisted Courses");
        // Clears earlier toasts so the next assertion can only see a toast raised by this edit.
        ShadowToast.reset();
        pickCourse(edit, 1);
        edit.findViewById(R.id.btnDone).performClick();
        assertEquals("You can select upto 3 courses", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        // The refused edit must leave the exact codes, in the same order, that were shortlisted
        // before.
        assertEquals(before, shortlistedCodes());
        assertEquals("3/3", text(R.id.ratio));
    }

    /**
     * Lists the mapping codes of the shared singleton's selected courses in its order, so
     * comparing two such lists also checks order.
     */
    private static List<String> shortlistedCodes() {
        List<String> codes = new ArrayList<>();
        for (CollegeCourseModel course : SingletonClass.getInstance().getSelectedCollegeCourses()) {
            codes.add(course.MappingCode);
        }
        return codes;
    }

    @Test
    public void wizardRefusesMissingSelectionsAndBadScores() throws Exception {
        open();
        // Waits for the country list before tapping Proceed, so the toast comes from the empty
        // selection and not from a list still loading.
        AppTestSupport.waitUntil(() -> option(activity, "Australia") != null);
        click(R.id.proceedLayout);
        assertEquals("Please Select Country", ShadowToast.getTextOfLatestToast());
        choose(activity, "Australia");
        choose(activity, "February");
        waitFor("Mark all your Academic Qualification ?");
        click(R.id.proceedLayout);
        assertEquals("Please mark your academic Qualification", ShadowToast.getTextOfLatestToast());
        choose(activity, "12th Standard");
        click(R.id.proceedLayout);
        // 120 out of a total of 100 is refused; the same step is then filled again with 78.
        score("12th Standard", "120");
        assertEquals("Please Enter Valid Score", ShadowToast.getTextOfLatestToast());
        score("12th Standard", "78");
        score("10th Standard", "85");
        waitFor("Which exam did you take ?");
        click(R.id.proceedLayout);
        assertEquals("Please select your option", ShadowToast.getTextOfLatestToast());
        choose(activity, "IELTS Academic");
        choose(activity, "7");
        // A reading band of 9.5 is refused with a message that names the reading score.
        englishScores("9.5", "7", "7", "7");
        click(R.id.proceedLayout);
        assertEquals("Please Enter Valid Reading Score", ShadowToast.getTextOfLatestToast());
        // None of the refused steps saved anything, so the backend still has no record.
        assertEquals("No Record Found", info().getString("ReturnValue"));
    }

    @Test
    public void personalDetailsRefuseInvalidPassportAndContact() throws Exception {
        openSavedApplicationsColleges();
        click(R.id.proceedLayout);
        // A passport containing a hyphen puts the passport error on its input layout. A five-digit
        // contact then puts the contact error on the alternate-contact layout.
        details("K-123", "9123456780");
        assertEquals(activity.getString(R.string.err_msg_valid_passport), error(R.id.input_layout_passport));
        details("K1234567", "12345");
        assertEquals(activity.getString(R.string.err_msg_contact1), error(R.id.input_layout_altContact));
        idle(100);
        // After both refusals the application must still not be marked ready.
        assertFalse(info().getBoolean("IsApplicationReady"));
    }

    @Test
    public void supportItemSendsAGeneralEnquiry() throws Exception {
        open();
        AppTestSupport.waitUntil(() -> option(activity, "Australia") != null);
        // The support menu item opens a dialog. An empty comment is refused with err_msg on its
        // layout before anything is sent.
        shadowOf(activity).clickMenuItem(R.id.action_support);
        Dialog support = ShadowDialog.getLatestDialog();
        support.findViewById(R.id.btnSubmitComment).performClick();
        assertEquals(activity.getString(R.string.err_msg),
                ((TextInputLayout) support.findViewById(R.id.layout_user_comment)).getError().toString());
        type(support, R.id.user_comment, "Which colleges accept PTE?");
        support.findViewById(R.id.btnSubmitComment).performClick();
        // The dialog closes only once the backend has answered. The backend then holds exactly one
        // enquiry for this user, filed under StepCode General.
        AppTestSupport.waitUntil(() -> !support.isShowing());
        assertEquals("Your request submitted successfully.", ShadowToast.getTextOfLatestToast());
        JSONArray sent = backend.messages.enquiries(user);
        assertEquals(1, sent.length());
        assertEquals("General", sent.getJSONObject(0).getString("StepCode"));
        assertEquals("Which colleges accept PTE?", sent.getJSONObject(0).getString("Message"));
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the first step is
        // requested right away.
        activity = Robolectric.buildActivity(Registration.class).setup().get();
    }

    /** The stand-in's copy of the user's application, as the app reads it. */
    private JSONObject info() {
        // call throws checked exceptions; wrapping them lets info() be used inside waitUntil's
        // lambdas.
        try {
            return (JSONObject) call("GetStudentApplicationInfo/" + user, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A saved, unsubmitted application: UK, September, Business, IELTS 7, 12th Standard. */
    /** Saves an application, opens the wizard on it and goes from its review to its colleges. */
    private void openSavedApplicationsColleges() throws Exception {
        // The saved UK application opens at review, and Proceed there leads to its three colleges.
        saveApplication();
        open();
        waitFor("Review your application");
        click(R.id.nextProceed);
        waitFor("3 College(s)/Uni. Found For You");
    }

    private String saveApplication() throws Exception {
        // Step REVIEW makes the wizard open a saved application at its review step; WorkExp is
        // sent empty.
        String answer = ((JSONObject) call("ApplyStudentApplicationStage1", new JSONObject().put("UserCode", user).put("InterestedCountry", "UK")
                .put("InterestedIntake", "September").put("Education", TWELFTH).put("ExamType", "IELTS Academic").put("overall", "7")
                .put("Rscore", "7").put("Lscore", "7").put("Wscore", "6.5").put("Sscore", "7").put("AreaOfInterest", "Business")
                .put("WorkExp", "").put("Step", "REVIEW"))).getString("ReturnValue");
        // The number is the trimmed second piece of ReturnValue split on colons, so for an answer
        // "Saved: 7" it is "7".
        return answer.split(":")[1].trim();
    }

    /** Marks 12th Standard and fills its details and those of 10th Standard. */
    private void academics() {
        choose(activity, "12th Standard");
        click(R.id.proceedLayout);
        score("12th Standard", "78");
        score("10th Standard", "85");
    }

    private void score(String level, String score) {
        waitFor("Your Academic details in " + level);
        // Runs pending main-looper work so the step's spinners are ready before select looks
        // through them.
        idle(100);
        // 12th Standard gets pass year 2019 and a Commerce stream; any other level gets 2017 and
        // no stream spinner.
        select(R.id.passYearSelect, level.startsWith("12") ? "2019" : "2017");
        if (level.startsWith("12")) {
            select(R.id.streamSelect, "Commerce");
        }
        select(R.id.boardSelect, "CBSE");
        set(R.id.score, score);
        set(R.id.totalScore, "100");
        // Proceed is pressed from here, so a refused score leaves the test on the same level's
        // step.
        click(R.id.proceedLayout);
    }

    private void englishScores(String r, String l, String w, String s) {
        // Only fills the four band fields; the caller presses Proceed, so a test can check the
        // refusal message that follows.
        waitFor("Your IELTS Score Individual");
        set(R.id.Rscore, r);
        set(R.id.Lscore, l);
        set(R.id.Wscore, w);
        set(R.id.Sscore, s);
    }

    private void details(String passport, String contact) {
        waitFor("Personal details");
        set(R.id.input_passport, passport);
        set(R.id.input_dob, "05-Mar-1992");
        set(R.id.input_fname, "Ravi Rao");
        set(R.id.input_altContact, contact);
        set(R.id.input_city, "Pune");
        set(R.id.input_state, "Maharashtra");
        // Submits the form, then idles briefly so validation errors are set before the caller
        // reads them.
        click(R.id.btn_signup1);
        idle(10);
    }

    /** Shortlists one course of the college card at the given position. */
    private void shortlist(int card, int course) {
        Dialog courses = openCourses(card);
        pickCourse(courses, course);
        courses.findViewById(R.id.btnDone).performClick();
        // A closed dialog means Done accepted the pick.
        assertFalse(courses.isShowing());
    }

    private Dialog openCourses(int card) {
        return openCourses(card, "Add to Shortlist");
    }

    /**
     * Finds the view on the given card showing this button text and clicks that view's parent, the
     * view the test treats as the tappable button. found.get(0) fails if the card has no such
     * text.
     */
    private Dialog openCourses(int card, String button) {
        ViewGroup cards = screen(activity).findViewById(R.id.id_layout);
        ArrayList<View> found = new ArrayList<>();
        cards.getChildAt(card).findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // The dialog just opened is the latest one Robolectric saw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void pickCourse(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.listView);
        // A fresh row from the adapter is passed as the clicked view, so the tick goes through the
        // list's item-click listener even when the list has not laid out its rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void waitFor(String text) {
        // Each poll idles 20 ms so delayed main-looper work moves on. It searches only the
        // fragment on top, so text on steps underneath does not count.
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return !shown(activity, text).isEmpty();
        });
    }

    private String text(int id) {
        return AppTestSupport.text(screen(activity), id);
    }

    private String error(int id) {
        // String.valueOf turns a missing error into "null" rather than failing on a null cast
        // result.
        return String.valueOf(((TextInputLayout) screen(activity).findViewById(id)).getError());
    }

    private void set(int id, String value) {
        ((TextView) screen(activity).findViewById(id)).setText(value);
    }

    private void select(int id, String value) {
        Spinner spinner = screen(activity).findViewById(id);
        // Selects the item equal to the value; when none matches, the spinner is left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    private void click(int id) {
        screen(activity).findViewById(id).performClick();
        // Idles 10 ms so the click's posted work runs before the next step.
        idle(10);
    }

    @Test
    public void wizardGoesOnAfterRotation() throws Exception {
        saveApplication();
        ActivityController<Registration> rotating = openToRotate();
        waitFor("Review your application");
        // recreate() destroys the activity and builds a new one from saved state. The field is
        // pointed at the new instance, and the wizard must still move from start-over to the
        // intake step.
        rotating.recreate();
        activity = rotating.get();
        waitFor("Review your application");
        click(R.id.startover);
        confirm(alert());
        choose(activity, "Canada");
        waitFor("Intake applying for ?");
    }

    @Test
    public void savedApplicationShowsOneStepAtATime() throws Exception {
        saveApplication();
        open();
        waitFor("Review your application");
        // One child in the container means the review step is shown alone, not stacked on earlier
        // steps; this holds again after starting over.
        assertEquals(1, steps());
        click(R.id.startover);
        confirm(alert());
        waitFor("Interested Country ?");
        assertEquals(1, steps());
    }

    @Test
    public void supportDialogFillsTheScreen() {
        open();
        AppTestSupport.waitUntil(() -> option(activity, "Australia") != null);
        shadowOf(activity).clickMenuItem(R.id.action_support);
        WindowManager.LayoutParams size = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        // The support dialog's window must match the parent in both width and height.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, size.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, size.height);
    }

    @Test
    public void readyViewSendsToTheExecutiveOnAResult() throws Exception {
        String no = saveApplication();
        call("ApplyStudentApplicationStageFinal", new JSONObject().put("UserCode", user).put("ApplicationCode", no)
                .put("CollegeCourseMappingCode", "M301").put("Step", "ApplicationSubmit"));
        open();
        waitFor("Current Status: In Force");
        // Calls the ready view's fragment directly with request code 500 and RESULT_OK; the answer
        // is a toast sending the user to the executive.
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(500, Activity.RESULT_OK, null);
        assertEquals("Please contact with your executive for details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewFailureAfterRotationIsShown() throws Exception {
        saveApplication();
        CountDownLatch rotated = new CountDownLatch(1);
        // Replaces the stage-1 handler so the review request blocks until the test has rotated and
        // then fails. The latch waits at most ten seconds, so the handler cannot hang the test.
        backend.post("ApplyStudentApplicationStage1", (args, body) -> {
            rotated.await(10, TimeUnit.SECONDS);
            throw new IllegalStateException("server down");
        });
        ActivityController<Registration> rotating = openToRotate();
        waitFor("Review your application");
        rotating.recreate();
        rotated.countDown();
        // Waits until two toasts have shown; the latest must be the connectivity message, raised
        // after the new activity took over.
        AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("There is some connectivity Problem. Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stepBarKeepsItsShadowWhenRedrawnAtTheLastStep() {
        open();
        // Position "3" is passed as a string. Drawing the bar twice must give identical pixels, so
        // a redraw at that step keeps what the first draw showed.
        stepView_registration bar = ((Registration) activity).reg_stepView;
        bar.setPosition("3");
        assertTrue(drawn(bar).sameAs(drawn(bar)));
    }

    private ActivityController<Registration> openToRotate() {
        // Keeps the controller so the test can call recreate() later.
        ActivityController<Registration> controller = Robolectric.buildActivity(Registration.class).setup();
        activity = controller.get();
        return controller;
    }

    /** How many steps the screen's fragment container holds. */
    private int steps() {
        return ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount();
    }

    private static Bitmap drawn(View view) {
        // The bitmap takes the view's laid-out size; NATIVE graphics mode makes the drawn pixels
        // real.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aScoreOfOnlyADecimalPointIsRefused() {
        open();
        choose(activity, "Australia");
        choose(activity, "February");
        choose(activity, "12th Standard");
        click(R.id.proceedLayout);
        // A lone decimal point is refused as an academic score and, further on, as an IELTS band.
        score("12th Standard", ".");
        assertEquals("Please Enter Valid Score", ShadowToast.getTextOfLatestToast());
        score("12th Standard", "78");
        score("10th Standard", "85");
        choose(activity, "IELTS Academic");
        choose(activity, "7");
        englishScores(".", "7", "7", "7");
        // Clears toasts so the refusal read next must come from this Proceed.
        ShadowToast.reset();
        click(R.id.proceedLayout);
        assertEquals("Please Enter Valid Score", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoQuickTapsOnAStepMoveOnOnceWithTheLastChoice() {
        open();
        quickTaps("Australia", "Canada");
        // Two quick taps add one back-stack entry and keep the second choice, Canada. The exam
        // step then moves on once, with None.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Canada", SingletonClass.getInstance().getCountry());
        choose(activity, "February");
        academics();
        int steps = activity.getSupportFragmentManager().getBackStackEntryCount();
        quickTaps("IELTS Academic", "None");
        assertEquals(steps + 1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("None", SingletonClass.getInstance().getSelectedEnglishExam());
    }

    /** Taps two options of the step on top within half a second, then lets the step move on. */
    private void quickTaps(String first, String second) {
        // Both options must be on screen before tapping, so neither tap falls on a list still
        // loading.
        AppTestSupport.waitUntil(() -> option(activity, first) != null && option(activity, second) != null);
        for (String label : new String[] {first, second}) {
            View row = option(activity, label);
            ListView list = (ListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), list.getPositionForView(row));
            // 100 ms between the two taps keeps them within half a second; the final 600 ms idle
            // lets the step move on.
            idle(100);
        }
        idle(600);
    }

    @Test
    public void backFromAFieldOfPersonalDetailsStaysOnTheStep() throws Exception {
        openSavedApplicationsColleges();
        click(R.id.proceedLayout);
        waitFor("Personal details");
        backFrom(R.id.input_fname);
        // A back press with a field focused must leave the personal-details step showing.
        assertFalse(shown(activity, "Personal details").isEmpty());
    }

    @Test
    public void backFromATypedScoreGivesItsLevelBack() {
        open();
        choose(activity, "Australia");
        choose(activity, "February");
        choose(activity, "12th Standard");
        click(R.id.proceedLayout);
        score("12th Standard", "78");
        waitFor("Your Academic details in 10th Standard");
        // Back from the focused score field on the 10th step returns to 12th Standard, whose step
        // is filled again before 10th shows once more.
        backFrom(R.id.score);
        score("12th Standard", "78");
        waitFor("Your Academic details in 10th Standard");
    }

    /** Presses the back key while the field with this id, as after a tap, has the focus. */
    private void backFrom(int field) {
        // Focus must succeed, or the back key would not come from the field.
        assertTrue(screen(activity).findViewById(field).requestFocus());
        // Both the down and up events are sent, as a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    @Test
    public void ticksOfACancelledCourseDialogAreNotShortlisted() throws Exception {
        openSavedApplicationsColleges();
        Dialog courses = openCourses(1);
        pickCourse(courses, 0);
        // Ticks made before Cancel are dropped; a single real shortlist from card 1 then gives
        // 1/3.
        courses.findViewById(R.id.btnCancel).performClick();
        shortlist(1, 1);
        assertEquals("1/3", text(R.id.ratio));
        List<String> before = shortlistedCodes();

        Dialog edit = openCourses(1, "Edit Shortlisted Courses");
        pickCourse(edit, 0);
        edit.findViewById(R.id.btnCancel).performClick();
        // After a cancelled edit, reopening the edit dialog and pressing Done leaves the shortlist
        // and ratio as they were.
        openCourses(1, "Edit Shortlisted Courses").findViewById(R.id.btnDone).performClick();
        assertEquals(before, shortlistedCodes());
        assertEquals("1/3", text(R.id.ratio));
    }

    @Test
    public void dateOfBirthDialogIsADatePicker() {
        open();
        ((Registration) activity).getDate(null);
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

}
