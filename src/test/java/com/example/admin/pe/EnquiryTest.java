/*
 * Drives the quick-enquiry screen under Robolectric against a backend started before each test and
 * stopped after it, with a user signed in. Each test builds the screen, polls with
 * AppTestSupport.waitUntil until the asynchronous replies have reached the views, and then checks
 * both the UI and what the backend recorded. openForm and openHistory store the screen they build
 * in the activity field so that later assertions can read its views. The tests cover posting an
 * enquiry, refusing an empty message, a failed refresh, dialog size, an offline start, the
 * disabled submit button and a reply that arrives after the screen is destroyed.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.text;
import static com.example.admin.pe.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.admin.pe.activities.QuickEnquiryForUserActivity;
import com.google.android.material.textfield.TextInputLayout;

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
public class EnquiryTest {

    /**
     * Holds the backend returned by startBackend; its messages store shows what the screen posted,
     * and its get hook replaces a route's reply.
     */
    private Backend backend;
    /**
     * Holds the user code from signIn; it is used to look up this user's stored enquiries and as
     * UserCode when posting directly.
     */
    private String user;
    /**
     * Set only by openForm and openHistory, so it stays null in tests that build their own
     * controller.
     */
    private QuickEnquiryForUserActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        user = AppTestSupport.signIn();
    }

    @After
    public void tearDown() {
        // Paired with startBackend in setUp, so each test starts and stops its own backend.
        AppTestSupport.stopBackend();
    }

    /** Opens the screen, waits for its empty history and taps the add button until the form shows. */
    private Dialog openForm() {
        // setup() runs create, start and resume, which starts the history load.
        activity = Robolectric.buildActivity(QuickEnquiryForUserActivity.class).setup().get();
        // Waiting for the empty view means the history reply has arrived and was empty before the
        // form is opened.
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.emptyElement2).getVisibility() == View.VISIBLE);
        // Each poll taps the add button again and passes only when the newest dialog holds the
        // step spinner, which marks it as the enquiry form.
        AppTestSupport.waitUntil(() -> {
            activity.findViewById(R.id.fab).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.StepSelect) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void enquiryOnAStepIsPostedAndShownInHistory() throws Exception {
        // With an application submitted, the step spinner gets 9 entries; emptyEnquiryIsRefused
        // shows only 1 without one.
        AppTestSupport.submitApplication(user);
        Dialog form = openForm();
        Spinner steps = form.findViewById(R.id.StepSelect);
        assertEquals(9, steps.getCount());
        // Position 2 is "Study Preferences", which the backend stores as step code S2.
        steps.setSelection(2);
        assertEquals("Study Preferences", steps.getSelectedItem());
        // The surrounding spaces check trimming: the stored message and the shown row both lack
        // them.
        type(form, R.id.input_fbMsg, "  Can I change my intake to July?  ");
        form.findViewById(R.id.fbbtn_submit).performClick();
        // The success toast marks the reply; the form must already be dismissed by then.
        AppTestSupport.waitUntil(() -> "Your Enquiry submitted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isShowing());

        JSONObject stored = backend.messages.enquiries(user).getJSONObject(0);
        assertEquals("S2", stored.getString("StepCode"));
        // An enquiry made from the form carries an empty StudentLogCode.
        assertEquals("", stored.getString("StudentLogCode"));
        assertEquals("Can I change my intake to July?", stored.getString("Message"));

        ListView list = activity.findViewById(R.id.list);
        // After submitting, the history reloads to one row and the empty view is hidden.
        AppTestSupport.waitUntil(() -> list.getCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyElement2).getVisibility());
        // Passing a null convertView makes the adapter build a fresh row to read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Study Preferences", text(row, R.id.notif_title));
        assertEquals("Can I change my intake to July?", text(row, R.id.notif_text));
        assertEquals("Pending", text(row, R.id.notif_status));

        // Tapping the row opens a detail dialog whose text starts with the enquiry ID from the
        // backend, the category and the message, one per line.
        list.performItemClick(row, 0, 0);
        String detail = text(ShadowDialog.getLatestDialog(), R.id.txt_pager_item);
        // The detail text is passed as the failure message, so a mismatch prints the whole text.
        assertTrue(detail, detail.startsWith("Enquiry ID: ENQ1001\nCategory: Study Preferences\nEnquiry Message: Can I change my intake to July?"));
    }

    @Test
    public void emptyEnquiryIsRefused() {
        Dialog form = openForm();
        // No application was submitted, so the spinner has just one entry.
        assertEquals(1, ((Spinner) form.findViewById(R.id.StepSelect)).getCount());
        // Submitting with an empty message sets err_msg on the text layout, keeps the form open
        // and stores nothing.
        form.findViewById(R.id.fbbtn_submit).performClick();
        assertEquals(activity.getString(R.string.err_msg), ((TextInputLayout) form.findViewById(R.id.input_layout_fbM)).getError().toString());
        assertTrue(form.isShowing());
        assertEquals(0, backend.messages.enquiries(user).length());
    }

    /** Posts one enquiry through the stand-in, opens the screen and waits for it in the history. */
    private ListView openHistory() throws Exception {
        // Posts a General enquiry through the backend route, so the history holds one row without
        // using the form.
        AppTestSupport.call("StudentEnquiry", new JSONObject().put("UserCode", user).put("StepCode", "General").put("Message", "Visa help?"));
        activity = Robolectric.buildActivity(QuickEnquiryForUserActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> list.getCount() == 1);
        return list;
    }

    /**
     * Both the width and the height of the dialog window must be MATCH_PARENT.
     */
    private static void assertFillsTheWindow(Dialog dialog) {
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, size.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, size.height);
    }

    @Test
    public void refreshWithABrokenRowKeepsTheHistory() throws Exception {
        ListView list = openHistory();
        // The replaced history reply has a row with only a Message field.
        backend.get("GetStudentEnquiryHistory", (args, body) -> new JSONArray().put(new JSONObject().put("Message", "Half a row")));
        // onRefresh is called directly instead of by a swipe gesture.
        activity.onRefresh();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout1);
        // Once refreshing stops, the row shown before the bad reply must still be there.
        AppTestSupport.waitUntil(() -> !refresh.isRefreshing());
        assertEquals("Visa help?", text(list.getAdapter().getView(0, null, list), R.id.notif_text));
    }

    @Test
    public void detailsAndFormFillTheWindow() throws Exception {
        // A null view is passed to the click; the detail dialog opens from the position alone.
        openHistory().performItemClick(null, 0, 0);
        assertFillsTheWindow(ShadowDialog.getLatestDialog());
        AppTestSupport.waitUntil(() -> {
            activity.findViewById(R.id.fab).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.StepSelect) != null;
        });
        assertFillsTheWindow(ShadowDialog.getLatestDialog());
    }

    @Test
    public void screenOpenedOfflineLoadsWhenItResumesOnline() {
        // Saves the current network info so that it can be restored later; a null active network
        // makes the device look offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<QuickEnquiryForUserActivity> screen = Robolectric.buildActivity(QuickEnquiryForUserActivity.class).setup();
        // While offline the screen never shows its list view.
        assertNull(screen.get().findViewById(R.id.list));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Pausing and resuming runs onResume again, which now sees the network; the empty history
        // view then appears.
        screen.pause().resume();
        AppTestSupport.waitUntil(() -> screen.get().findViewById(R.id.emptyElement2) != null
                && screen.get().findViewById(R.id.emptyElement2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void enquirySubmitStaysOffUntilTheReply() {
        Dialog form = openForm();
        type(form, R.id.input_fbMsg, "Visa help?");
        View submit = form.findViewById(R.id.fbbtn_submit);
        submit.performClick();
        // The button is disabled as soon as it is tapped, before the reply; the success toast
        // still arrives afterwards.
        assertFalse(submit.isEnabled());
        AppTestSupport.waitUntil(() -> "Your Enquiry submitted successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void enquiryReplyAfterTheScreenIsGoneIsDropped() {
        // Builds its own controller so that the screen can be destroyed while the request is still
        // pending.
        ActivityController<QuickEnquiryForUserActivity> screen = Robolectric.buildActivity(QuickEnquiryForUserActivity.class).setup();
        AppTestSupport.waitUntil(() -> {
            screen.get().findViewById(R.id.fab).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.StepSelect) != null;
        });
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, R.id.input_fbMsg, "Visa help?");
        form.findViewById(R.id.fbbtn_submit).performClick();
        // The screen is torn down right after submitting, before any reply.
        screen.pause().stop().destroy();
        // Polls for 1.5 s of wall-clock time; no toast may appear in that window.
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
