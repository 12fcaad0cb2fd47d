/*
 * Robolectric tests for the dashboard and the screens it reaches: tile badges and their refresh,
 * tile and drawer navigation, the help list, account deactivation, the update prompt, logout,
 * press-back-twice exit, the welcome guide and the profile, contact and FAQ pages. setUp starts
 * the backend, signs in, copies the account's name, email, phone and registration date into the
 * app preferences with no profile picture, and sets the device's total memory to 2 GB through the
 * ActivityManager shadow. open() builds a new dashboard and waits until its pull-to-refresh
 * spinner stops, so badges and dialogs are checked after the first load. The tile helpers measure
 * and lay out the grid on every call, so its children exist before they are read or clicked.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.alert;
import static com.example.admin.pe.AppTestSupport.assertStarted;
import static com.example.admin.pe.AppTestSupport.confirm;
import static com.example.admin.pe.AppTestSupport.first;
import static com.example.admin.pe.AppTestSupport.openNext;
import static com.example.admin.pe.AppTestSupport.prefs;
import static com.example.admin.pe.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.example.admin.pe.activities.ChatActivity;
import com.example.admin.pe.activities.ContactUSActivity;
import com.example.admin.pe.activities.DashboardActivity;
import com.example.admin.pe.activities.DocumentActivity;
import com.example.admin.pe.activities.FAQActivity;
import com.example.admin.pe.activities.FeedbackActivity;
import com.example.admin.pe.activities.GuestActivity;
import com.example.admin.pe.activities.NotificationActivity;
import com.example.admin.pe.activities.ProfileActivity;
import com.example.admin.pe.activities.QuickEnquiryForUserActivity;
import com.example.admin.pe.activities.Registration;
import com.example.admin.pe.activities.SearchCollegeActivity;
import com.example.admin.pe.activities.SettingsActivity;
import com.example.admin.pe.activities.TrackStudentProcessActivity;
import com.example.admin.pe.activities.WelcomeActivity;
import com.google.android.material.navigation.NavigationView;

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
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Backend backend;
    private String user;
    /**
     * Replaced on every open() call, so tests that open twice afterwards refer only to the second
     * dashboard.
     */
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        user = AppTestSupport.signIn();
        JSONObject u = backend.accounts.user(user);
        // commit() writes synchronously, so the values are stored before any activity is built.
        prefs().edit().putString("Name", u.getString("Name")).putString("EmailID", u.getString("EmailID"))
                .putString("ContactNo", u.getString("ContactNo")).putString("RegisteredSince", u.getString("RegisteredSince"))
                .putString("ProfilePic", "NA").commit();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 × 1024 × 1024 = 2,147,483,648 bytes reported as total memory.
        memory.totalMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private void open() {
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // The spinner stopping marks the end of the first load; badges and alerts read earlier
        // could still change.
        AppTestSupport.waitUntil(() -> !swipe.isRefreshing());
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridView2);
    }

    /** A tile as shown, on a grid laid out tall enough to hold them all. */
    private View tile(int position) {
        // A GridView only creates children for rows that fit, so an exact 1080 × 5000 layout makes
        // every tile exist and keeps child index equal to adapter position.
        grid().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid().layout(0, 0, 1080, 5000);
        return grid().getChildAt(position);
    }

    /** The badge a tile shows, "" for none. */
    private String badge(int position) {
        TextView badge = tile(position).findViewById(R.id.tile_badge);
        // A hidden badge counts as "" whatever text it still holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private void tapTile(int position) {
        // The position is passed as the item id too; the tile view comes from a fresh layout.
        grid().performItemClick(tile(position), position, position);
    }

    /**
     * Counts only SweetAlertDialogs among every dialog shown so far, so progress or other dialogs
     * do not affect the number.
     */
    private static int sweetAlertsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof SweetAlertDialog ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tilesShowTodaysCountsRefreshAndClearWhenOpened() throws Exception {
        // One submitted application and one counsellor message give tiles 4, 5 and 0 something to
        // count today.
        AppTestSupport.submitApplication(user);
        backend.chat.counsellorSays(user, "Hello Ravi");
        open();
        assertFalse(badge(4).isEmpty());
        assertEquals(String.valueOf(backend.messages.unreadToday(user)), badge(4));
        assertFalse(badge(5).isEmpty());
        assertEquals(String.valueOf(backend.applications.logEntriesToday(user)), badge(5));
        // Tile 0 counts the single chat message; tile 1 has nothing to show, so its badge stays
        // hidden.
        assertEquals("1", badge(0));
        assertEquals("", badge(1));

        backend.chat.counsellorSays(user, "Your documents look fine");
        // Calling onRefresh directly runs the same reload as a swipe; a second message should
        // raise tile 0 from "1" to "2".
        activity.onRefresh();
        AppTestSupport.waitUntil(() -> badge(0).equals("2"));

        // Opening notifications is expected to clear all three badges, not only the notification
        // tile's.
        tapTile(4);
        assertStarted(activity, NotificationActivity.class);
        assertEquals("", badge(4));
        assertEquals("", badge(5));
        assertEquals("", badge(0));
    }

    @Test
    public void eachTileOpensItsScreen() {
        open();
        // The index in this array is the tile position: tile 0 opens the chat and tile 6 the quick
        // enquiry, and each title must match menuList at the same index.
        Class<?>[] screens = {ChatActivity.class, SearchCollegeActivity.class, Registration.class, DocumentActivity.class,
                NotificationActivity.class, TrackStudentProcessActivity.class, QuickEnquiryForUserActivity.class};
        for (int tile = 0; tile < screens.length; tile++) {
            assertEquals(DashboardActivity.menuList[tile], text(tile(tile), R.id.tile_title));
            tapTile(tile);
            assertStarted(activity, screens[tile]);
        }
    }

    @Test
    public void activeUserSeesNothingUntilDeactivatedThenGoesToGuestHome() throws Exception {
        open();
        // Real time for background work to finish, after which idle() runs what it posted to the
        // main looper; an active account must produce no alert.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sweetAlertsShown());

        backend.accounts.deactivate(user);
        // Going through stop and restart to resume makes the dashboard run its account check again
        // after deactivation.
        controller.pause().stop().restart().resume();
        SweetAlertDialog alert = alert();
        assertEquals("Your account has been deactivated", alert.getTitleText());
        confirm(alert);
        assertStarted(activity, GuestActivity.class);
        // Exactly one alert since the test began, so the earlier open raised none and returning
        // raised only one.
        assertEquals(1, sweetAlertsShown());
    }

    @Test
    public void newerVersionAsksToInstall() {
        // A server version of "2.0" makes the installed app out of date, so opening should prompt.
        backend.accounts.setLatestVersion("2.0");
        open();
        SweetAlertDialog alert = alert();
        assertEquals("New Version Found", alert.getTitleText());
        confirm(alert);
        // Confirming starts a market: link for this app's package.
        assertEquals("market://details?id=com.example.admin.pe", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutAsksThenReturnsToGuestHome() {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        SweetAlertDialog alert = alert();
        assertEquals("Logout?", alert.getTitleText());
        confirm(alert);
        assertTrue(activity.isFinishing());
        assertStarted(activity, GuestActivity.class);
    }

    @Test
    public void backNeedsTwoPressesToLeave() {
        open();
        // The first press only warns with a toast; the second press in a row finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Press 1 more time to exit from app", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpListDoesWhatEachQuestionAsks() {
        open();
        // One entry per help-list position: a Class means that screen should start, and a String
        // is the expected title of the alert shown instead.
        Object[] answers = {WelcomeActivity.class, "Track Application", "Scholarship", "Guidelines To Study Abroad",
                ContactUSActivity.class, ChatActivity.class, FeedbackActivity.class, QuickEnquiryForUserActivity.class, FAQActivity.class};
        for (int i = 0; i < answers.length; i++) {
            // The help dialog is opened anew on each round because picking an item closes it.
            activity.OnHelpClick(null);
            Dialog help = ShadowDialog.getLatestDialog();
            ListView list = first(help.getWindow().getDecorView(), ListView.class);
            assertEquals(activity.getResources().getStringArray(R.array.TopFaq).length, list.getCount());
            // The row view is passed as null; only the position and id are used here.
            list.performItemClick(null, i, i);
            assertFalse(help.isShowing());
            if (answers[i] instanceof Class) {
                assertStarted(activity, (Class<?>) answers[i]);
            } else {
                assertEquals(answers[i], ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
                // Confirming the alert dismisses it before the next round opens the help list
                // again.
                confirm((SweetAlertDialog) ShadowDialog.getLatestDialog());
            }
        }
    }

    @Test
    public void drawerOpensEachItem() {
        open();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Menu ids and screens are paired by index; share and video are checked apart because they
        // start intents rather than app screens.
        int[] items = {R.id.nav_profile, R.id.nav_settings, R.id.nav_contactus, R.id.nav_feedback, R.id.nav_demo, R.id.nav_faq};
        Class<?>[] screens = {ProfileActivity.class, SettingsActivity.class, ContactUSActivity.class,
                FeedbackActivity.class, WelcomeActivity.class, FAQActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertStarted(activity, screens[i]);
        }
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Apply to Study abroad"));
        nav.getMenu().performIdentifierAction(R.id.nav_video, 0);
        assertEquals("vnd.youtube:q_YK7g-kNdg", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void guideOpensOnFirstDashboardOnlySwipesAndCloses() {
        // Clearing the flag makes this dashboard behave as a first visit, which should launch the
        // guide and set IsDemoDone to true.
        prefs().edit().putBoolean("IsDemoDone", false).commit();
        open();
        assertStarted(activity, WelcomeActivity.class);
        assertTrue(prefs().getBoolean("IsDemoDone", false));
        open();
        // The second open builds a new activity whose shadow has started nothing, so the guide is
        // not shown again.
        assertNull(shadowOf(activity).getNextStartedActivity());

        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumping to index 3, the last of four pages; idle() lets the pager settle before its
        // position is read.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        guide.findViewById(R.id.btnWelcomeClose).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void profileContactAndFaqShowTheirContent() {
        open();
        assertEquals("Ravi Kumar", text(activity, R.id.StudentName));
        activity.GoToProfile(null);
        Activity profile = openNext(activity, ProfileActivity.class);
        assertEquals("Ravi Kumar", text(profile, R.id.ProfileName));
        assertEquals("ravi@example.com", text(profile, R.id.ProfileEmail));
        assertEquals("9123456780", text(profile, R.id.ProfileContact));
        assertEquals(backend.accounts.user(user).optString("RegisteredSince"), text(profile, R.id.ProfileRegSince));

        Activity contact = Robolectric.buildActivity(ContactUSActivity.class).setup().get();
        // The address must appear somewhere in the screen's text, wherever the layout puts it.
        assertTrue(texts(contact.getWindow().getDecorView()).contains(contact.getString(R.string.contact_email)));
        Activity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertTrue(texts(faq.getWindow().getDecorView()).contains(faq.getString(R.string.faq_q1)));
    }

    private static String texts(View view) {
        // Collects every TextView's text depth-first, each followed by a newline, so contains()
        // can search the whole screen.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void guideJumpedToItsLastPageShowsEachPagesOwnImage() {
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // With smoothScroll false and the ViewPager default of one page kept on each side, only
        // pages 2 and 3 stay attached, hence two children.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());
        // The two attached pages must hold different Bitmap objects, not one image reused.
        assertNotSame(guideImage(pager.getChildAt(0)), guideImage(pager.getChildAt(1)));
    }

    private static Bitmap guideImage(View page) {
        // Expects the page image to be a BitmapDrawable; any other drawable type fails the cast.
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.img_pager_item)).getDrawable()).getBitmap();
    }
}
