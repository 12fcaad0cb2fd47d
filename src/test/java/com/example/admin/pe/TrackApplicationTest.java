/*
 * Tests the application-tracking screen for a signed-in student. The screen loads the student's
 * steps into an expandable list of eight groups, and when a step is tapped it loads that step's
 * log as the group's children. setUp starts the local backend and signs in, and most tests submit
 * an application before opening the screen. The row helpers lay the list out on a tall surface so
 * that any group or child view can be fetched by its flat position. Tests cover log entries,
 * consent allow and deny, replies, the fee button, refresh races, malformed replies and a screen
 * opened offline.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.alert;
import static com.example.admin.pe.AppTestSupport.assertStarted;
import static com.example.admin.pe.AppTestSupport.confirm;
import static com.example.admin.pe.AppTestSupport.text;
import static com.example.admin.pe.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.admin.pe.activities.Registration;
import com.example.admin.pe.activities.TrackStudentProcessActivity;
import com.example.admin.pe.customviews.stepView;
import com.example.admin.pe.models.ProgressModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TrackApplicationTest {

    private Backend backend;
    /**
     * The account from signIn, used to submit its application and to read its stored enquiries.
     */
    private String user;
    private TrackStudentProcessActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        user = AppTestSupport.signIn();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /**
     * The ViaApplication extra decides what the fee button does, as
     * feeButtonOpensTheApplicationOrReturnsToIt shows.
     */
    private void open(boolean viaApplication) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackStudentProcessActivity.class)
                .putExtra("ViaApplication", viaApplication);
        activity = Robolectric.buildActivity(TrackStudentProcessActivity.class, intent).setup().get();
        // Re-read on each open, because the helpers below work on this field.
        list = activity.findViewById(R.id.progress_table);
    }

    private void openSteps(boolean viaApplication) {
        open(viaApplication);
        // The adapter is null until the steps arrive; eight groups mean the step list has fully
        // loaded.
        AppTestSupport.waitUntil(() -> adapter() != null && adapter().getGroupCount() == 8);
    }

    private ExpandableListAdapter adapter() {
        return list.getExpandableListAdapter();
    }

    /** The list row at a flat position, laid out on a tall list so that every row is there. */
    private View row(int flat) {
        // An exact 1080 by 20000 layout gives every row room; subtracting the first visible
        // position turns a flat position into a child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private View group(int group) {
        // Packs the group index and converts it to a flat position, which counts the children of
        // expanded groups above it.
        return row(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
    }

    private View child(int group, int child) {
        return row(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    /** Taps a step and waits for its log. */
    private void tapStep(int group, int entries) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // Passing the row, its flat position and its id makes the list's click listener see the
        // same arguments as a real tap.
        list.performItemClick(row(flat), flat, list.getItemIdAtPosition(flat));
        // The child count reaches the expected number once the step's log has arrived.
        AppTestSupport.waitUntil(() -> adapter().getChildrenCount(group) == entries);
    }

    /** The stand-in's answers to the consent entries, in order. */
    private String consents() throws Exception {
        // Group 5 carries the application's ID; the log for step S6 is then read straight from the
        // backend.
        String id = ((ProgressModel) adapter().getGroup(5)).applicationID;
        JSONArray log = (JSONArray) AppTestSupport.call("GetApplicationLogStepWise/" + id + "/S6", null);
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < log.length(); i++) {
            // Only consent entries are kept, and their answers are joined by spaces, for example
            // "ALLOW DENY".
            if (log.getJSONObject(i).getString("LogType").equals("Approval to Share Application")) {
                answers.append(log.getJSONObject(i).getString("IsApprovedByStudent")).append(' ');
            }
        }
        return answers.toString().trim();
    }

    @Test
    public void submittedApplicationShowsItsSteps() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        assertEquals("Registration", text(group(0), R.id.step_description));
        stepView done = group(4).findViewById(R.id.stepView_step);
        // Group 4 is a completed step, with its indicator on and an orange circle; group 5 is not
        // completed.
        assertTrue(done.getIndicator());
        assertEquals(Color.parseColor("#E77411"), done.getCircleColor());
        View consent = group(5);
        assertEquals("College Application", text(consent, R.id.step_description));
        assertFalse(((stepView) consent.findViewById(R.id.stepView_step)).getIndicator());
        // The pending counts are 3 on group 5 and 2 on group 3, and group 6 hides its count.
        assertEquals("3", text(consent, R.id.pending_count));
        assertEquals("2", text(group(3), R.id.pending_count));
        assertEquals(View.GONE, group(6).findViewById(R.id.pending_count).getVisibility());
    }

    @Test
    public void withoutApplicationApplyNowOpensRegistration() {
        open(false);
        View empty = activity.findViewById(R.id.emptyLayout);
        // Without an application, the empty layout replaces the list; its second child is the
        // button that starts Registration.
        AppTestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        ((ViewGroup) empty).getChildAt(1).performClick();
        assertStarted(activity, Registration.class);
        // Starting Registration also finishes the tracking screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stepOpensToItsLog() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        tapStep(0, 1);
        View entry = child(0, 0);
        assertEquals("1. Account Created", text(entry, R.id.step_inner_title));
        assertEquals("Your student account is active.", text(entry, R.id.step_explain));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.replyButton).getVisibility());

        // Group 6 has no log, so it shows a single No Record Found! child without a reply button.
        tapStep(6, 1);
        View none = child(6, 0);
        assertEquals("No Record Found!", text(none, R.id.step_explain));
        assertEquals(View.GONE, none.findViewById(R.id.replyButton).getVisibility());
        // Opening group 6 collapsed group 0.
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void allowAndDenyReachTheServerAndShow() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        tapStep(5, 3);
        // The first two consent entries offer the allow/deny box.
        assertEquals(View.VISIBLE, child(5, 0).findViewById(R.id.permissionbox).getVisibility());
        assertEquals(View.VISIBLE, child(5, 1).findViewById(R.id.permissionbox).getVisibility());

        // Allow needs no confirmation; it hides the box and shows the allow message.
        child(5, 0).findViewById(R.id.btnAllow).performClick();
        AppTestSupport.waitUntil(() -> child(5, 0).findViewById(R.id.permissionStatus).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.application_allow_message), text(child(5, 0), R.id.permissionStatus));
        assertEquals(View.GONE, child(5, 0).findViewById(R.id.permissionbox).getVisibility());

        // Deny first asks for confirmation; once it is confirmed, the edit control appears next to
        // the status.
        child(5, 1).findViewById(R.id.btnDeny).performClick();
        confirm(alert());
        AppTestSupport.waitUntil(() -> child(5, 1).findViewById(R.id.permissionStatusEdit).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.application_deny_message), text(child(5, 1), R.id.permissionStatus));
        assertEquals("ALLOW DENY", consents());

        // Editing a denial asks for confirmation again; afterwards the answer reads allow and the
        // edit control is hidden.
        child(5, 1).findViewById(R.id.permissionStatusEdit).performClick();
        confirm(alert());
        AppTestSupport.waitUntil(() -> child(5, 1).findViewById(R.id.permissionStatusEdit).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.application_allow_message), text(child(5, 1), R.id.permissionStatus));
        assertEquals("ALLOW ALLOW", consents());
    }

    @Test
    public void replyToLogEntryIsStored() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        tapStep(0, 1);
        child(0, 0).findViewById(R.id.replyButton).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        // Surrounding spaces are expected to be trimmed from the stored message.
        type(reply, R.id.input_fbMsg, "  Is my account verified?  ");
        reply.findViewById(R.id.fbbtn_submit).performClick();
        AppTestSupport.waitUntil(() -> !reply.isShowing());
        assertEquals("Your Enquiry submitted successfully.", ShadowToast.getTextOfLatestToast());
        JSONObject stored = backend.messages.enquiries(user).getJSONObject(0);
        assertEquals("Is my account verified?", stored.getString("Message"));
        // The stored reply links back to step S1 and to the log entry's LogCode.
        assertEquals("S1", stored.getString("StepCode"));
        assertEquals(((ProgressModel) adapter().getChild(0, 0)).LogCode, stored.getString("StudentLogCode"));
    }

    @Test
    public void feeButtonOpensTheApplicationOrReturnsToIt() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        tapStep(5, 3);
        // Only the fee entry, child 2, shows the pay button.
        assertEquals(View.GONE, child(5, 0).findViewById(R.id.btnPayProceed).getVisibility());
        View fee = child(5, 2);
        assertEquals("3. Pay Your Application Fee Online", text(fee, R.id.step_inner_title));
        fee.findViewById(R.id.btnPayProceed).performClick();
        assertStarted(activity, Registration.class);
        assertTrue(activity.isFinishing());

        // Opened with ViaApplication true, the same button starts nothing and only finishes the
        // screen.
        openSteps(true);
        tapStep(5, 3);
        child(5, 2).findViewById(R.id.btnPayProceed).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyDialogFillsTheScreenAndAsksForTheKeyboardItself() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        tapStep(0, 1);
        child(0, 0).findViewById(R.id.replyButton).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, reply.getWindow().getAttributes().width);
        reply.findViewById(R.id.fbbtn_submit).performClick();
        // An empty reply does not close the dialog.
        assertTrue(reply.isShowing());
        int keyboard = WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
        // The always-visible keyboard state is set on the dialog's window only, not on the
        // activity's.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE, reply.getWindow().getAttributes().softInputMode & keyboard);
        assertNotEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE, activity.getWindow().getAttributes().softInputMode & keyboard);
    }

    /** Taps a step without waiting for its log. */
    private void tapStepNow(int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(row(flat), flat, list.getItemIdAtPosition(flat));
    }

    private boolean refreshing() {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    @Test
    public void logEntryKeepsTheDateOfTheStudentsAnswer() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        tapStep(5, 3);
        child(5, 0).findViewById(R.id.btnAllow).performClick();
        AppTestSupport.waitUntil(() -> child(5, 0).findViewById(R.id.permissionStatus).getVisibility() == View.VISIBLE);

        openSteps(false);
        tapStep(5, 3);
        ProgressModel entry = (ProgressModel) adapter().getChild(5, 0);
        assertEquals("ALLOW", entry.IsApprovedByStudent);
        // The answer date must begin with today's date in dd-MMM-yyyy form; the message argument
        // shows the actual value if it does not.
        assertTrue(entry.ApprovedByStudentDate, entry.ApprovedByStudentDate.startsWith(Backend.now("dd-MMM-yyyy")));
    }

    @Test
    public void stepTappedWhileRefreshingLoadsAfterwards() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        // onRefresh is called directly, then an item click at flat position 0 with a null view
        // arrives while the reload runs; once eight groups are back, tapping group 0 must still
        // load its log.
        activity.onRefresh();
        list.performItemClick(null, 0, 0);
        AppTestSupport.waitUntil(() -> adapter().getGroupCount() == 8);
        tapStep(0, 1);
    }

    @Test
    public void stepLogArrivingAfterARefreshIsDropped() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        // Group 5's log request is left in flight while the step list is made to return empty and
        // a refresh runs.
        tapStepNow(5);
        backend.get("GetStudentApplicationProcessInStep", (args, body) -> new JSONArray());
        activity.onRefresh();
        long end = System.currentTimeMillis() + 1500;
        // After 1.5 seconds the empty layout must still show, so the late log did not fill the
        // list again.
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void refreshWithoutApplicationStopsTheSpinner() {
        open(false);
        View empty = activity.findViewById(R.id.emptyLayout);
        AppTestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        activity.onRefresh();
        // With no application, a refresh must close the progress dialog and stop the swipe
        // spinner.
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(refreshing());
    }

    @Test
    public void brokenStepListIsReportedAndStopsTheSpinner() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        // The first step object is empty, so parsing fails on the missing IsCompleted and the
        // toast shows the exception's message.
        backend.get("GetStudentApplicationProcessInStep", (args, body) -> new JSONArray().put(new JSONObject())
                .put(new JSONObject().put("StepName", "Registration")));
        activity.onRefresh();
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No value for IsCompleted", ShadowToast.getTextOfLatestToast());
        assertFalse(refreshing());
    }

    @Test
    public void brokenStepLogIsReported() throws Exception {
        AppTestSupport.submitApplication(user);
        openSteps(false);
        // A log entry missing CollegeMappingCode makes parsing fail, which is reported the same
        // way.
        backend.get("GetApplicationLogStepWise", (args, body) -> new JSONArray().put(new JSONObject().put("LogContent", "Half an entry")));
        tapStepNow(0);
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No value for CollegeMappingCode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenOpenedOfflineLoadsWhenItResumesOnline() throws Exception {
        AppTestSupport.submitApplication(user);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen start offline, and its layout then has no
        // progress_table.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<TrackStudentProcessActivity> screen = Robolectric.buildActivity(TrackStudentProcessActivity.class).setup();
        assertNull(screen.get().findViewById(R.id.progress_table));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, a pause and resume loads the steps; getCount is 8 because all
        // groups are collapsed.
        screen.pause().resume();
        AppTestSupport.waitUntil(() -> screen.get().findViewById(R.id.progress_table) != null
                && ((ExpandableListView) screen.get().findViewById(R.id.progress_table)).getCount() == 8);
    }
}
