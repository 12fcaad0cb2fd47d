/*
 * Shows a student's enquiry history in a pull-to-refresh list and lets them send a new enquiry
 * tagged with a step of their application. onCreate starts two GET requests: one fills the history
 * list through loadList, and the other builds the step names offered in the new-enquiry form. Both
 * read the base URL and user code saved in the "MyPrefs" preferences, and both use one shared
 * progress dialog field. Sending posts the form to the service, re-enables the submit button on
 * every outcome, and reloads the history on success. When offline, either load swaps the whole
 * layout for an empty view, and onResume rebuilds the screen once a connection returns.
 */
package com.example.admin.pe.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.adapters.NotificationListAdapter;
import com.example.admin.pe.models.EnquiryMessage;
import com.example.admin.pe.models.ProgressModel;
import com.example.admin.pe.services.ConnectivityReceiver;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own refresh listener, so a pull on the list runs onRefresh, which reloads
 * only the history and not the step names.
 */
public class QuickEnquiryForUserActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout ;
    /**
     * Steps from the step reply, in the same order as stepStringArray without its leading
     * "General" entry, so spinner position p maps to index p - 1 here. Stays null until a
     * non-empty step reply arrives.
     */
    List<ProgressModel> listDataHeader;
    /**
     * Labels for the step spinner, whose first entry is "General". Stays null until the step reply
     * arrives, and AddNewEnquiry does nothing while it is null.
     */
    List<String> stepStringArray;
    ListView list;
    private Spinner stepSpinner;
    private EditText messageText;
    /**
     * Form dialog for a new enquiry, replaced on each tap of the add button; the submit callbacks
     * reach its submit button through this field.
     */
    Dialog dialog ;
    /**
     * Detail dialog for the tapped history row, rebuilt on every tap.
     */
    Dialog dialogEnquiry ;
    /**
     * Progress dialog shared by the two loads; SubmitEnquiry replaces it with a fresh one. Both
     * loads in onCreate show the same instance, so whichever reply comes first dismisses it for
     * both.
     */
    ProgressDialog pDialog ;
    TextInputLayout inputLayoutmessage;
    /**
     * Base address of the service, read from preferences in onCreate; each request appends its
     * method name, as in URL + "StudentEnquiry". Holds "NA" when nothing is saved.
     */
    String URL ="";
    String UserCode ="";
    NotificationListAdapter adapter;
    /**
     * Rows shown in the list. The adapter is built on this same list object, so reloads clear and
     * refill it instead of assigning a new list, and row clicks index into it by position.
     */
    ArrayList<EnquiryMessage> mEnquiryData;
    /** The enquiry being sent, cancelled in onDestroy so that no reply reaches this screen. */
    Request<?> enquiryRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_enquiry_for_user);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both values must be read before the loads at the end of onCreate, since each load builds
        // its request address from them.
        SharedPreferences SharedPreferencesData = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        URL = SharedPreferencesData.getString("URL", "NA");
        UserCode = SharedPreferencesData.getString("UserCode", "NA");

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNewEnquiry();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout1);
        swipeRefreshLayout.setOnRefreshListener(this);
        list = (ListView) findViewById(R.id.list);
        // Row positions match mEnquiryData indices because the adapter shows that list directly.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final EnquiryMessage item = mEnquiryData.get(position);
                dialogEnquiry = new Dialog(QuickEnquiryForUserActivity.this, R.style.Theme_Dialog);
                dialogEnquiry.setTitle("Enquiry Details");
                // The title was already set plain above; if any step of this styling throws, for
                // example when no title divider view is found, the colored title below is skipped
                // and the plain one stays.
                try {
                    int dividerId = dialogEnquiry.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialogEnquiry.findViewById(dividerId);
                    divider.setBackground(new ColorDrawable(Color.argb(100, 0, 0, 0)));
                    divider.setBackgroundColor(Color.parseColor("#E77411"));

                    int textViewId = dialogEnquiry.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                    TextView tv = (TextView) dialogEnquiry.findViewById(textViewId);

                    // The Html.fromHtml overload with a flags argument exists only from API 24
                    // (N), so older devices use the one-argument form.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        dialogEnquiry.setTitle(Html.fromHtml("<font color='#E77411'>Enquiry Details</font>"));
                    } else {
                        dialogEnquiry.setTitle(Html.fromHtml("<font color='#E77411'>Enquiry Details</font>",Html.FROM_HTML_MODE_LEGACY));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogEnquiry.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialogEnquiry.setCancelable(true);
                dialogEnquiry.setCanceledOnTouchOutside(true);
                LayoutInflater infalInflater = (LayoutInflater) QuickEnquiryForUserActivity.this.getApplicationContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View windowContent = infalInflater.inflate(R.layout.userguide_item_pager, null);
                TextView txtEnquiryDetail = (TextView) windowContent.findViewById(R.id.txt_pager_item);
                txtEnquiryDetail.setTextColor(Color.BLACK);
                // Each field of the row is placed into the HTML as it is, and the <br /> tags give
                // the line breaks once Html.fromHtml renders it.
                StringBuilder sb = new StringBuilder();
                sb.append("<b>Enquiry ID:</b> "+item.EnquiryCode);
                sb.append("<br /><b>Category:</b> "+item.StepName);
                sb.append("<br /><b>Enquiry Message:</b> "+item.Message);
                sb.append("<br /><b>Enquiry Date:</b> "+item.EntryDate);
                sb.append("<br /><b>Remarks:</b> "+item.Remarks);
                sb.append("<br /><b>Remarks Date:</b> "+item.RemarksDate);
                sb.append("\n");
                txtEnquiryDetail.setText(Html.fromHtml(sb.toString()));
                txtEnquiryDetail.setGravity(Gravity.LEFT);
                Button btnClose = (Button) windowContent.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {  // closing the dialog
                    public void onClick(View v) {
                        dialogEnquiry.dismiss();
                    }
                });
                dialogEnquiry.setContentView(windowContent);

                dialogEnquiry.show();

            }
        });
        // Both loads run at the same time; the history fills the list, and the steps must arrive
        // before the add button will open a form.
        GetEnquiryHistory();
        GetStudentTrackProcess();
    }
    /**
     * Fetches this user's application steps and rebuilds stepStringArray and listDataHeader from
     * them, which the form in AddNewEnquiry depends on.
     */
    public void GetStudentTrackProcess() {
        if(!ConnectivityReceiver.isConnected())
        {
            // With no connection, the whole layout is replaced by the empty view. The rest of this
            // screen's views are no longer on screen until onResume finds a connection.
            setContentView(R.layout.empty_view);
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            return ;
        }

        // The user code becomes the last path segment, so a user code of "U1" gives URL +
        // "GetStudentApplicationProcessInStep/U1".
        String urlJsonArry =URL+ "GetStudentApplicationProcessInStep/"+UserCode;
        // An existing dialog is reused here, so this load and the history load show one dialog.
        if(pDialog==null) {
            pDialog = new ProgressDialog(this);
        }
        pDialog.setMessage("Loading...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        try {
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, urlJsonArry, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Rebuilt on every reply, so the spinner never keeps steps from an earlier
                    // call; an empty reply leaves only "General" and keeps listDataHeader as it
                    // was.
                    stepStringArray= new ArrayList<>();
                    stepStringArray.add("General");
                    if (response.length()==0){}
                    else {
                        listDataHeader = new ArrayList<>();

                        try {
                            int size = response.length();
                            // The loop starts at index 1, so the first element of the reply is not
                            // offered as a step. With a reply of four elements, the spinner shows
                            // "General" plus elements 1 to 3, and listDataHeader holds those same
                            // three.
                            for (int x = 1; x < size; x++) {
                                JSONObject obj = response.getJSONObject(x);
                                // Every field is read here before either list is touched, so a
                                // missing key throws before anything is added for that element,
                                // and the two lists stay aligned item for item.
                                listDataHeader.add(new ProgressModel("", false, obj.getString("StepName"), "", obj.getString("StepCode"),
                                        obj.getString("PriorityIndex"), obj.getString("ApplicationID"), obj.getString("MessageCount")));
                                stepStringArray.add(obj.getString("StepName"));

                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            if (QuickEnquiryForUserActivity.this.isFinishing()) {
                                return;
                            }
                            if(pDialog != null) {
                                pDialog.dismiss();
                            }

                        }
                    }
                    if(pDialog != null) {
                        if (QuickEnquiryForUserActivity.this.isFinishing()) {
                            return;
                        }
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // After a failed request the step lists stay as they were, null if no step
                    // reply has yet succeeded, so the add button does nothing until a later load
                    // works.
                    VolleyLog.d("oo", "Error: " + error.getMessage());

                    if (QuickEnquiryForUserActivity.this.isFinishing()) {
                        return;
                    }
                    if(pDialog != null) {
                        pDialog.dismiss();
                    }

                }
            });

            // Adding request to request queue
            req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req, "GetStudentApplicationProcessInStep");
        }
        catch (Exception ex){
            Log.e("VolleyError",ex.getMessage());
        }
    }
    @Override
    public void onRefresh() {
        // A pull reloads only the history; the step names for the form are not fetched again.
        GetEnquiryHistory();
    }
    @Override
    public void onResume() {
        super.onResume();
        // An offline load replaced the layout; with a connection the screen is built and loaded
        // again.
        if (ConnectivityReceiver.isConnected() && findViewById(R.id.list) == null)
            recreate();
    }

    /**
     * Builds and shows the enquiry form with the step spinner filled from stepStringArray. Returns
     * with no message when the step reply has not arrived or has failed.
     */
    private void AddNewEnquiry(){
        if(stepStringArray ==null)
            return;

        // A new dialog is made on each call and dialog, stepSpinner, messageText and
        // inputLayoutmessage are reassigned, so the submit callbacks work on the form opened last.
        dialog = new Dialog(this,R.style.Theme2_Dialog);
        dialog.setContentView(R.layout.layout_enquiry_form);
        dialog.setTitle("Submit Your Enquiry");
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Cancelling and outside touches are turned off; the key listener below lets Back dismiss
        // the form instead, and returning true consumes that key.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        Button submitButton = (Button) dialog.findViewById(R.id.fbbtn_submit);
        Button cancel = (Button) dialog.findViewById(R.id.fbbtn_Cancel);
        stepSpinner = (Spinner) dialog.findViewById(R.id.StepSelect);

        // Spinner positions equal stepStringArray indices, which the submit handler relies on to
        // find the chosen step.
        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,stepStringArray);
        adp2.setDropDownViewResource(android.R.layout.simple_list_item_1);
        stepSpinner.setAdapter(adp2);

        messageText = (EditText) dialog.findViewById(R.id.input_fbMsg);
        inputLayoutmessage = (TextInputLayout) dialog.findViewById(R.id.input_layout_fbM);
        try{
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            divider.setBackground(new ColorDrawable(Color.argb(100, 0, 0, 0)));
            divider.setBackgroundColor(Color.parseColor("#E77411"));

            int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView tv = (TextView) dialog.findViewById(textViewId);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                dialog.setTitle(Html.fromHtml("<font color='#E77411'>Submit Your Enquiry</font>"));
            } else {
                dialog.setTitle(Html.fromHtml("<font color='#E77411'>Submit Your Enquiry</font>",Html.FROM_HTML_MODE_LEGACY));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline tap leaves the form and
                // its message as they were.
                if(!ConnectivityReceiver.isConnected())
                {
                    Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!validateMessage(messageText)) {
                    return;
                }

                SharedPreferences SharedPreferencesData = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                final Map<String, String> params = new HashMap<String, String>();
                // Defaults to "General"; spinner position 0 is that entry and has no step object
                // behind it.
                params.put("StepCode", "General");

                // Other positions are shifted down by one to reach their step: position 3 reads
                // listDataHeader.get(2) and sends its StepCode.
                if(stepSpinner.getSelectedItemPosition()!=0) {
                    int sel=stepSpinner.getSelectedItemPosition();
                    sel=sel-1;
                    params.put("StepCode", listDataHeader.get(sel).StepCode);
                }

                params.put("StudentLogCode", "");
                // The user code is read again from preferences here rather than from the field,
                // with the same "NA" fallback.
                params.put("UserCode", SharedPreferencesData.getString("UserCode", "NA"));
                // Sent trimmed, the same text whose length validateMessage checked.
                params.put("Message", messageText.getText().toString().trim());
                // Stays disabled until the reply or error arrives, so a quick second tap can't
                // send the enquiry twice.
                v.setEnabled(false);
                SubmitEnquiry(params);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Posts the form fields as one JSON object to URL + "StudentEnquiry"; with a body and no
     * method given, Volley's JsonObjectRequest sends it as POST.
     */
    private void SubmitEnquiry(Map<String, String> enquiryObj){
        String  methodName=URL+"StudentEnquiry";


        // A fresh progress dialog replaces the shared one, so later loads reuse this instance.
        pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(methodName, new JSONObject(enquiryObj),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The reply must carry ReturnValue; if the key is missing, the
                                // catch logs it and only the finally block runs, re-enabling the
                                // button and closing the progress dialog.
                                String message=response.getString("ReturnValue");
                                // The comparison ignores case, so "Success" or "SUCCESS" both
                                // count; any other text is shown to the user as it is, and the
                                // form stays open for another try.
                                if (message.toLowerCase().equals("success")) {
                                    messageText.setText("");
                                    stepSpinner.setSelection(-1);
                                    dialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Your Enquiry submitted successfully.", Toast.LENGTH_SHORT).show();
                                    // Reloading the history brings the new enquiry into the list.
                                    GetEnquiryHistory();
                                } else {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            } finally {
                                // Runs for every reply, success or not, undoing the disable done
                                // on tap.
                                dialog.findViewById(R.id.fbbtn_submit).setEnabled(true);

                                if (QuickEnquiryForUserActivity.this.isFinishing()) {
                                    return;
                                }
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("E", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                    // An error also re-enables the button, so the user can send the same form
                    // again.
                    dialog.findViewById(R.id.fbbtn_submit).setEnabled(true);
                    if (QuickEnquiryForUserActivity.this.isFinishing()) {
                        return;
                    }
                    if(pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });

            // Adding request to request queue
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsObjRequest, "Guest Enquiry");
            // Only the most recent enquiry is kept here for cancelling in onDestroy.
            enquiryRequest = jsObjRequest;
        }
        catch (Exception ex){
            // If building or queueing the request throws, no callback will run, so the button and
            // progress dialog are restored here.
            Log.e("VolleyError",ex.getMessage());
            dialog.findViewById(R.id.fbbtn_submit).setEnabled(true);
            if (QuickEnquiryForUserActivity.this.isFinishing()) {
                return;
            }
            if(pDialog != null) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Accepts a message whose trimmed length is 1 to 250 characters: only spaces, or 251 or more
     * characters, sets the matching error on the input layout and focuses the field. Leading and
     * trailing spaces are not counted. Success clears the error by disabling it.
     */
    private boolean validateMessage(EditText messageInput) {
        if (messageInput.getText().toString().trim().isEmpty()) {
            inputLayoutmessage.setError(getString(R.string.err_msg));
            requestFocus(messageInput);
            return false;
        } else if(messageInput.getText().toString().trim().length()>250){
            inputLayoutmessage.setError(getString(R.string.err_msg_250));
            requestFocus(messageInput);
            return false;
        }  else {
            inputLayoutmessage.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * The keyboard is forced visible only when the field actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Loads the user's enquiries and hands them to loadList; runs from onCreate, from a pull to
     * refresh and after a successful submit.
     */
    public void GetEnquiryHistory() {
        if(!ConnectivityReceiver.isConnected()) {
            setContentView(R.layout.empty_view);
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            return ;
        }
        // The refresh indicator is shown for the onCreate and post-submit calls as well, not only
        // for a pull.
        swipeRefreshLayout.setRefreshing(true);
        String urlJsonArry =URL+ "GetStudentEnquiryHistory/"+UserCode;
        if(pDialog==null) {
            pDialog = new ProgressDialog(this);
        }
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        try {
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, urlJsonArry, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Created on the first reply and kept after that, since the adapter is bound
                    // to this object.
                    if(mEnquiryData==null){
                        mEnquiryData= new ArrayList<>();
                    }
                    // Rows are collected in a separate list first, so a JSONException partway
                    // through leaves mEnquiryData, and the history shown, as they were.
                    ArrayList<EnquiryMessage> tempList = new ArrayList<>();
                    try {
                        int size = response.length();
                        for (int x = 0; x < size; x++) {
                            JSONObject obj = response.getJSONObject(x);
                            tempList.add(new EnquiryMessage(
                                    obj.getString("EnquiryCode"),
                                    obj.getString("StepCode"),
                                    obj.getString("StepName"),
                                    obj.getString("Message"),
                                    obj.getString("EntryDate"),
                                    obj.getString("Remarks"),
                                    obj.getString("RemarksDate"),
                                    obj.getString("RemarksBy"),
                                    obj.getBoolean("IsProcessed")
                            ));
                        }
                        // The list is shown only after every row parsed. On a parse error the
                        // refresh indicator stops and the list is left untouched.
                        mEnquiryData.clear();
                        mEnquiryData.addAll(tempList);
                        swipeRefreshLayout.setRefreshing(false);
                        loadList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    } finally {
                        if (QuickEnquiryForUserActivity.this.isFinishing()) {
                            return;
                        }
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
                    if (QuickEnquiryForUserActivity.this.isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            // Each attempt times out after 50000 ms, with Volley's default retry count and backoff
            // multiplier, as for the other requests.
            req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req, "GetStudentEnquiryHistory");
        }
        catch (Exception ex){
            Log.e("VolleyError",ex.getMessage());
            // The refresh indicator is stopped here because no callback will run to stop it.
            swipeRefreshLayout.setRefreshing(false);
            if (QuickEnquiryForUserActivity.this.isFinishing()) {
                return;
            }
            if(pDialog != null) {
                pDialog.dismiss();
            }
        }
    }
    /**
     * Creates the adapter on the first call and afterwards only notifies it, which works because
     * mEnquiryData stays the same object the adapter was built with.
     */
    public void loadList() {
        if(adapter ==null) {
            adapter =new NotificationListAdapter(this, mEnquiryData);
            list.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
        LinearLayout emptyElement2 = (LinearLayout) findViewById(R.id.emptyElement2);
        // With no enquiries the refresh layout, list included, is hidden and the empty element
        // shown, so pull to refresh is unavailable until a later load, such as the one after a
        // submit, finds rows.
        if (mEnquiryData.size() == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyElement2.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            emptyElement2.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the enquiry being sent, so that its reply, which reloads the history and shows a
     * progress dialog, does not reach this screen once it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enquiryRequest != null) {
            enquiryRequest.cancel();
        }
    }
}
