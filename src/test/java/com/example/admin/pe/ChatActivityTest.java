/*
 * Robolectric tests that drive the chat screen against a test backend, which is started before
 * each test and stopped after it, with a signed-in user whose counsellor messages are seeded
 * through backend.chat. They cover paging older messages through the load row, sending and
 * refusing messages, date labels, image previews and the loading dialog shown while an image is
 * fetched. openChat builds the real activity and lets it load the conversation itself. chatOf
 * instead puts the app's adapter over fixed messages, so rendering can be checked without seeding
 * the server.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.item;
import static com.example.admin.pe.AppTestSupport.previews;
import static com.example.admin.pe.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.admin.pe.activities.ChatActivity;
import com.example.admin.pe.adapters.RecyclerAdapterChats;
import com.example.admin.pe.models.ChatMessage;

import org.json.JSONArray;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Recreated for each test; tests seed data through its chat model and use get(path, handler)
     * to answer a path with their own response.
     */
    private Backend backend;
    /**
     * Id returned by signIn, used as the key when seeding and querying the backend for this user.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        user = AppTestSupport.signIn();
    }

    @After
    public void tearDown() {
        // Stopping here after every test means the next test's setUp starts from a fresh backend.
        AppTestSupport.stopBackend();
    }

    /** Opens the chat and waits until it shows the given number of messages. */
    private RecyclerView openChat(int messages) {
        // setup() takes the activity through create, start and resume, so it starts its own load;
        // the count only appears later, hence the wait.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvChat);
        // The wait is for this exact count, so a screen showing more or fewer rows than expected
        // never satisfies it.
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == messages);
        return rv;
    }

    @Test
    public void loadRowBringsTheOlderPageThenDisappears() {
        // Twelve messages against a first page of ten: the newest, "Message 12", sits at position
        // 0 and the load row is on the tenth item, position 9.
        for (int i = 1; i <= 12; i++) {
            backend.chat.counsellorSays(user, "Message " + i);
        }
        RecyclerView rv = openChat(10);
        assertEquals("Message 12", text(item(rv, 0), R.id.tvMsgAdmin));
        View load = item(rv, 9).findViewById(R.id.tvLoad);
        assertEquals(View.VISIBLE, load.getVisibility());

        // Loading the older page adds the remaining two (10 + 2 = 12), puts the oldest message
        // last and hides the load row because nothing older is left.
        load.performClick();
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("Message 1", text(item(rv, 11), R.id.tvMsgAdmin));
        assertEquals(View.GONE, item(rv, 11).findViewById(R.id.tvLoad).getVisibility());
        // Opening the chat is expected to leave none of today's counsellor messages unread.
        assertEquals(0, backend.chat.unreadToday(user));
    }

    @Test
    public void sentMessageReachesTheServerAndShows() {
        // One seeded message, so the list is not empty and openChat(1) has a count to wait for.
        backend.chat.counsellorSays(user, "How can we help?");
        RecyclerView rv = openChat(1);
        TextView field = rv.getRootView().findViewById(R.id.etMessage);
        field.setText("When is my visa interview?");
        rv.getRootView().findViewById(R.id.btnSend).performClick();
        // The list is newest-first, so the sent text lands at position 0, and the input field must
        // be cleared afterwards.
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("When is my visa interview?", text(item(rv, 0), R.id.tvMsgStudent));
        assertEquals("", field.getText().toString());

        // A fresh activity reads the conversation from the server again, so seeing the text there
        // shows it was stored, not just drawn locally.
        RecyclerView again = openChat(2);
        assertEquals("When is my visa interview?", text(item(again, 0), R.id.tvMsgStudent));
    }

    @Test
    public void emptyMessageIsRefused() {
        backend.chat.counsellorSays(user, "How can we help?");
        RecyclerView rv = openChat(1);
        ((TextView) rv.getRootView().findViewById(R.id.etMessage)).setText("   ");
        rv.getRootView().findViewById(R.id.btnSend).performClick();
        assertEquals("Please type a message.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rv.getAdapter().getItemCount());
        // Reopening still shows a single message, so the refused text never reached the server.
        openChat(1);
    }

    /** A chat screen whose list holds just these messages, shown through the app's adapter. */
    private RecyclerView chatOf(ChatMessage... messages) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvChat);
        RecyclerAdapterChats adapter = new RecyclerAdapterChats(activity, new ArrayList<>(Arrays.asList(messages)));
        // Turned off before the adapter is attached; these tests look at single messages, not
        // paging.
        adapter.setNextPageNeed(false);
        rv.setAdapter(adapter);
        return rv;
    }

    private static ChatMessage counsellorImage(String url) {
        // Arguments follow the order of the RecentChat fields in the last test: sender, empty
        // text, date and time, timestamp "1", not mine, media attached, image URL, read.
        return new ChatMessage("Counsellor", "", "Mar 05,2024 10:30 AM", "1", false, true, url, true);
    }

    @Test
    public void messageFromThisDayOfAnEarlierYearShowsItsDate() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -1);
        // The same day and month one year back, formatted as "MMM dd,yyyy" plus a fixed time, e.g.
        // "Mar 05,2024 10:30 AM"; the label must show this full string.
        String dateTime = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH).format(day.getTime()) + " 10:30 AM";
        RecyclerView rv = chatOf(new ChatMessage("Counsellor", "Hello", dateTime, "1", false, false, "", true));
        assertEquals(dateTime, text(item(rv, 0), R.id.tvMsgAdminDate));
    }

    @Test
    public void imagesTappedOneAfterTheOtherEachOpenInAFullScreenPreview() {
        RecyclerView rv = chatOf(counsellorImage(backend.fileUrl("college_c01.png")), counsellorImage(backend.fileUrl("college_c02.png")));
        // Both images are tapped before any preview is awaited, so the second tap happens while
        // the first may still be loading.
        item(rv, 0).findViewById(R.id.ivMediaAdmin).performClick();
        item(rv, 1).findViewById(R.id.ivMediaAdmin).performClick();
        AppTestSupport.waitUntil(() -> previews().size() == 2);
        for (Dialog preview : previews()) {
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, preview.getWindow().getAttributes().width);
            assertNotNull(((ImageView) preview.findViewById(R.id.ziv)).getDrawable());
        }
    }

    @Test
    public void imageThatCannotBeLoadedIsReportedNotPreviewed() {
        // The backend has no such file, so the load fails and only a toast may follow.
        RecyclerView rv = chatOf(counsellorImage(backend.fileUrl("missing.png")));
        item(rv, 0).findViewById(R.id.ivMediaAdmin).performClick();
        AppTestSupport.waitUntil(() -> "Unable to load the image. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, previews().size());
    }

    @Test
    public void leavingTheChatWhileAnImageLoadsClosesItsLoadingDialog() throws Exception {
        // Holds the held.png response open until released, so the image load stays in progress
        // while the activity is torn down.
        CountDownLatch held = new CountDownLatch(1);
        backend.get("held.png", (args, body) -> {
            held.await();
            return new JSONObject();
        });
        // RecentChat is replaced so the chat opens with exactly one counsellor image, which points
        // at the held file.
        backend.get("RecentChat", (args, body) -> new JSONArray().put(new JSONObject().put("Sender", "Counsellor")
                .put("MessageText", "").put("DateTime", "Mar 05,2024 10:30 AM").put("TimeStamp", "1").put("IsMine", false)
                .put("IsMediaAttach", true).put("MediaFile", backend.baseUrl() + "held.png").put("IsRead", true)));
        try {
            // The controller is kept so the lifecycle can later be driven through pause, stop and
            // destroy.
            ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
            RecyclerView rv = chat.get().findViewById(R.id.rvChat);
            AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
            item(rv, 0).findViewById(R.id.ivMediaAdmin).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // Tapping the image must show a progress dialog at once, before any bytes arrive.
            assertTrue(loading instanceof ProgressDialog && loading.isShowing());
            chat.get().finish();
            chat.pause().stop().destroy();
            assertFalse(loading.isShowing());
        } finally {
            // Released in finally so the blocked handler returns even when an assertion fails,
            // letting the backend stop.
            held.countDown();
        }
    }
}
