package com.example.admin.pe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private Backend backend;
    private String user;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        user = backend.accounts.addUser("Asha Rao", "asha@example.com", "9876543210", "secret12");
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("UserCode", user).commit();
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

    /** The row at a position, scrolled into view and laid out. */
    private View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void loadRowBringsTheOlderPageThenDisappears() {
        for (int i = 1; i <= 12; i++) {
            backend.chat.counsellorSays(user, "Message " + i);
        }
        RecyclerView rv = openChat(10);
        assertEquals("Message 12", ((TextView) row(rv, 0).findViewById(R.id.tvMsgAdmin)).getText().toString());
        View load = row(rv, 9).findViewById(R.id.tvLoad);
        assertEquals(View.VISIBLE, load.getVisibility());

        load.performClick();
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("Message 1", ((TextView) row(rv, 11).findViewById(R.id.tvMsgAdmin)).getText().toString());
        assertEquals(View.GONE, row(rv, 11).findViewById(R.id.tvLoad).getVisibility());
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
        assertEquals("When is my visa interview?", ((TextView) row(rv, 0).findViewById(R.id.tvMsgStudent)).getText().toString());
        assertEquals("", field.getText().toString());

        RecyclerView again = openChat(2);
        assertEquals("When is my visa interview?", ((TextView) row(again, 0).findViewById(R.id.tvMsgStudent)).getText().toString());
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
