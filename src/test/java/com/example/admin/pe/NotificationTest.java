/*
 * Checks the notification list, the notification detail screen and the dashboard badge against the
 * backend. setUp writes U1001's profile into preferences, and with no notification of its own that
 * user's list holds four rows; each notifyUser call adds one more row at the top. openList waits
 * until the adapter is set and the row count matches. The tests cover order and refresh, the empty
 * state, image, PDF, video and text-only details, clearing the badge, a failed refresh and an
 * offline start.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.idle;
import static com.example.admin.pe.AppTestSupport.openNext;
import static com.example.admin.pe.AppTestSupport.prefs;
import static com.example.admin.pe.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.admin.pe.activities.DashboardActivity;
import com.example.admin.pe.activities.NotificationActivity;
import com.example.admin.pe.activities.NotificationDetailActivity;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        // Stores U1001 as the current user so that the screens load without going through the
        // login flow.
        prefs().edit().putString("UserCode", "U1001").putString("Name", "Asha Verma").putString("ProfilePic", "NA").commit();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private NotificationActivity openList(int rows) {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The adapter check matters when rows is 0: a ListView with no adapter already reports 0
        // before anything has loaded.
        AppTestSupport.waitUntil(() -> list(activity).getAdapter() != null && list(activity).getCount() == rows);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /**
     * Builds each row with a null convertView and reads its title view.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.notif_title));
        }
        return titles;
    }

    /**
     * Clicks the row with a null view, then openNext starts the detail activity from the intent
     * that the click queued.
     */
    private static NotificationDetailActivity openDetail(NotificationActivity activity, int position) {
        list(activity).performItemClick(null, position, position);
        return openNext(activity, NotificationDetailActivity.class);
    }

    @Test
    public void listShowsOwnNotificationsAndNewsNewestFirstAndRefreshReloads() {
        backend.messages.notifyUser("U1001", "Application Submitted", "Your application has been submitted.");
        // Four shared rows plus the user's own make five, with the user's newest one first.
        NotificationActivity activity = openList(5);
        assertEquals(Arrays.asList("Application Submitted", "Open day this Saturday", "Autumn intake open", "How to write your SOP",
                "Campus tour video"), titles(list(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyElement2).getVisibility());

        // A notification added after the screen opened appears only after onRefresh, at the top,
        // making six rows.
        backend.messages.notifyUser("U1001", "Document Approved", "Your passport copy was approved.");
        activity.onRefresh();
        AppTestSupport.waitUntil(() -> list(activity).getCount() == 6);
        assertEquals("Document Approved", titles(list(activity)).get(0));
    }

    @Test
    public void userWithoutNotificationsSeesEmptyView() {
        // After signIn the list loads zero rows, showing the empty view and hiding the refresh
        // layout.
        AppTestSupport.signIn();
        NotificationActivity activity = openList(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_refresh_layout1).getVisibility());
    }

    @Test
    public void detailShowsMessageWithItsImagePdfOrVideoOrWithoutMedia() {
        NotificationActivity list = openList(4);
        // Row 0 carries an image, a text starting "Meet our counsellors" and a formatted date and
        // time.
        NotificationDetailActivity detail = openDetail(list, 0);
        assertEquals("Open day this Saturday", text(detail, R.id.notificationTitle2));
        assertTrue(text(detail, R.id.notificationDetail2).startsWith("Meet our counsellors"));
        assertEquals("08-Dec-2025 09:30 AM", text(detail, R.id.notificationDuration2));
        ImageView image = detail.findViewById(R.id.photoPreview2);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Idles 100 ms on each poll and passes only once the shown bitmap is wider than it is
        // tall.
        AppTestSupport.waitUntil(() -> {
            idle(100);
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            return shown.getWidth() > shown.getHeight();
        });
        assertEquals(View.GONE, detail.findViewById(R.id.youtubeWebView).getVisibility());

        // Row 1 has no media, so the image, attachment and video views are hidden while the date
        // stays visible.
        detail = openDetail(list, 1);
        assertEquals("Autumn intake open", text(detail, R.id.notificationTitle2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.notificationDuration2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.photoPreview2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.attachment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.youtubeWebView).getVisibility());

        // Row 2 has a PDF: its attachment text shows, and tapping the attachment fires ACTION_VIEW
        // on the backend's file URL.
        detail = openDetail(list, 2);
        assertEquals("How to write your SOP", text(detail, R.id.notificationTitle2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.attachmenttext).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.youtubeWebView).getVisibility());
        detail.findViewById(R.id.attachment).performClick();
        Intent pdf = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(backend.fileUrl("sample_sop.pdf"), pdf.getDataString());

        // Row 3 is a video: the attachment is hidden and the WebView is shown with the embed URL
        // loaded.
        detail = openDetail(list, 3);
        assertEquals("Campus tour video", text(detail, R.id.notificationTitle2));
        assertEquals(View.GONE, detail.findViewById(R.id.attachment).getVisibility());
        WebView video = detail.findViewById(R.id.youtubeWebView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("https://www.youtube.com/embed/aqz-KE-bpKQ", shadowOf(video).getLastLoadedUrl());
    }

    @Test
    public void openingANotificationClearsItFromTheDashboardCount() {
        backend.messages.notifyUser("U1001", "Application Submitted", "Your application has been submitted.");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        GridView grid = dashboard.findViewById(R.id.gridView2);
        SwipeRefreshLayout refresh = dashboard.findViewById(R.id.swipe_refresh_layout);
        AppTestSupport.waitUntil(() -> !refresh.isRefreshing());
        // Tile 4 of the dashboard grid is the notifications tile; its badge shows 1 for the single
        // unread notification.
        TextView badge = grid.getAdapter().getView(4, null, grid).findViewById(R.id.tile_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        NotificationActivity list = openNext(dashboard, NotificationActivity.class);
        AppTestSupport.waitUntil(() -> list(list).getCount() == 5);
        // Opening the user's own notification, at row 0, marks it read, and the wait holds until
        // the backend's unread count for today reaches 0.
        openDetail(list, 0);
        AppTestSupport.waitUntil(() -> backend.messages.unreadToday("U1001") == 0);

        // The badge is recomputed only when the dashboard refreshes, and it then hides.
        dashboard.onRefresh();
        AppTestSupport.waitUntil(() -> !refresh.isRefreshing());
        badge = grid.getAdapter().getView(4, null, grid).findViewById(R.id.tile_badge);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void refreshWithABrokenRowKeepsTheShownRowsOpenable() {
        NotificationActivity activity = openList(4);
        // The replaced reply holds a row with only a Title field.
        backend.get("RecentNotification", (args, body) -> new JSONArray().put(new JSONObject().put("Title", "Half a row")));
        activity.onRefresh();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout1);
        AppTestSupport.waitUntil(() -> !refresh.isRefreshing());
        // Once refreshing stops, the rows shown before still open their own details, with row 2
        // still the SOP item.
        assertEquals("How to write your SOP", text(openDetail(activity, 2), R.id.notificationTitle2));
    }

    @Test
    public void screenOpenedOfflineLoadsWhenItResumesOnline() {
        // Saves the live network info, then clears it so the screen starts offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        assertNull(list(screen.get()));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Pausing and resuming with the network restored loads the list with its four rows.
        screen.pause().resume();
        AppTestSupport.waitUntil(() -> list(screen.get()) != null && list(screen.get()).getCount() == 4);
    }
}
