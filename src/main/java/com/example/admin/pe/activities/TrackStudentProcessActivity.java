/*
 * Shows a student's application steps as an expandable list, loading the step headers from a web
 * service and each step's log entries only when its group is clicked. onCreate reads the base URL
 * and user code from shared preferences, wires the list listeners and starts the header load, and
 * a swipe refresh repeats that load on fresh collections. Clicking a group with no cached entries
 * fetches them, stores them in listDataChild under that header and notifies the adapter. Both
 * loads share one ProgressDialog and the same connectivity check, and each response or error path
 * dismisses the dialog unless the activity is finishing.
 */
package com.example.admin.pe.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import com.example.admin.pe.adapters.ExpandableListAdapter;
import com.example.admin.pe.models.ProgressModel;
import com.example.admin.pe.services.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackStudentProcessActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    ProgressDialog pDialog;
    /**
     * Static, so they are shared by every instance; onCreate fills both from shared preferences,
     * with "NA" when a key is absent.
     */
    public static String URL;
    public static String UserCode;
    /**
     * Set from the "ViaApplication" intent extra, false when the extra is missing.
     */
    public Boolean isFromApplication;
    LinearLayout mEmptyView;
    ExpandableListView expListView;
    List<ProgressModel> listDataHeader;
    /**
     * Keyed by the header object; a header with no list here has not had its entries fetched yet,
     * which is what the group click listener tests.
     */
    HashMap<ProgressModel, List<ProgressModel>> listDataChild;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Assigned in onCreate; completed steps get PColorHex and pending steps get PLightGrey as
     * their row colour.
     */
    private String PColorHex="";
    private String PLineColorHex="";
    private String PLightGrey="";
    /**
     * -1 means no group has been expanded yet, so the first expansion collapses nothing.
     */
    private int lastExpandedPosition = -1;
    /**
     * Rebuilt by loadListView on every header load; child responses only notify it.
     */
    ExpandableListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_user_process);
        setTitle(R.string.title_activity_process);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        isFromApplication=getIntent().getBooleanExtra("ViaApplication",false);

        SharedPreferences sharedPref = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        URL=sharedPref.getString("URL","NA");
        UserCode=sharedPref.getString("UserCode","NA");

        PColorHex ="#E77411";
        PLineColorHex ="#696969";
        PLightGrey ="#eeeeee";
        expListView = (ExpandableListView) findViewById(R.id.progress_table);

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Entries are fetched only when the map has no list for this header, so each step
                // is requested once per load; the "No Record Found!" placeholder also counts as
                // cached.
                ProgressModel pmodel = listDataHeader.get(groupPosition);
                listDataHeader.set(groupPosition, pmodel);
                List<ProgressModel> Cmodel = listDataChild.get(pmodel);
                if (Cmodel == null) {
                    GetStudentChildTrackProcess(pmodel.applicationID,pmodel.StepCode,groupPosition);
                }
                // Returning false lets the list carry out its normal expand or collapse after the
                // fetch is started.
                return false;
            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning true consumes child clicks, so tapping a log entry does nothing.
                return true;
            }
        });
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps only one group open: with group 1 expanded, expanding group 3 collapses 1
                // and then records 3.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });



        // Created before the first load so the click listener and loadListView never see null
        // collections.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        GetStudentTrackProcess();
    }
    @Override
    public void onRefresh() {
        // Replaces rather than clears the collections, so cached children from the previous load
        // are dropped and re-fetched on click. The adapter is rebuilt on the empty lists at once,
        // so no group of the old load is left to click while the new one loads.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        loadListView();
        swipeRefreshLayout.setRefreshing(true);
        GetStudentTrackProcess();
    }
    @Override
    public void onResume() {
        super.onResume();
        // An offline load replaced the layout; with a connection the screen is built and loaded
        // again.
        if (ConnectivityReceiver.isConnected() && findViewById(R.id.progress_table) == null)
            recreate();
    }
    /**
     * Loads the step headers for the current user and rebuilds the adapter. Without connectivity
     * the whole layout is swapped for the empty view, so the list and refresh layout found in
     * onCreate are no longer on screen until onResume finds a connection and recreates it.
     */
    public void GetStudentTrackProcess() {
        if(!ConnectivityReceiver.isConnected()){
            setContentView(R.layout.empty_view);
            Toast.makeText(getApplicationContext(),"Please check your internet Connection.",Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is appended directly, so URL must end with a separator; with UserCode "S12" the
        // request goes to URL + "GetStudentApplicationProcessInStep/S12".
        String url = URL + "GetStudentApplicationProcessInStep/"+UserCode;
        // One dialog is reused by the header and child loads, so a child fetch during a header
        // load shows the same spinner.
        if (pDialog == null)
            pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        try {
            JsonArrayRequest jsonReq = new JsonArrayRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            // An empty response shows the empty layout and never calls
                            // loadListView; a refresh has already emptied the adapter.
                            if (response.length() == 0) {
                                mEmptyView = (LinearLayout) findViewById(R.id.emptyLayout);
                                mEmptyView.setVisibility(View.VISIBLE);
                                expListView.setEmptyView(mEmptyView);
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                // Five response entries give four headers, built from indexes 1 to
                                // 4.
                                listDataHeader = new ArrayList<>();
                                try {
                                    int cnt = response.length();
                                    // the first entry is not shown as a step
                                    for (int i = 1; i < cnt; i++) {
                                        JSONObject obj = response.getJSONObject(i);
                                        // A missing key makes getBoolean or getString throw
                                        // JSONException, which abandons the whole list and falls
                                        // into the catch below without calling loadListView.
                                        Boolean isCompleted = obj.getBoolean("IsCompleted");
                                        if (isCompleted) {
                                            listDataHeader.add(new ProgressModel(PColorHex, true, obj.getString("StepName"),"",obj.getString("StepCode"),obj.getString("PriorityIndex"),obj.getString("ApplicationID"),obj.getString("MessageCount")));
                                        } else {
                                            listDataHeader.add(new ProgressModel(PLightGrey, false, obj.getString("StepName"),"",obj.getString("StepCode"),obj.getString("PriorityIndex"),obj.getString("ApplicationID"),obj.getString("MessageCount")));
                                        }
                                    }
                                    // A new adapter is needed because listDataHeader now points to
                                    // a list the previous adapter does not hold.
                                    loadListView();
                                    swipeRefreshLayout.setRefreshing(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    swipeRefreshLayout.setRefreshing(false);
                                    if (isFinishing())
                                        return;
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }
                                }
                            }
                            // Runs after both branches and after the parse catch, so empty, filled
                            // and failed responses all close the loading dialog.
                            if (pDialog != null) {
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
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    swipeRefreshLayout.setRefreshing(false);
                    if (isFinishing())
                        return;
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            // Adding request to volley request queue
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Each attempt gets a 50,000 ms timeout with Volley's default retry count and backoff
            // multiplier; the tag names the request in the shared queue.
            AppController.getInstance().addToRequestQueue(jsonReq,"GetStudentApplicationProcessInStep");
        }
        catch (Exception ex) {
            // Reached only by exceptions while building or queueing the request; network failures
            // arrive in onErrorResponse instead.
            swipeRefreshLayout.setRefreshing(false);
            Log.e("VolleyError", ex.getMessage());
        }
    }
    /**
     * Fetches the log entries of one step and stores them under the header at Gposition. The
     * header is taken when the request is made, so a refresh before the response arrives leaves
     * the entries under the old header, which the new list no longer shows.
     */
    public void GetStudentChildTrackProcess(String ApplicationID, String StepCode, final int Gposition) {
        if(!ConnectivityReceiver.isConnected()){
            setContentView(R.layout.empty_view);
            Toast.makeText(getApplicationContext(),"Please check your internet Connection.",Toast.LENGTH_SHORT).show();
            return;
        }
        // Requests the log for one step, e.g. URL + "GetApplicationLogStepWise/" + ApplicationID +
        // "/" + StepCode.
        String url =  URL + "GetApplicationLogStepWise/" + ApplicationID + "/" + StepCode;
        // Read before the request is sent, because Gposition may name a different header once a
        // refresh replaces the list.
        final ProgressModel header = listDataHeader.get(Gposition);
        if (pDialog == null)
            pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        try {
            JsonArrayRequest jsonReq = new JsonArrayRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                List<ProgressModel> pmodel = new ArrayList<>();
                                // An empty array still stores one placeholder row, so the group
                                // shows a message and a second click does not fetch again.
                                if (response.length()>0) {
                                    int cnt = response.length();
                                    for (int i = 0; i < cnt; i++) {
                                        JSONObject obj = response.getJSONObject(i);
                                        String CollegeMappingCode = "", IsApprovedByStudent = "", ApprovedByStudentDate = "";
                                        if (obj.getString("CollegeMappingCode") != null) {
                                            CollegeMappingCode = obj.getString("CollegeMappingCode");
                                        } else {
                                            CollegeMappingCode = "";
                                        }
                                        if (obj.getString("IsApprovedByStudent") != null) {
                                            IsApprovedByStudent = obj.getString("IsApprovedByStudent");
                                        } else {
                                            IsApprovedByStudent = "";
                                        }
                                        if (obj.getString("ApprovedByStudentDate") != null) {
                                            ApprovedByStudentDate = obj.getString("ApprovedByStudentDate");
                                        } else {
                                            ApprovedByStudentDate = "";
                                        }
                                        // Arguments follow the constructor order: log code, step
                                        // code, content, entry date, log type, mapping code,
                                        // application id, approval flag and approval date.
                                        pmodel.add(new ProgressModel(obj.getString("StudentLogCode"),obj.getString("StepCode"), obj.getString("LogContent"), obj.getString("EntryDate"), obj.getString("LogType"),CollegeMappingCode, ApplicationID,IsApprovedByStudent,ApprovedByStudentDate));
                                    }
                                } else {
                                    pmodel.add(new ProgressModel("0", "0", "No Record Found!", "", "0", "", "", "", ""));
                                }
                                // The adapter built by loadListView holds this same map, so
                                // notifying it is enough to show the new rows without rebuilding.
                                listDataChild.put(header, pmodel);
                                listAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                if (isFinishing())
                                    return;
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }

                            }
                            // Closes the dialog after a stored result; after the catch above it
                            // runs a second time.
                            if (isFinishing())
                                return;
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    if (isFinishing())
                        return;
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });

            // Adding request to volley request queue
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonReq, "GetApplicationLogStepWise");
        } catch (Exception ex) {
            Log.e("VolleyError", ex.getMessage());
        }
    }
    /**
     * Binds a new adapter to the current header list and child map, and resets which groups are
     * shown expanded.
     */
    public void loadListView(){
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }
    /**
     * The toolbar's home button closes this screen instead of navigating up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Dismissing here keeps a shown dialog from outliving the activity window; later responses see
     * pDialog as null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
    /**
     * Opens registration and finishes this screen, so Back does not return to the progress list.
     */
    public void ApplyNow(View view) {
        startActivity(new Intent(this, Registration.class));
        finish();
    }
}
