/*
 * Tests the feedback screen: three star ratings, two impressed-with checkboxes and a message are
 * filled in and submitted, and then the feedback stored by the backend and the SweetAlert result
 * dialog are checked. open waits for the dialog shown at start-up to close. fill sets fixed values
 * and taps submit, and submitted adds a padded message and returns the result alert. Other tests
 * cover the already-given panel, an empty message, the disabled button while the reply is pending,
 * and a reply that arrives after the screen is destroyed.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.alert;
import static com.example.admin.pe.AppTestSupport.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.example.admin.pe.activities.FeedbackActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Backend backend;
    private String user;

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
     * Returns only once the latest dialog, the one shown while the screen starts, is no longer
     * showing.
     */
    private FeedbackActivity open() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * Ratings 4, 5 and 3 and checkboxes 1 and 3 are always used, so the tests can expect "4.0",
     * "5.0", "3.0" and "Counselling,Application Process".
     */
    private static void fill(FeedbackActivity activity, String message) {
        ((RatingBar) activity.findViewById(R.id.overallExp)).setRating(4);
        ((RatingBar) activity.findViewById(R.id.cousellorSupport)).setRating(5);
        ((RatingBar) activity.findViewById(R.id.recommendapp)).setRating(3);
        ((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBox3)).setChecked(true);
        ((EditText) activity.findViewById(R.id.input_fbMsg)).setText(message);
        activity.findViewById(R.id.fbbtn_submit).performClick();
    }

    /**
     * The message is padded with spaces to check trimming; the result alert comes from
     * AppTestSupport.alert.
     */
    private static SweetAlertDialog submitted(FeedbackActivity activity) {
        fill(activity, "  Quick and helpful counsellors.  ");
        return alert();
    }

    @Test
    public void feedbackIsStoredAndTheScreenCloses() throws Exception {
        FeedbackActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedbackScrollContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.feedbackAlreayDone).getVisibility());

        SweetAlertDialog done = submitted(activity);
        assertEquals("Great !", done.getTitleText());
        JSONObject stored = backend.accounts.feedback(user);
        // The ratings are stored as float strings, so setRating(4) becomes "4.0".
        assertEquals("4.0", stored.getString("OverAllRating"));
        assertEquals("5.0", stored.getString("CounsellorSupportRating"));
        assertEquals("3.0", stored.getString("RecommendAppRating"));
        // The labels of the checked boxes are joined by a comma with no space.
        assertEquals("Counselling,Application Process", stored.getString("ImpressedWith"));
        assertEquals("Quick and helpful counsellors.", stored.getString("Message"));

        // Confirming the success alert finishes the activity.
        confirm(done);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void givenFeedbackShowsAlreadyPanelAndCanBeGivenAgain() {
        // Giving feedback once makes a second screen open on the already-done panel instead of the
        // form.
        submitted(open());
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> again.findViewById(R.id.feedbackAlreayDone).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.feedbackScrollContainer).getVisibility());

        // FeedbackAgain is called directly with a null view; it swaps the panels back.
        again.FeedbackAgain(null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.feedbackScrollContainer).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.feedbackAlreayDone).getVisibility());
    }

    @Test
    public void emptyMessageIsRefused() {
        FeedbackActivity activity = open();
        // A message of only spaces counts as empty: a toast asks for feedback and nothing is
        // stored.
        fill(activity, "   ");
        assertEquals("Please enter your feedback regarding our services, Application, Support etc.", ShadowToast.getTextOfLatestToast());
        assertNull(backend.accounts.feedback(user));
    }

    @Test
    public void submitStaysOffUntilTheReply() {
        FeedbackActivity activity = open();
        fill(activity, "Good support.");
        View submit = activity.findViewById(R.id.fbbtn_submit);
        // Submit is disabled straight after the tap and enabled again once the result alert
        // appears.
        assertFalse(submit.isEnabled());
        alert();
        assertTrue(submit.isEnabled());
    }

    @Test
    public void replyAfterTheScreenIsGoneShowsNoAlert() {
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        fill(screen.get(), "Good support.");
        // The screen is destroyed before the reply; after 1.5 s of polling, the latest dialog must
        // not be a SweetAlertDialog.
        screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }
}
