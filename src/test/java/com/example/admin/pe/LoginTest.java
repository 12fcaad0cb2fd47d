package com.example.admin.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.admin.pe.activities.loginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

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

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Taps the view showing this label, as a person would. */
    static void tap(View root, String label) {
        View view = find(root, label);
        if (view == null) {
            throw new AssertionError("no view labelled " + label);
        }
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for a SweetAlertDialog to be the latest dialog and returns it. */
    static SweetAlertDialog alert() {
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(SweetAlertDialog alert) {
        alert.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Fills the login dialog that is showing, taps Login and returns the toast that answers. */
    static String submitLogin(String id, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.txtUsername, id);
        type(dialog, R.id.txtPassword, password);
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btnLogin).performClick();
        AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    static String login(String id, String password) {
        Robolectric.buildActivity(loginActivity.class).setup();
        return submitLogin(id, password);
    }

    /** Types a PIN digit by digit into the hidden field, letting the screen's 50 ms check run. */
    static void typePin(Activity activity, int hiddenId, String pin) {
        EditText hidden = activity.findViewById(hiddenId);
        for (char digit : pin.toCharArray()) {
            hidden.append(String.valueOf(digit));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void assertStarted(Activity from, String screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals("com.example.admin.pe.activities." + screen, next.getComponent().getClassName());
    }

    private loginActivity loggedIn() {
        loginActivity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        assertEquals("Welcome Asha Verma", submitLogin("9876543210", "asha1234"));
        return activity;
    }

    @Test
    public void loginByMobileStoresProfileAndSetsMpinTwice() {
        loginActivity activity = loggedIn();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("U1001", prefs().getString("UserCode", ""));
        assertEquals("asha@example.com", prefs().getString("EmailID", ""));
        assertEquals("NA", prefs().getString("ProfilePic", ""));
        assertEquals("05-Jan-2024", prefs().getString("RegisteredSince", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mpin_settings).getVisibility());

        typePin(activity, R.id.pin_hidden_edittext2, "2580");
        assertEquals("Re-enter to Confirm mPin", text(activity, R.id.mPin_Title));
        typePin(activity, R.id.pin_hidden_edittext2, "2580");
        assertEquals("2:5:8:0", prefs().getString("mPin", ""));
        assertTrue(prefs().getBoolean("ISmPin", false));
        assertStarted(activity, "DashboardActivity");
    }

    @Test
    public void wrongPasswordIsRefused() {
        Robolectric.buildActivity(loginActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Invalid Email/Mobile No. or Password", submitLogin("asha@example.com", "asha9999"));
        assertTrue(dialog.isShowing());
        assertFalse(prefs().contains("UserCode"));
    }

    @Test
    public void mismatchedMpinIsAskedAgainAndSkipOpensDashboard() {
        loginActivity activity = loggedIn();
        typePin(activity, R.id.pin_hidden_edittext2, "2580");
        typePin(activity, R.id.pin_hidden_edittext2, "1111");
        assertEquals("Wrong Confirm Pin.Set Your mPin again.", text(activity, R.id.mPin_Title));
        assertFalse(prefs().getBoolean("ISmPin", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity.getWindow().getDecorView(), "Skip");
        assertTrue(prefs().getBoolean("isPinSkip", false));
        assertStarted(activity, "DashboardActivity");
    }

    @Test
    public void returningUserUnlocksWithMpinOrLogsInAgain() {
        prefs().edit().putString("UserCode", "U1001").putString("Name", "Asha Verma").putString("ProfilePic", "NA")
                .putString("mPin", "2:5:8:0").putBoolean("ISmPin", true).commit();
        loginActivity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Asha Verma", text(activity, R.id.userName));

        typePin(activity, R.id.pin_hidden_edittext, "1234");
        assertEquals("Wrong mPin. Please Re-enter", text(activity, R.id.title_mPin_enter));
        assertNull(shadowOf(activity).getNextStartedActivity());
        typePin(activity, R.id.pin_hidden_edittext, "2580");
        assertStarted(activity, "DashboardActivity");

        View root = activity.getWindow().getDecorView();
        tap(root, "Forgot mPIN?");
        Dialog forgot = ShadowDialog.getLatestDialog();
        assertTrue(forgot.isShowing());
        forgot.dismiss();
        tap(root, "Login as another user");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        backend.accounts.addUser("Ravi Kumar", "ravi@example.com", "9123456780", "ravi1234");
        assertEquals("Welcome Ravi Kumar", submitLogin("ravi@example.com", "ravi1234"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mpin_settings).getVisibility());
    }
}
