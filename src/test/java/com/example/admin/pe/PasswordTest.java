/*
 * Drives the password flows against a local backend that is started before each test and stopped
 * after it. One flow is the forgot-password screen, reached from the login dialog, which sends an
 * OTP, checks it and sets a new password. The other is the change-password dialog on the settings
 * screen. Each test types into fields and taps buttons by their label, waits for the screen to
 * react to the backend's reply, then asserts on views, toasts, alerts and shared preferences. A
 * login attempt afterwards with the old and the new password shows what the backend actually
 * stored, and some tests re-register single endpoints to force refusals and failures.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.alert;
import static com.example.admin.pe.AppTestSupport.assertStarted;
import static com.example.admin.pe.AppTestSupport.confirm;
import static com.example.admin.pe.AppTestSupport.login;
import static com.example.admin.pe.AppTestSupport.openNext;
import static com.example.admin.pe.AppTestSupport.prefs;
import static com.example.admin.pe.AppTestSupport.tap;
import static com.example.admin.pe.AppTestSupport.text;
import static com.example.admin.pe.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.example.admin.pe.activities.ForgetResetPasswordActivity;
import com.example.admin.pe.activities.GuestActivity;
import com.example.admin.pe.activities.SettingsActivity;
import com.example.admin.pe.activities.loginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Created fresh in setUp; tests read its account store for the last OTP sent and re-register
     * endpoints on it to change replies.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, pairing with the start in setUp.
        AppTestSupport.stopBackend();
    }

    /** Opens the reset screen from the login dialog's link and asks for an OTP for this number. */
    private ForgetResetPasswordActivity sendOtp(String contact) {
        // Setup of the login activity puts its dialog up, so the latest dialog is the one holding
        // the Forgot Password? link.
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Forgot Password?");
        // Follows the start request made by the login screen to the reset screen, where the rest
        // of the flow happens.
        ForgetResetPasswordActivity activity = openNext(login, ForgetResetPasswordActivity.class);
        type(activity, R.id.input_contact_main, contact);
        tap(activity.getWindow().getDecorView(), "Send OTP");
        // Returns right after the tap; callers wait for the reply themselves, because the OTP
        // request completes later.
        return activity;
    }

    @Test
    public void forgottenPasswordIsResetWithOtp() {
        ForgetResetPasswordActivity activity = sendOtp("9876543210");
        View root = activity.getWindow().getDecorView();
        // Container 2 holds the OTP step and becomes visible only after the backend accepted the
        // number.
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.ResetContainer2).getVisibility() == View.VISIBLE);
        assertEquals("SMS request is initiated! You will be receiving it shortly.", text(activity, R.id.resetAlertMsg2));
        // Uses the code the backend generated for this number, so the test never relies on a fixed
        // OTP.
        type(activity, R.id.input_otp_main, backend.accounts.lastOtp("9876543210"));
        tap(root, "Verify OTP");
        // Container 3, the new-password step, appears only after OTP verification succeeds.
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.ResetContainer3).getVisibility() == View.VISIBLE);
        type(activity, R.id.input_reset1, "fresh456");
        type(activity, R.id.input_reset2, "fresh456");
        tap(root, "Reset Password");
        SweetAlertDialog done = alert();
        assertEquals("Great !", done.getTitleText());
        confirm(done);
        assertTrue(activity.isFinishing());
        // The default of true makes this pass only if a false value was actually written, so the
        // reset must clear ISmPin.
        assertFalse(prefs().getBoolean("ISmPin", true));

        // The old password must now be refused and the new one accepted, which shows the backend
        // replaced it.
        assertEquals("Invalid Email/Mobile No. or Password", login("9876543210", "asha1234"));
        assertEquals("Welcome Asha Verma", login("9876543210", "fresh456"));
    }

    @Test
    public void resetRefusesUnknownNumberAndWrongOtp() {
        ForgetResetPasswordActivity activity = sendOtp("9000000001");
        // An unregistered number shows the first-step alert and keeps the OTP container hidden.
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.resetAlertMsg).getVisibility() == View.VISIBLE);
        assertEquals("Your Contact Number is not registered with us.\n Please check your Contact No.", text(activity, R.id.resetAlertMsg));
        assertEquals(View.GONE, activity.findViewById(R.id.ResetContainer2).getVisibility());

        // The same activity is reused with a registered number, so the refusal must leave the
        // screen usable.
        type(activity, R.id.input_contact_main, "9876543210");
        tap(activity.getWindow().getDecorView(), "Send OTP");
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.ResetContainer2).getVisibility() == View.VISIBLE);
        String code = backend.accounts.lastOtp("9876543210");
        // Picks a code sure to differ from the real one: if the real code is 000000 it types
        // 111111, otherwise 000000.
        type(activity, R.id.input_otp_main, code.equals("000000") ? "111111" : "000000");
        tap(activity.getWindow().getDecorView(), "Verify OTP");
        AppTestSupport.waitUntil(() -> text(activity, R.id.resetAlertMsg2).equals("Wrong OTP"));
        // A wrong OTP must not reveal the new-password step.
        assertEquals(View.GONE, activity.findViewById(R.id.ResetContainer3).getVisibility());
    }

    @Test
    public void changePasswordRefusesWrongOldThenReturnsToGuestHome() {
        // UserCode selects the account whose password changes; ISmPin starts true so the later
        // assertFalse shows the change cleared it.
        prefs().edit().putString("UserCode", "U1001").putBoolean("ISmPin", true).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(activity.getWindow().getDecorView(), "Change Password");
        // The fields belong to the dialog that Change Password opens, so they are looked up there
        // and not in the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.oldP, "guess1234");
        type(dialog, R.id.newP, "better789");
        type(dialog, R.id.confirmP, "better789");
        tap(dialog.getWindow().getDecorView(), "Save");
        // A wrong old password is reported by toast and empties the old-password field; the new
        // fields keep their text, so the retry retypes only oldP.
        AppTestSupport.waitUntil(() -> "Old Password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(dialog, R.id.oldP));

        type(dialog, R.id.oldP, "asha1234");
        tap(dialog.getWindow().getDecorView(), "Save");
        SweetAlertDialog done = alert();
        assertEquals("Password Changed", done.getTitleText());
        assertFalse(prefs().getBoolean("ISmPin", true));
        confirm(done);
        Intent next = assertStarted(activity, GuestActivity.class);
        // Exact equality means the guest home starts in a new task with the back stack cleared,
        // and no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("Welcome Asha Verma", login("9876543210", "better789"));
    }

    @Test
    public void appSettingsRowOpensTheSystemAppDetails() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(activity.getWindow().getDecorView(), "App Permissions");
        // The row starts the system's details screen for this app, addressed by a package: URI.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:com.example.admin.pe", next.getDataString());
    }

    @Test
    public void changePasswordDialogFillsTheScreenKeepsTheKeyboardUpAndStoresTheTrimmedPassword() {
        prefs().edit().putString("UserCode", "U1001").commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(activity.getWindow().getDecorView(), "Change Password");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog window is stretched to the full width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        tap(dialog.getWindow().getDecorView(), "Save");
        // Only the state bits of softInputMode are compared; masking ignores the adjust bits that
        // share the field.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
                dialog.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

        type(dialog, R.id.oldP, "asha1234");
        // Outer spaces on both new-password fields; the later login with the bare value shows that
        // the stored password is trimmed.
        type(dialog, R.id.newP, " better789 ");
        type(dialog, R.id.confirmP, " better789 ");
        tap(dialog.getWindow().getDecorView(), "Save");
        assertEquals("Password Changed", alert().getTitleText());
        assertEquals("Welcome Asha Verma", login("9876543210", "better789"));
    }

    @Test
    public void resetShowsTheServersRefusalAndItsFailure() {
        // The replaced verification handler answers with a ReturnValue message, which the screen
        // must show verbatim in resetAlertMsg2.
        backend.post("ValidateOTPForReset", (args, body) -> new JSONObject().put("ReturnValue", "Too many attempts"));
        ForgetResetPasswordActivity activity = sendOtp("9876543210");
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.ResetContainer2).getVisibility() == View.VISIBLE);
        type(activity, R.id.input_otp_main, "123456");
        tap(activity.getWindow().getDecorView(), "Verify OTP");
        AppTestSupport.waitUntil(() -> text(activity, R.id.resetAlertMsg2).equals("Too many attempts"));

        // The send handler now throws, so the next OTP request fails and the screen must report it
        // with the connectivity toast.
        backend.post("SendResetPWDOTP", (args, body) -> {
            throw new IllegalStateException("down");
        });
        // Resend OTP and then Send OTP issue a new send request, which now reaches the throwing
        // handler.
        tap(activity.getWindow().getDecorView(), "Resend OTP");
        tap(activity.getWindow().getDecorView(), "Send OTP");
        AppTestSupport.waitUntil(() -> "There is some connectivity Problem. Please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetPasswordTypedWithOuterSpacesLogsInWithoutThem() {
        ForgetResetPasswordActivity activity = sendOtp("9876543210");
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.ResetContainer2).getVisibility() == View.VISIBLE);
        type(activity, R.id.input_otp_main, backend.accounts.lastOtp("9876543210"));
        tap(activity.getWindow().getDecorView(), "Verify OTP");
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.ResetContainer3).getVisibility() == View.VISIBLE);
        // Outer spaces on both fields; logging in with "fresh456" proves the reset stores the
        // trimmed text.
        type(activity, R.id.input_reset1, " fresh456 ");
        type(activity, R.id.input_reset2, " fresh456 ");
        tap(activity.getWindow().getDecorView(), "Reset Password");
        assertEquals("Great !", alert().getTitleText());
        assertEquals("Welcome Asha Verma", login("9876543210", "fresh456"));
    }
}
