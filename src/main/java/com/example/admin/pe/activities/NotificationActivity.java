/*
 * Fetches the current user's recent notifications from a server address kept in preferences, shows
 * them in a pull-to-refresh list and opens a detail screen for a tapped row. onCreate reads the
 * base URL and user code from "MyPrefs", wires the list and refresh views, then starts the first
 * load; onRefresh repeats it. GetNotificationList checks connectivity, shows a progress dialog and
 * queues a Volley GET. The response handler parses each JSON row into a NotificationMessage,
 * installs the new list in the notificationList field and calls loadList to bind a fresh adapter.
 * GotoDetail indexes into that same field, so a tap always refers to the list loadList last bound.
 */
package com.example.admin.pe.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.adapters.NotificationListAdapter;
import com.example.admin.pe.models.NotificationMessage;
import com.example.admin.pe.services.ConnectivityReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    ListView list;
    /**
     * Base address from preferences, or "NA" when unset; request paths are appended to it with no
     * separator added, so it must end with one.
     */
    String URL = "";
    String UserCode = "";
    ProgressDialog pDialog;
    /**
     * Stays null until the first response parses fully; GotoDetail and loadList both read it.
     */
    ArrayList<NotificationMessage> notificationList;
    private SwipeRefreshLayout swipeRefreshLayout;
    NotificationListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // For example, a stored URL "B/" and UserCode "U7" later produce the request
        // "B/RecentNotification/U7".
        URL = pref.getString("URL", "NA");
        UserCode = pref.getString("UserCode", "NA");

        setTitle("Message");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout1);
        swipeRefreshLayout.setOnRefreshListener(this);
        list = (ListView)findViewById(R.id.list);
        // The ListView position is used directly as an index into notificationList, which holds
        // because the adapter is built from that same list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GotoDetail(position);
            }
        });
        GetNotificationList();
    }

    @Override
    public void onRefresh() {
        GetNotificationList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only informs the user when offline; when online it rebuilds the screen just in case the
        // offline layout is currently showing.
        boolean connection_status = ConnectivityReceiver.isConnected();

        if(!connection_status){
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
        } else if (findViewById(R.id.list) == null) {
            // An offline load replaced the layout; the screen is built and loaded again.
            recreate();
        }
    }

    public void GotoDetail(int position) {
        Intent intent = new Intent(this, NotificationDetailActivity.class);
        // The record travels as the Parcelable extra "Record", which NotificationDetailActivity
        // reads back under the same key.
        NotificationMessage record = notificationList.get(position);
        intent.putExtra("Record", record);
        startActivity(intent);
    }

    public void GetNotificationList() {
        boolean connection_status = ConnectivityReceiver.isConnected();

        if(!connection_status){
            // This replaces the whole layout, so after an offline attempt the list and refresh
            // views are no longer on screen until onResume finds a connection and recreates it.
            setContentView(R.layout.empty_view);
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
        } else {
            // Both the swipe spinner and the dialog are shown here; the success, parse-failure,
            // error and exception paths each stop the spinner.
            swipeRefreshLayout.setRefreshing(true);
            String requestString = URL + "RecentNotification/" + UserCode;
            // The dialog is reused across refreshes and only recreated after onDestroy has nulled
            // it.
            if (pDialog == null) {
                pDialog = new ProgressDialog(this);
            }
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setMessage("Loading...");
            pDialog.show();
            try {
                JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, requestString, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // A fresh list is built per response rather than cleared in place, and
                        // takes the field's place only once every row parsed, so the adapter and
                        // GotoDetail keep the old data until loadList installs the new one.
                        ArrayList<NotificationMessage> newList = new ArrayList<>();

                        try {
                            // An empty array gives Count 0, so loadList receives an empty list and
                            // switches to the empty-state view.
                            int Count = response.length();
                            for (int i = 0; i < Count; i++) {
                                JSONObject jsonObject = response.getJSONObject(i);

                                // Every key is required: a missing key or a wrong type throws
                                // JSONException, which abandons the whole response and leaves the
                                // previous list in place.
                                NotificationMessage current = new NotificationMessage(jsonObject.getString("NotificationNumber")
                                        , jsonObject.getString("Title")
                                        , jsonObject.getString("EntryBy")
                                        , jsonObject.getString("ReceipientId")
                                        , jsonObject.getString("MessageText")
                                        , jsonObject.getString("EntryDate")
                                        , jsonObject.getString("MediaType")
                                        , jsonObject.getString("MediaResourceURL")
                                        , jsonObject.getBoolean("IsMediaAttach")
                                        , jsonObject.getString("YouTubeVideoURL"));

                                newList.add(current);
                            }

                            notificationList = newList;
                            swipeRefreshLayout.setRefreshing(false);
                            loadList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        } finally {
                            // Once the activity is finishing, the dialog is left for onDestroy to
                            // dismiss.
                            if (isFinishing())
                                return;
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Server or network errors are only logged; the list keeps its previous
                        // contents and the user sees no message.
                        VolleyLog.d("oo", "Error: " + error.getMessage());
                        swipeRefreshLayout.setRefreshing(false);
                        if (isFinishing())
                            return;
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }
                });

                // Sets a 50000 ms initial timeout with Volley's default retry count and backoff
                // multiplier.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(jsonRequest, "GetNotification");
            } catch (Exception e) {
                // Reached only if building or queueing the request throws; network failures go to
                // onErrorResponse instead.
                Log.e("VolleyError", e.getMessage());
                swipeRefreshLayout.setRefreshing(false);
                if (isFinishing())
                    return;
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        }
    }

    public void loadList()
    {
        // A new adapter is created on every load rather than updating the existing one; "MESSAGE"
        // is passed as-is.
        adapter = new NotificationListAdapter(this, notificationList, "MESSAGE");
        list.setAdapter(adapter);

        // An empty result hides the refresh layout and shows emptyElement2 instead; a non-empty
        // result leaves the visibility of both untouched.
        if(notificationList.size() == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            LinearLayout linearlayout = findViewById(R.id.emptyElement2);
            linearlayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity, and nulling it
        // makes a later load create a new dialog.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
