/*
 * Loads the newest page of messages on create, then an older page each time the adapter's load row
 * passes the oldest TimeStamp back through GetRecentChatOnLoad. Pages are appended to the end of
 * chatList, which the reversed layout draws at the top, while a sent message is inserted at index
 * 0, the bottom. Every fetch path, including no connection, a failed request and bad JSON, ends in
 * pageDone, so the list refreshes and any progress bar is hidden. chatList is shared with the
 * adapter and is changed only inside Volley callbacks on the main thread.
 */
package com.example.admin.pe.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.adapters.RecyclerAdapterChats;
import com.example.admin.pe.models.ChatMessage;
import com.example.admin.pe.services.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live counselling: the student's conversation with the counsellors, fetched page by page from the
 * server, and a field to write to them.
 */
public class ChatActivity extends AppCompatActivity {

    // Messages per page of RecentChat; a shorter page means no older messages are left.
    private static final int PAGE_SIZE = 10;

    RecyclerView rvChat;
    EditText etMessage;
    /**
     * Both values are read from "MyPrefs" in onCreate, falling back to "NA" when a key is absent,
     * and both are joined into every request URL.
     */
    String URL = "";
    String UserCode = "";
    /**
     * The same list object the adapter draws, with the newest message at index 0; it is mutated in
     * place and never replaced, so the adapter keeps seeing it.
     */
    ArrayList<ChatMessage> chatList = new ArrayList<>();
    RecyclerAdapterChats adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        URL = pref.getString("URL", "NA");
        UserCode = pref.getString("UserCode", "NA");

        setTitle("Live Counselling");
        etMessage = (EditText) findViewById(R.id.etMessage);
        rvChat = (RecyclerView) findViewById(R.id.rvChat);
        // The list is newest first and drawn bottom-up, so the newest message sits at the bottom
        // and the oldest one, which carries the adapter's "load" row, at the top.
        rvChat.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        adapter = new RecyclerAdapterChats(this, chatList);
        rvChat.setAdapter(adapter);

        // onLoad is false here because no load row was tapped, so pageDone leaves the progress bar
        // alone.
        GetRecentChat("0", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter close any dialog it still shows, so none outlives this activity's
        // window.
        adapter.dismissLoadingDialogs();
    }

    /**
     * Called by the adapter's "load" row with the oldest shown message's TimeStamp.
     */
    public void GetRecentChatOnLoad(String timeStamp) {
        GetRecentChat(timeStamp, true);
    }

    /**
     * Appends the page of messages older than timeStamp ("0" for the newest page).
     */
    private void GetRecentChat(String timeStamp, final boolean onLoad) {
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            // Still calls pageDone, so a tapped load row's progress bar stops even though no
            // request was sent.
            pageDone(onLoad);
            return;
        }
        String requestString = URL + "RecentChat/" + UserCode + "/" + timeStamp;
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, requestString, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // Appended at the end because each page is older than everything already
                        // in the list; a JSONException partway through keeps the messages added
                        // before it.
                        chatList.add(toChatMessage(response.getJSONObject(i)));
                    }
                    // A page of 7 means the server has run out, so the load row is turned off. A
                    // full page of 10 keeps it on, and if the next request returns none it is
                    // turned off then.
                    if (response.length() < PAGE_SIZE) {
                        adapter.setNextPageNeed(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                pageDone(onLoad);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("RecentChat", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                pageDone(onLoad);
            }
        });
        // 50-second timeout per attempt, with Volley's default retry count and backoff.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonRequest, "RecentChat");
    }

    /**
     * The progress bar exists only once a "load" row was tapped, so it is hidden only then.
     */
    private void pageDone(boolean onLoad) {
        // A full refresh, because a page can add any number of rows at the end.
        adapter.notifyDataSetChanged();
        if (onLoad) {
            adapter.hideProgressBar();
        }
    }

    /**
     * Send button (android:onClick). Blank text is not sent; the message shows once the server
     * has stored it.
     */
    public void SendMessage(View view) {
        // Trimmed first, so a message of only spaces counts as blank and surrounding spaces are
        // never sent.
        String text = etMessage.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please type a message.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> chatObj = new HashMap<>();
        chatObj.put("UserCode", UserCode);
        chatObj.put("MessageText", text);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL + "StudentChatMessage", new JSONObject(chatObj),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String message = response.getString("ReturnValue");
                            // Compared without case, so "Success" and "SUCCESS" also count; any
                            // other ReturnValue is shown to the user as the error text.
                            if (message.toLowerCase().equals("success")) {
                                etMessage.setText("");
                                // The reply itself is parsed as the new message, so it must carry
                                // the same fields as a RecentChat entry. Index 0 is the bottom of
                                // the reversed list, and scrollToPosition then moves there.
                                chatList.add(0, toChatMessage(response));
                                adapter.notifyItemInserted(0);
                                rvChat.scrollToPosition(0);
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("StudentChatMessage", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequest, "StudentChatMessage");
    }

    /**
     * Builds one message from the server's JSON. getString and getBoolean throw JSONException when
     * a field is missing, and the callers catch it.
     */
    private ChatMessage toChatMessage(JSONObject jsonObject) throws JSONException {
        return new ChatMessage(jsonObject.getString("Sender")
                , jsonObject.getString("MessageText")
                , jsonObject.getString("DateTime")
                , jsonObject.getString("TimeStamp")
                , jsonObject.getBoolean("IsMine")
                , jsonObject.getBoolean("IsMediaAttach")
                , jsonObject.getString("MediaFile")
                , jsonObject.getBoolean("IsRead"));
    }
}
