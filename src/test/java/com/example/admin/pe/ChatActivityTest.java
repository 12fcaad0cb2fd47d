package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.item;
import static com.example.admin.pe.AppTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.admin.pe.activities.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private Backend backend;
    private String user;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        user = AppTestSupport.signIn();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** Opens the chat and waits until it shows the given number of messages. */
    private RecyclerView openChat(int messages) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvChat);
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == messages);
        return rv;
    }

    @Test
    public void loadRowBringsTheOlderPageThenDisappears() {
        for (int i = 1; i <= 12; i++) {
            backend.chat.counsellorSays(user, "Message " + i);
        }
        RecyclerView rv = openChat(10);
        assertEquals("Message 12", text(item(rv, 0), R.id.tvMsgAdmin));
        View load = item(rv, 9).findViewById(R.id.tvLoad);
        assertEquals(View.VISIBLE, load.getVisibility());

        load.performClick();
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("Message 1", text(item(rv, 11), R.id.tvMsgAdmin));
        assertEquals(View.GONE, item(rv, 11).findViewById(R.id.tvLoad).getVisibility());
        assertEquals(0, backend.chat.unreadToday(user));
    }

    @Test
    public void sentMessageReachesTheServerAndShows() {
        backend.chat.counsellorSays(user, "How can we help?");
        RecyclerView rv = openChat(1);
        TextView field = rv.getRootView().findViewById(R.id.etMessage);
        field.setText("When is my visa interview?");
        rv.getRootView().findViewById(R.id.btnSend).performClick();
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("When is my visa interview?", text(item(rv, 0), R.id.tvMsgStudent));
        assertEquals("", field.getText().toString());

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
        openChat(1);
    }
}
