/*
 * Robolectric tests that drive the sign-up screen against a backend started for each test. Each
 * flow fills the form, taps sign up, waits for the OTP dialog, enters a code and checks the
 * resulting alerts, toasts, dialogs and started intents. backend.post replaces a server handler to
 * script replies or failures, and backend.accounts exposes the sent OTPs and a clock offset. The
 * helpers chain: signUp returns the dialog once the SMS message appears, and verify returns the
 * dialog's next reply.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.alert;
import static com.example.admin.pe.AppTestSupport.assertStarted;
import static com.example.admin.pe.AppTestSupport.confirm;
import static com.example.admin.pe.AppTestSupport.login;
import static com.example.admin.pe.AppTestSupport.submitLogin;
import static com.example.admin.pe.AppTestSupport.text;
import static com.example.admin.pe.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.admin.pe.activities.AccountSignUpActivity;
import com.example.admin.pe.activities.WebViewActivity;
import com.example.admin.pe.activities.loginActivity;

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
public class AccountSignUpTest {

    private Backend backend;
    private AccountSignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        // The backend starts before the screen opens, so any request the screen makes reaches it.
        backend = AppTestSupport.startBackend();
        activity = AppTestSupport.openFromGuest("Sign Up", AccountSignUpActivity.class);
    }

    @After
    public void tearDown() {
        // Paired with startBackend in setUp, so each test starts its own backend.
        AppTestSupport.stopBackend();
    }

    private void fill(String name, String contact, String email, String password) {
        type(activity, R.id.input_signup_name, name);
        type(activity, R.id.input_signup_contact, contact);
        type(activity, R.id.input_signup_email, email);
        type(activity, R.id.input_signup_password, password);
    }

    /** Submits the form and returns the OTP dialog once the SMS is on its way. */
    private Dialog signUp(String contact) {
        // Only the contact varies; the fixed email and password are what later login checks use.
        fill("Ravi Kumar", contact, "ravi@example.com", "ravi1234");
        activity.findViewById(R.id.btn_signup).performClick();
        // The latest dialog is the OTP dialog opened by the click.
        Dialog otp = ShadowDialog.getLatestDialog();
        TextView message = otp.findViewById(R.id.otpAlertMsg);
        // The server reply arrives asynchronously, so the test waits for the SMS message instead
        // of reading the text right away.
        AppTestSupport.waitUntil(() -> message.getText().toString().startsWith("SMS request is initiated!"));
        return otp;
    }

    private String verify(Dialog otp, String code) {
        TextView message = otp.findViewById(R.id.otpAlertMsg);
        // Clearing the text first makes waitUntil wait for a new reply rather than return the
        // previous one.
        message.setText("");
        type(otp, R.id.inputOtp, code);
        otp.findViewById(R.id.btn_verify_otp).performClick();
        AppTestSupport.waitUntil(() -> message.getText().length() > 0);
        return message.getText().toString();
    }

    @Test
    public void signUpWithOtpOpensLoginAsNewUser() {
        Dialog otp = signUp("9123456780");
        assertEquals("9123456780", text(otp, R.id.contactInfo));
        // lastOtp reads the code the backend generated for this number, so no real SMS is needed.
        type(otp, R.id.inputOtp, backend.accounts.lastOtp("9123456780"));
        otp.findViewById(R.id.btn_verify_otp).performClick();
        SweetAlertDialog done = alert();
        assertEquals("Superb !", done.getTitleText());
        assertFalse(otp.isShowing());
        // A successful sign-up clears the form.
        assertEquals("", text(activity, R.id.input_signup_email));

        confirm(done);
        Intent next = assertStarted(activity, loginActivity.class);
        // The NewRegister extra is what the login screen receives; after login it shows the mpin
        // settings.
        assertTrue(next.getBooleanExtra("NewRegister", false));
        loginActivity login = Robolectric.buildActivity(loginActivity.class, next).setup().get();
        assertEquals("Welcome Ravi Kumar", submitLogin("ravi@example.com", "ravi1234"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.mpin_settings).getVisibility());
    }

    @Test
    public void formChecksStopBeforeAnySmsAndTermsOpenInWebView() {
        // Each attempt breaks one field while the others stay valid: a digit in the name, a
        // 5-digit contact, and a password without a digit.
        fill("Ravi 2", "9123456780", "ravi@example.com", "ravi1234");
        activity.findViewById(R.id.btn_signup).performClick();
        assertEquals(activity.getString(R.string.err_msg_valid_name), ShadowToast.getTextOfLatestToast());
        fill("Ravi Kumar", "91234", "ravi@example.com", "ravi1234");
        activity.findViewById(R.id.btn_signup).performClick();
        assertEquals(activity.getString(R.string.err_msg_contact1), ShadowToast.getTextOfLatestToast());
        fill("Ravi Kumar", "9123456780", "ravi@example.com", "ravikumar");
        activity.findViewById(R.id.btn_signup).performClick();
        assertEquals(activity.getString(R.string.err_msg_password_digit), ShadowToast.getTextOfLatestToast());
        // No dialog was opened, so validation stopped every attempt before any request was sent.
        assertNull(ShadowDialog.getLatestDialog());

        TextView terms = activity.findViewById(R.id.tvTermsPrivacy);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // The first two clickable spans are taken in text order: terms first, then privacy.
        for (int i = 0; i < 2; i++) {
            links[i].onClick(terms);
            Intent web = assertStarted(activity, WebViewActivity.class);
            assertEquals(i == 0 ? "Terms & Conditions" : "Privacy Policy", web.getStringExtra("TITLE"));
        }
    }

    @Test
    public void takenNumberIsRefused() {
        // The backend already treats this number as taken, so sign-up is refused.
        fill("Ravi Kumar", "9876543210", "ravi@example.com", "ravi1234");
        activity.findViewById(R.id.btn_signup).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        SweetAlertDialog refused = alert();
        assertEquals("User Already Exist. Please check your Contact No/EmailID", refused.getContentText());
        assertFalse(otp.isShowing());
        assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());
        // No OTP is generated for a refused number.
        assertNull(backend.accounts.lastOtp("9876543210"));
    }

    @Test
    public void wrongOrExpiredOtpIsShownInTheDialog() {
        Dialog otp = signUp("9123456780");
        String code = backend.accounts.lastOtp("9123456780");
        // Chooses a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        assertEquals("Wrong OTP", verify(otp, code.equals("000000") ? "111111" : "000000"));
        // Moving the backend clock 11 minutes ahead makes the real code expire, which shows the
        // code is valid for less than 11 minutes.
        backend.accounts.clockOffsetMillis = 11 * 60 * 1000;
        assertEquals("OTP Expired", verify(otp, code));
        // The dialog stays open after the errors, and because no account was created, the login
        // fails.
        assertTrue(otp.isShowing());
        assertEquals("Invalid Email/Mobile No. or Password", login("ravi@example.com", "ravi1234"));
    }

    private void verifyWithSentOtp(Dialog otp) {
        type(otp, R.id.inputOtp, backend.accounts.lastOtp("9123456780"));
        otp.findViewById(R.id.btn_verify_otp).performClick();
    }

    @Test
    public void failedSignUpAfterOtpLetsTheUserTryAgain() {
        // The OTP step succeeds but the final SignUp call replies with a non-success value; the
        // screen shows that value as a toast and re-enables the button.
        backend.post("SignUp", (args, body) -> new JSONObject().put("ReturnValue", "Server busy"));
        verifyWithSentOtp(signUp("9123456780"));
        AppTestSupport.waitUntil(() -> "Server busy".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());

        // A throwing handler simulates a server failure, which the screen reports as a
        // connectivity problem.
        backend.post("SignUp", (args, body) -> {
            throw new IllegalStateException("down");
        });
        verifyWithSentOtp(signUp("9123456780"));
        AppTestSupport.waitUntil(() -> "There is some connectivity Problem. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());
    }

    @Test
    public void otpRepliesOutsideTheKnownOnesAreShown() {
        backend.post("ValidatePhone", (args, body) -> new JSONObject().put("ReturnValue", "Too many attempts"));
        Dialog otp = signUp("9123456780");
        // An unknown ValidatePhone reply is shown verbatim in the dialog.
        assertEquals("Too many attempts", verify(otp, "123456"));

        // An empty object has no ReturnValue, so the JSON lookup fails; its message appears as a
        // toast and no progress dialog is left showing.
        backend.post("ValidatePhone", (args, body) -> new JSONObject());
        verifyWithSentOtp(otp);
        AppTestSupport.waitUntil(() -> "No value for ReturnValue".equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void leavingAtTheOtpStepClosesTheOtpDialog() {
        // A separate controller lets the test take this screen through pause, stop and destroy, in
        // place of the one opened in setUp.
        ActivityController<AccountSignUpActivity> screen = Robolectric.buildActivity(AccountSignUpActivity.class).setup();
        activity = screen.get();
        Dialog otp = signUp("9123456780");
        // Back in the OTP dialog asks for confirmation; confirming finishes the activity, and
        // destroying it must close the dialog.
        otp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm(alert());
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(otp.isShowing());
    }
}
