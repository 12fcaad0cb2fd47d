/*
 * Checks the guest quick-enquiry form against a local backend. setUp opens the form from the guest
 * home and fills in name, phone and email; each test then supplies or leaves out the message
 * before tapping Submit. Results are read from the backend's stored guest enquiries, the errors on
 * the TextInputLayouts, the enabled state of the submit button and the SweetAlert shown when the
 * reply arrives.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.alert;
import static com.example.admin.pe.AppTestSupport.confirm;
import static com.example.admin.pe.AppTestSupport.tap;
import static com.example.admin.pe.AppTestSupport.text;
import static com.example.admin.pe.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.example.admin.pe.activities.QuickEnquiryActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickEnquiryTest {

    private Backend backend;
    /**
     * Opened by setUp with three fields filled; the message field is left empty for each test to
     * decide.
     */
    private QuickEnquiryActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        activity = AppTestSupport.openFromGuest("Quick Enquiry", QuickEnquiryActivity.class);
        type(activity, R.id.input_CName, "Meera Nair");
        type(activity, R.id.input_CPhone, "9988776655");
        type(activity, R.id.input_CEmail, "meera@example.com");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /**
     * Returns the error text shown on a TextInputLayout, or null when it shows none.
     */
    private CharSequence error(int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    @Test
    public void guestEnquiryIsStoredAndConfirmed() throws Exception {
        type(activity, R.id.input_CMsg, "Which colleges in Canada offer data science?");
        tap(activity.getWindow().getDecorView(), "Submit");
        SweetAlertDialog done = alert();
        assertEquals("Great !", done.getTitleText());
        // A successful submit empties the form, checked here on the name field.
        assertEquals("", text(activity, R.id.input_CName));
        // Index 0 is the only enquiry this test stores; EnquiryFrom is filled by the app, not
        // typed by the user.
        JSONObject stored = backend.accounts.guestEnquiries().getJSONObject(0);
        assertEquals("Meera Nair", stored.getString("Name"));
        assertEquals("9988776655", stored.getString("Contact"));
        assertEquals("meera@example.com", stored.getString("Email"));
        assertEquals("Which colleges in Canada offer data science?", stored.getString("Enquiry"));
        assertEquals("Mobile", stored.getString("EnquiryFrom"));
        confirm(done);
        // Confirming the success alert closes the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fieldChecksStopTheEnquiry() {
        // With the message empty, the message layout gets err_msg.
        tap(activity.getWindow().getDecorView(), "Submit");
        assertEquals(activity.getString(R.string.err_msg), error(R.id.input_layout_CMsg).toString());
        type(activity, R.id.input_CMsg, "Scholarships?");
        // Once the message is filled, a five-digit phone number is the next check to fail and sets
        // err_msg_contact1.
        type(activity, R.id.input_CPhone, "99887");
        tap(activity.getWindow().getDecorView(), "Submit");
        assertEquals(activity.getString(R.string.err_msg_contact1), error(R.id.input_layout_CPhone).toString());
        // No dialog and no stored enquiry show that the checks stop the flow before any request is
        // sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, backend.accounts.guestEnquiries().length());
    }

    @Test
    public void submitStaysOffUntilTheReply() {
        type(activity, R.id.input_CMsg, "Is there an intake in May?");
        // The first Button in the view tree is taken to be Submit.
        Button submit = AppTestSupport.first(activity.getWindow().getDecorView(), Button.class);
        // The button is disabled while the request is outstanding and enabled again once alert()
        // has the reply's dialog.
        submit.performClick();
        assertFalse(submit.isEnabled());
        alert();
        assertTrue(submit.isEnabled());
    }

    @Test
    public void replyAfterTheScreenIsGoneShowsNoAlert() {
        // Builds a separate screen with its own controller so that it can be destroyed; the one
        // from setUp is left untouched.
        ActivityController<QuickEnquiryActivity> screen = Robolectric.buildActivity(QuickEnquiryActivity.class).setup();
        type(screen.get(), R.id.input_CName, "Meera Nair");
        type(screen.get(), R.id.input_CPhone, "9988776655");
        type(screen.get(), R.id.input_CEmail, "meera@example.com");
        type(screen.get(), R.id.input_CMsg, "Is there an intake in May?");
        tap(screen.get().getWindow().getDecorView(), "Submit");
        // The screen is destroyed before the reply can arrive.
        screen.pause().stop().destroy();
        // Waits a fixed 1.5 seconds so the reply has time to return, then checks that no
        // SweetAlert was shown for the destroyed screen.
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }
}
