/*
 * Covers the two entry paths of loginActivity: a login dialog for new users, and an mPIN unlock
 * for users whose preferences already hold a UserCode and mPin. After a successful login the
 * profile is saved to shared preferences and the mPIN is set by entering four digits twice.
 * Matching entries store the digits joined by colons and open DashboardActivity. Tests for
 * returning users write the preferences directly before building the screen. Other tests cover a
 * wrong password, mismatched or skipped mPIN entry, login dialog window settings and a single
 * dashboard start from Submit.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.assertStarted;
import static com.example.admin.pe.AppTestSupport.idle;
import static com.example.admin.pe.AppTestSupport.prefs;
import static com.example.admin.pe.AppTestSupport.submitLogin;
import static com.example.admin.pe.AppTestSupport.tap;
import static com.example.admin.pe.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.example.admin.pe.activities.DashboardActivity;
import com.example.admin.pe.activities.loginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** Types a PIN digit by digit into the hidden field, letting the screen's 50 ms check run. */
    private static void typePin(Activity activity, int hiddenId, String pin) {
        EditText hidden = activity.findViewById(hiddenId);
        for (char digit : pin.toCharArray()) {
            hidden.append(String.valueOf(digit));
        }
        idle(100);
    }

    /**
     * submitLogin returns the text shown after login; "Welcome Asha Verma" confirms that the
     * mobile number and password matched the backend's account.
     */
    private loginActivity loggedIn() {
        loginActivity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        assertEquals("Welcome Asha Verma", submitLogin("9876543210", "asha1234"));
        return activity;
    }

    @Test
    public void loginByMobileStoresProfileAndSetsMpinTwice() {
        loginActivity activity = loggedIn();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After login the profile fields are saved, with ProfilePic stored as "NA".
        assertEquals("U1001", prefs().getString("UserCode", ""));
        assertEquals("asha@example.com", prefs().getString("EmailID", ""));
        assertEquals("NA", prefs().getString("ProfilePic", ""));
        assertEquals("05-Jan-2024", prefs().getString("RegisteredSince", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mpin_settings).getVisibility());

        // The first entry switches the title to the confirm prompt; a second matching entry stores
        // "2:5:8:0" and sets ISmPin.
        typePin(activity, R.id.pin_hidden_edittext2, "2580");
        assertEquals("Re-enter to Confirm mPin", text(activity, R.id.mPin_Title));
        typePin(activity, R.id.pin_hidden_edittext2, "2580");
        assertEquals("2:5:8:0", prefs().getString("mPin", ""));
        assertTrue(prefs().getBoolean("ISmPin", false));
        assertStarted(activity, DashboardActivity.class);
    }

    @Test
    public void wrongPasswordIsRefused() {
        Robolectric.buildActivity(loginActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The email path with a wrong password keeps the dialog open and saves no UserCode.
        assertEquals("Invalid Email/Mobile No. or Password", submitLogin("asha@example.com", "asha9999"));
        assertTrue(dialog.isShowing());
        assertFalse(prefs().contains("UserCode"));
    }

    @Test
    public void mismatchedMpinIsAskedAgainAndSkipOpensDashboard() {
        loginActivity activity = loggedIn();
        // 2580 followed by 1111 does not match, so the title asks again, ISmPin stays false and
        // nothing is started.
        typePin(activity, R.id.pin_hidden_edittext2, "2580");
        typePin(activity, R.id.pin_hidden_edittext2, "1111");
        assertEquals("Wrong Confirm Pin.Set Your mPin again.", text(activity, R.id.mPin_Title));
        assertFalse(prefs().getBoolean("ISmPin", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping Skip records isPinSkip and opens the dashboard without an mPIN.
        tap(activity.getWindow().getDecorView(), "Skip");
        assertTrue(prefs().getBoolean("isPinSkip", false));
        assertStarted(activity, DashboardActivity.class);
    }

    @Test
    public void returningUserUnlocksWithMpinOrLogsInAgain() {
        // Stored UserCode, mPin and ISmPin send the screen down the unlock path, so no login
        // dialog is shown.
        prefs().edit().putString("UserCode", "U1001").putString("Name", "Asha Verma").putString("ProfilePic", "NA")
                .putString("mPin", "2:5:8:0").putBoolean("ISmPin", true).commit();
        loginActivity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Asha Verma", text(activity, R.id.userName));

        // The unlock uses pin_hidden_edittext, a different field from the one used when setting
        // the PIN; 1234 is rejected and nothing is started.
        typePin(activity, R.id.pin_hidden_edittext, "1234");
        assertEquals("Wrong mPin. Please Re-enter", text(activity, R.id.title_mPin_enter));
        assertNull(shadowOf(activity).getNextStartedActivity());
        typePin(activity, R.id.pin_hidden_edittext, "2580");
        assertStarted(activity, DashboardActivity.class);

        // After unlocking, the same screen still handles Forgot mPIN and switching to another
        // user.
        View root = activity.getWindow().getDecorView();
        tap(root, "Forgot mPIN?");
        Dialog forgot = ShadowDialog.getLatestDialog();
        assertTrue(forgot.isShowing());
        forgot.dismiss();
        tap(root, "Login as another user");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second account is added to the backend before logging in with it; afterwards the
        // mPIN setup panel shows again.
        backend.accounts.addUser("Ravi Kumar", "ravi@example.com", "9123456780", "ravi1234");
        assertEquals("Welcome Ravi Kumar", submitLogin("ravi@example.com", "ravi1234"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mpin_settings).getVisibility());
    }

    @Test
    public void loginDialogFillsTheScreenAndKeepsTheKeyboardUpOnAnEmptyField() {
        Robolectric.buildActivity(loginActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        // Tapping Login with empty fields must leave the soft input set to always visible.
        dialog.findViewById(R.id.btnLogin).performClick();
        // Only the state bits are compared, because softInputMode also carries the adjust bits.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
                dialog.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
    }

    @Test
    public void submittingTheRightMpinOpensOneDashboard() {
        prefs().edit().putString("UserCode", "U1001").putString("Name", "Asha Verma").putString("ProfilePic", "NA")
                .putString("mPin", "2:5:8:0").putBoolean("ISmPin", true).commit();
        loginActivity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        // Fills the four visible PIN boxes directly instead of the hidden field, then taps Submit.
        int[] boxes = {R.id.p1, R.id.p2, R.id.p3, R.id.p4};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(String.valueOf("2580".charAt(i)));
        }
        tap(activity.getWindow().getDecorView(), "Submit");
        assertStarted(activity, DashboardActivity.class);
        // Nothing further may be queued after the dashboard start checked above, so Submit started
        // only one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
