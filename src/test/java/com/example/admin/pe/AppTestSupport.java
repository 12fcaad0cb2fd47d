package com.example.admin.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.admin.pe.activities.GuestActivity;
import com.example.admin.pe.activities.loginActivity;
import com.example.admin.pe.models.RadioButtonModel;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** Starts the backend stand-in for a test, waits on the main looper for the app's answers, and holds the steps tests share. */
public final class AppTestSupport {

    private static Backend backend;

    private AppTestSupport() {
    }

    /** Starts the stand-in on a free port and points the app's "URL" setting at it. */
    public static Backend startBackend() throws Exception {
        backend = new Backend().start(0);
        prefs().edit().putString("URL", backend.baseUrl()).commit();
        return backend;
    }

    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Lets Volley's answers reach the main looper until the condition holds; fails after 15 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("the screen did not show the answer in time");
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Adds a student to the stand-in and stores its code as the signed-in user's. */
    public static String signIn() {
        String user = backend.accounts.addUser("Ravi Kumar", "ravi@example.com", "9123456780", "ravi1234");
        prefs().edit().putString("UserCode", user).commit();
        return user;
    }

    /** Posts (or, without a body, gets) one call of the stand-in over HTTP and returns its JSON answer. */
    public static Object call(String name, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + name).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)).nextValue();
        }
    }

    /** A submitted application to Australia with two shortlisted colleges. */
    public static void submitApplication(String user) throws Exception {
        call("ApplyStudentApplicationStage1", new JSONObject().put("UserCode", user).put("InterestedCountry", "AU")
                .put("InterestedIntake", "FEB").put("AreaOfInterest", "Information Technology"));
        call("ApplyStudentApplicationStageFinal", new JSONObject().put("UserCode", user).put("CollegeCourseMappingCode", "M101,M401"));
    }

    /** Fills the login dialog that is showing, taps Login and returns the toast that answers. */
    public static String submitLogin(String id, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.txtUsername, id);
        type(dialog, R.id.txtPassword, password);
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String login(String id, String password) {
        Robolectric.buildActivity(loginActivity.class).setup();
        return submitLogin(id, password);
    }

    /** Asserts that the screen last started from `from` is `screen` and returns its intent. */
    public static Intent assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen last started from `from`, as the system would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, assertStarted(from, screen)).setup().get();
    }

    /** Opens a screen through the guest home's entry with this label. */
    public static <T extends Activity> T openFromGuest(String label, Class<T> screen) {
        GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
        tap(guest.getWindow().getDecorView(), label);
        return openNext(guest, screen);
    }

    /** Waits for a SweetAlertDialog to show as the latest dialog and returns it. */
    public static SweetAlertDialog alert() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The image previews showing, in the order they opened. */
    public static List<Dialog> previews() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.ziv) != null && !shown.contains(d)) {
                shown.add(d);
            }
        }
        return shown;
    }

    public static void confirm(SweetAlertDialog alert) {
        alert.findViewById(R.id.confirm_button).performClick();
        idle(1000);
    }

    /** Taps the view showing this label, as a person would. */
    public static void tap(View root, String label) {
        View view = find(root, v -> v instanceof TextView && label.equals(((TextView) v).getText().toString()));
        if (view == null) {
            throw new AssertionError("no view labelled " + label);
        }
        view.performClick();
    }

    public static <T extends View> T first(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The item at a position of a list, scrolled into view and laid out. */
    public static View item(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the step on top of the screen's fragment container, or null. */
    public static View screen(AppCompatActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return top == null ? null : top.getView();
    }

    /** The views of the step on top that show this text. */
    public static ArrayList<View> shown(AppCompatActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        if (screen(activity) != null) {
            screen(activity).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return found;
    }

    /** Taps the option with this label on the step on top, as a person would once the list is enabled. */
    public static void choose(AppCompatActivity activity, String label) {
        waitUntil(() -> {
            idle(20);
            return option(activity, label) != null;
        });
        View row = option(activity, label);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        idle(600);
    }

    public static View option(AppCompatActivity activity, String label) {
        ListView list = first(screen(activity), ListView.class);
        if (list == null || !list.isEnabled() || list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RadioButtonModel) list.getAdapter().getItem(i)).getValue().equals(label)) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null) {
                    list.setSelection(i);
                }
                return row;
            }
        }
        return null;
    }
}
