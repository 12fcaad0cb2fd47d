/*
 * Turns an ordered list of step headers and a map from each header to its child entries into the
 * rows of an expandable progress tracker. Group rows draw a step indicator, a description and a
 * pending-message badge; child rows show each log entry and, for group index 5, pay-online and
 * share-consent controls. A child's reply button opens a dialog that posts to the "StudentEnquiry"
 * endpoint, while the consent buttons post to "UpdateStudentConsent"; both build the endpoint from
 * the "URL" base stored in the "MyPrefs" SharedPreferences. The context is cast to Activity to
 * inflate rows, and to TrackStudentProcessActivity by the pay and consent handlers, which reload a
 * group after a successful consent update. The dialog, reply box, input layout and progress dialog
 * fields are shared between a dialog and its later submit, validation and response steps, so they
 * always refer to the most recently created instance.
 */
package com.example.admin.pe.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.activities.Registration;
import com.example.admin.pe.activities.TrackStudentProcessActivity;
import com.example.admin.pe.customviews.stepView;
import com.example.admin.pe.models.ProgressModel;
import com.example.admin.pe.services.ConnectivityReceiver;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, read preferences and show dialogs; cast to Activity, and in the pay
     * and consent paths to TrackStudentProcessActivity, so it must be such an activity for those
     * paths to work.
     */
    Context context;
    /**
     * The order of this list defines the group positions; the last index is drawn as "L" and hides
     * its connector line.
     */
    private List<ProgressModel> _listDataHeader;

    // child items for each group header
    private HashMap<ProgressModel, List<ProgressModel>> _listDataChild;
    /**
     * Assigned by AddNewEnquiry and read later by the submit handler, validateMessage and the
     * StudentEnquiry success callback, which clears it.
     */
    EditText replyBox;
    /**
     * The most recently opened reply dialog; requestFocus and the StudentEnquiry success callback
     * act on whatever this holds at the time they run.
     */
    Dialog dialog;
    /**
     * Replaced by each new request, so a response dismisses whichever progress dialog was created
     * last, not necessarily the one shown for its own request.
     */
    ProgressDialog pDialog;

    TextInputLayout inputLayoutmessage;
    /**
     * Keeps the caller's list and map references as given, so later changes to them show up once
     * the adapter is notified.
     */
    public ExpandableListAdapter(Context context, List<ProgressModel> listDataHeader,
                                 HashMap<ProgressModel, List<ProgressModel>> listChildData) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ProgressModel dItem = (ProgressModel) getChild(groupPosition, childPosition);
        String positionTag = groupPosition + "-" + childPosition;
        DrawerChildItemHolder drawerHolder1 = new DrawerChildItemHolder();
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.progress_step_child_item, null);
        }
        LinearLayout tile_bg = (LinearLayout) convertView
                .findViewById(R.id.tile_bg);
        LinearLayout processline = convertView.findViewById(R.id.processlinechild);
        drawerHolder1.title = (TextView) convertView
                .findViewById(R.id.step_inner_title);
        drawerHolder1.desc = (TextView) convertView
                .findViewById(R.id.step_explain);
        drawerHolder1.date = (TextView) convertView
                .findViewById(R.id.step_date);
        drawerHolder1.replyButton=(Button) convertView
                .findViewById(R.id.replyButton);

        drawerHolder1.permissionbox=(LinearLayout) convertView
                .findViewById(R.id.permissionbox);

        drawerHolder1.payOnlineContainer=(LinearLayout) convertView
                .findViewById(R.id.payOnlineContainer);
        // Hidden first and only turned back on for the pay log type in group 5, so a recycled row
        // never keeps a stale pay button.
        drawerHolder1.payOnlineContainer.setVisibility(View.GONE);


        drawerHolder1.btnPayProceed=(Button) convertView
                .findViewById(R.id.btnPayProceed);
        drawerHolder1.btnPayProceed.setVisibility(View.GONE);

        drawerHolder1.btnAllow=(Button)convertView
                .findViewById(R.id.btnAllow);
        drawerHolder1.btnDeny=(Button)convertView
                .findViewById(R.id.btnDeny);

        drawerHolder1.permissionStatus=(TextView)convertView
                .findViewById(R.id.permissionStatus);

        drawerHolder1.permissionStatusEdit=(TextView)convertView
                .findViewById(R.id.permissionStatusEdit);
        drawerHolder1.replyButton.setTag(positionTag);

        convertView.setTag(drawerHolder1);

        // Only children of group index 5 can show pay or consent controls; every other group hides
        // the consent views.
        if(groupPosition==5){

            if (dItem.LogType.equalsIgnoreCase("Pay Your Application Fee Online")) {
                drawerHolder1.payOnlineContainer.setVisibility(View.VISIBLE);
                drawerHolder1.btnPayProceed.setVisibility(View.VISIBLE);
            }

            // The consent box is only considered when the entry has a non-empty college mapping
            // code. An empty IsApprovedByStudent shows the Allow/Deny box; "ALLOW" shows a green
            // status; "DENY" shows a red status plus the edit link for changing the answer.
            if(dItem.LogType.equalsIgnoreCase("Approval to Share Application")
                    && !dItem.getCollegeMappingCode().equals("")){
                if(dItem.IsApprovedByStudent.equals("")){
                    drawerHolder1.permissionbox.setVisibility(View.VISIBLE);
                    drawerHolder1.permissionStatus.setVisibility(View.GONE);
                    drawerHolder1.permissionStatusEdit.setVisibility(View.GONE);
                }else if(dItem.IsApprovedByStudent.equalsIgnoreCase("ALLOW")){
                    drawerHolder1.permissionbox.setVisibility(View.GONE);
                    drawerHolder1.permissionStatus.setVisibility(View.VISIBLE);
                    drawerHolder1.permissionStatus.setTextColor(ContextCompat.getColor(context,R.color.primary_green));
                    drawerHolder1.permissionStatus.setText(R.string.application_allow_message);
                    drawerHolder1.permissionStatusEdit.setVisibility(View.GONE);
                }else if(dItem.IsApprovedByStudent.equalsIgnoreCase("DENY")){
                    drawerHolder1.permissionbox.setVisibility(View.GONE);
                    drawerHolder1.permissionStatus.setVisibility(View.VISIBLE);
                    drawerHolder1.permissionStatus.setTextColor(ContextCompat.getColor(context,R.color.red));
                    drawerHolder1.permissionStatus.setText(R.string.application_deny_message);
                    drawerHolder1.permissionStatusEdit.setVisibility(View.VISIBLE);
                }
            }else{
                drawerHolder1.permissionStatus.setVisibility(View.GONE);
                drawerHolder1.permissionbox.setVisibility(View.GONE);
                drawerHolder1.permissionStatusEdit.setVisibility(View.GONE);
            }
        }else{
            drawerHolder1.permissionStatus.setVisibility(View.GONE);
            drawerHolder1.permissionbox.setVisibility(View.GONE);
            drawerHolder1.permissionStatusEdit.setVisibility(View.GONE);
        }

        // The vertical connector is INVISIBLE rather than GONE under the last group, so the row
        // keeps its space but draws no line past the final step.
        if (groupPosition == getGroupCount() - 1) {
            processline.setVisibility(View.INVISIBLE);
        } else {
            processline.setVisibility(View.VISIBLE);
        }
        // A LogType of "0" marks a plain message: centred text, no title, no reply button.
        // Otherwise the title is numbered from 1, e.g. child position 0 with LogType "Fee" gives
        // "1. Fee".
        if (dItem.LogType.equals("0")) {
            drawerHolder1.desc.setText(dItem.getText_desc());
            drawerHolder1.desc.setGravity(Gravity.CENTER);
            drawerHolder1.title.setText("");
            drawerHolder1.replyButton.setVisibility(View.GONE);
        } else {
            drawerHolder1.desc.setText(dItem.getText_desc());
            drawerHolder1.desc.setGravity(Gravity.LEFT);
            drawerHolder1.title.setText((childPosition + 1) + ". " + dItem.LogType);
            drawerHolder1.title.setGravity(Gravity.LEFT);
            drawerHolder1.replyButton.setVisibility(View.VISIBLE);
        }
        drawerHolder1.date.setText(dItem.getdate());
        // Uses the tile's current measured height, which is 0 for a freshly inflated view that has
        // not been laid out yet.
        processline.setMinimumHeight(tile_bg.getHeight());

        drawerHolder1.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // the tag holds "groupPosition-childPosition"
                String tag=(String) v.getTag();
                // Re-reads the positions from the button's tag rather than the captured
                // parameters; for "5-2" split gives ["5","2"], which selects group 5, child 2.
                String [] ary=tag.split("-");
                if(ary.length>0) {
                    int groupPosition = Integer.parseInt(ary[0]);
                    int childPosition = Integer.parseInt(ary[1]);
                    ProgressModel dItem = (ProgressModel) getChild(groupPosition, childPosition);

                    AddNewEnquiry(dItem);
                }



            }
        });

        drawerHolder1.btnPayProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unless the activity was opened from the application flow, Registration is
                // started first; in both cases the tracking activity is finished.
                if(!((TrackStudentProcessActivity)context).isFromApplication) {
                    Intent in = new Intent(context, Registration.class);
                    context.startActivity(in);
                }
                ((TrackStudentProcessActivity)context).finish();





            }
        });

        // Allow posts "YES" at once, while the stored status compared above uses "ALLOW"/"DENY".
        drawerHolder1.btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> body = new HashMap<String, String>();
                body.put("ApplicationCode",dItem.applicationID);
                body.put("CollegeMappingCode", dItem.getCollegeMappingCode());
                body.put("IsApprovedByStudent","YES");

                UpdateStudentConsentSubmit(body,true,dItem.StepCode,groupPosition);


            }
        });

        // Deny asks for confirmation first; only the "Yes" button posts "NO".
        drawerHolder1.btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                sDialog.setTitleText("Deny?");
                sDialog.setContentText("Are you sure you don't want to proceed ?");
                sDialog.setConfirmText("Yes");
                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();

                        Map<String, String> body = new HashMap<String, String>();
                        body.put("ApplicationCode",dItem.applicationID);
                        body.put("CollegeMappingCode", dItem.getCollegeMappingCode());
                        body.put("IsApprovedByStudent","NO");

                        UpdateStudentConsentSubmit(body,false,dItem.StepCode,groupPosition);


                    }
                });
                sDialog.setCancelText("No");
                sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                sDialog.show();


            }
        });
        // This link is visible only after a denial and lets the student switch to allowing,
        // posting "YES" just as the Allow button does.
        drawerHolder1.permissionStatusEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                sDialog.setTitleText("Approval To Share Application");
                sDialog.setContentText(" ");
                sDialog.setConfirmText("ALLOW");
                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();

                        Map<String, String> body = new HashMap<String, String>();
                        body.put("ApplicationCode",dItem.applicationID);
                        body.put("CollegeMappingCode", dItem.getCollegeMappingCode());
                        body.put("IsApprovedByStudent","YES");

                        UpdateStudentConsentSubmit(body,true,dItem.StepCode,groupPosition);

                    }
                });
                sDialog.setCancelText("CANCEL");
                sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                sDialog.show();

            }
        });


        return convertView;
    }

    /**
     * Shows a non-dismissable progress dialog, posts the body as JSON to the base URL plus
     * "UpdateStudentConsent", and on a "success" ReturnValue asks the activity to reload the child
     * entries for this application, step and group. The URL falls back to "NA" when no base is
     * stored.
     */
    private void UpdateStudentConsentSubmit(final Map<String, String> body, final boolean isApproved, final String stepCode, final  int groupPosition) {


        final String ApplicationCode= body.get("ApplicationCode");
        SharedPreferences pref = context.getSharedPreferences( "MyPrefs",context.MODE_PRIVATE);

        String url = pref.getString("URL", "NA");
        url= url + "UpdateStudentConsent";


        pDialog = new ProgressDialog(context);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        try{

            JsonObjectRequest request = new JsonObjectRequest(url,new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The comparison ignores case because the value is lowercased first;
                            // getString throws JSONException when "ReturnValue" is absent, which
                            // lands in the catch below.
                            if (response.getString("ReturnValue").toLowerCase().equals("success")) {
                                ((TrackStudentProcessActivity) context).GetStudentChildTrackProcess(ApplicationCode,stepCode,groupPosition);
                            }
                            if (pDialog != null) //Dismiss the Dialog
                                pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (pDialog != null) //Dismiss the Dialog
                                pDialog.dismiss();
                        }
                        finally {
                            // The finally block dismisses again after either branch, so the dialog
                            // is closed whether parsing succeeded or not.
                            if (pDialog != null)
                                pDialog.dismiss(); //Dismiss the Dialog
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("E", "Error: " + error.getMessage());
                        Toast.makeText(context, "There is some connectivity Problem. Please try again" ,Toast.LENGTH_SHORT).show();
                        if (pDialog != null) //Dismiss the Dialog
                            pDialog.dismiss();
                    }
                });

            // 50000 ms timeout with Volley's default retry count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(request, "TakeAppointment");
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
            if (pDialog != null)//Dismiss the Dialog
                pDialog.dismiss();
        }
    }

    /**
     * Opens a full-screen reply dialog for the selected entry; the back key and outside touches
     * close it, and submit validates the message before posting it.
     */
    private void AddNewEnquiry(final ProgressModel SelectedObj) {

        dialog = new Dialog(context, R.style.Theme_Dialog);
        // Inflate and set the layout for the dialog
        dialog.setContentView(R.layout.layout_enquiry_form);
        dialog.setTitle("Reply");
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Make dialog cancelable and disappear when touch outside
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returns true for the back key, so the dialog handles it itself by dismissing;
                // other keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        final Button submitButton = (Button) dialog.findViewById(R.id.fbbtn_submit);
        final Button cancelButton = (Button) dialog.findViewById(R.id.fbbtn_Cancel);
        Spinner _Select_Step=(Spinner)dialog.findViewById(R.id.StepSelect);


        // Step Select
        List<String> steps = new ArrayList<>();
        // The spinner holds exactly one item, the entry's LogType, so it shows the step being
        // replied to without offering a choice.
        steps.add(SelectedObj.LogType);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, steps);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        _Select_Step.setAdapter(dataAdapter);

        replyBox = (EditText) dialog.findViewById(R.id.input_fbMsg);
        inputLayoutmessage = (TextInputLayout) dialog.findViewById(R.id.input_layout_fbM);




        // Looks up platform title ids by name; if a lookup fails, findViewById returns null and
        // the resulting exception is caught, so the styling is skipped without affecting the
        // dialog.
        int alertTitle = 0;
        int titleDivider = 0;

        try {
            titleDivider = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);

            View titleDividerView = dialog.findViewById(titleDivider);
            titleDividerView.setBackground(new ColorDrawable(Color.argb(100, 0, 0, 0)));
            titleDividerView.setBackgroundColor(Color.parseColor("#E77411"));


            alertTitle = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);

            // Set a new title in the title bar
            TextView tvTitle = (TextView) dialog.findViewById(alertTitle);
            // The two-argument Html.fromHtml with a mode flag exists only from Android N, so older
            // versions use the one-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                dialog.setTitle(Html.fromHtml("<font color='#E77411'>" + "Reply" + "</font>"));
            } else {
                dialog.setTitle(Html.fromHtml("<font color='#E77411'>" + "Reply" + "</font>", Html.FROM_HTML_MODE_LEGACY));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Steps run in order: connectivity check, message validation, then the request
                // body with StepCode, StudentLogCode, the stored UserCode (default "NA") and the
                // trimmed message.
                if (!ConnectivityReceiver.isConnected()) {
                    Toast.makeText(context, "Please check your internet Connection." ,Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!validateMessage(replyBox)) {
                    return;
                }





                SharedPreferences pref = context.getSharedPreferences("MyPrefs", context.MODE_PRIVATE);


                Map<String, String> body = new HashMap<String, String>();
                body.put("StepCode", SelectedObj.StepCode);
                body.put("StudentLogCode", SelectedObj.LogCode);
                body.put("UserCode", pref.getString("UserCode", "NA"));
                body.put("Message", replyBox.getText().toString().trim());

                SubmitEnquiry(pref.getString("URL", "NA"), body);
            }
        });

        // Cancel Button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Appends "StudentEnquiry" to the base URL and posts the body; on a "success" ReturnValue it
     * clears the reply box, closes the reply dialog and confirms with a toast.
     */
    private void SubmitEnquiry(String domain, Map<String, String> body) {

        String url = domain + "StudentEnquiry";


        pDialog = new ProgressDialog(context);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        try{
            JsonObjectRequest jsonObjReq1 = new JsonObjectRequest(url,new JSONObject(body),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("ReturnValue").toLowerCase().equals("success")) {
                                    replyBox.setText("");
                                    dialog.dismiss();
                                    Toast.makeText(context, "Your Enquiry submitted successfully." ,Toast.LENGTH_SHORT).show();
                                }
                                // Every dismissal of the progress dialog in this request is
                                // skipped when the activity is finishing, so no dialog is touched
                                // on a window that is being torn down.
                                if (!((Activity) context).isFinishing())
                                {
                                    if (pDialog != null) //Dismiss the Dialog
                                        pDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (!((Activity) context).isFinishing())
                                {
                                    //dismiss the dialog
                                    if (pDialog != null)
                                        pDialog.dismiss();
                                }
                            }
                            finally {
                                if (!((Activity) context).isFinishing())
                                {
                                    //dismiss the dialog
                                    if (pDialog != null)
                                        pDialog.dismiss();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("E", "Error: " + error.getMessage());
                    Toast.makeText(context, "There is some connectivity Problem. Please try again" ,Toast.LENGTH_SHORT).show();

                    if (!((Activity) context).isFinishing())
                    {
                        //dismiss the dialog
                        if (pDialog != null)
                            pDialog.dismiss();
                    }
                }
            });

            // Same timeout and retry settings as the consent request.
            jsonObjReq1.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq1, "StudentEnquiry");
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
            if (!((Activity) context).isFinishing())
            {
                if (pDialog != null)
                    pDialog.dismiss();
}
        }
    }


    /**
     * Checks the trimmed text: empty gives err_msg, more than 250 characters gives err_msg_250,
     * and in both cases the box takes focus. For example, 251 characters after trimming are
     * rejected, while 250 pass and clear any earlier error.
     */
    private boolean validateMessage(EditText msgBox) {
        if (msgBox.getText().toString().trim().isEmpty()) {
            inputLayoutmessage.setError(context.getString(R.string.err_msg));
            requestFocus(msgBox);
            return false;
        } else if (!(msgBox.getText().toString().trim().length() <= 250)) {
            inputLayoutmessage.setError(context.getString(R.string.err_msg_250));
            requestFocus(msgBox);
            return false;
        } else {
            inputLayoutmessage.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // Only when the view actually takes focus is the reply dialog's window told to show the
        // soft keyboard; this relies on the dialog field set by AddNewEnquiry.
        if (view.requestFocus()) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Holds the child row's views; getChildView stores it as the view tag but builds a new one on
     * every call instead of reading it back.
     */
    private static class DrawerChildItemHolder {
        TextView title;
        TextView desc;
        TextView date;
        Button replyButton;
        LinearLayout permissionbox;
        Button btnPayProceed;
        LinearLayout payOnlineContainer;
        Button btnAllow;
        Button btnDeny;
        TextView permissionStatus;
        TextView permissionStatusEdit;

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Returns 0 when the map is null or empty, or when the header has no entry, so groups
        // without children simply cannot expand.
        if (_listDataChild == null || _listDataChild.size() == 0)
            return 0;

        List<ProgressModel> childData;
        childData = this._listDataChild.get(this._listDataHeader.get(groupPosition));

        if(childData==null)
            return 0;

        return childData.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }
    public void OnIndicatorClick(boolean _isExpanded,int position){}

@Override
public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    ProgressModel headerTitle = (ProgressModel) getGroup(groupPosition);
    DrawerItemHolder drawerHolder = new DrawerItemHolder();
    if (convertView == null) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        convertView = inflater.inflate(R.layout.progress_step_item, null);
    }
    RelativeLayout processGroup = convertView
            .findViewById(R.id.processGroup);
    drawerHolder.stepV1 = (stepView) processGroup.findViewById(R.id.stepView_step);

    LinearLayout tile_bg = convertView
            .findViewById(R.id.tile_bg);
    drawerHolder.desc = (TextView) tile_bg
            .findViewById(R.id.step_description);
    drawerHolder.pending_count = (TextView) tile_bg
            .findViewById(R.id.pending_count);
    ImageView btnIndicator = tile_bg
            .findViewById(R.id.buttonChild);

    // At a density of 2.0, 50 dp becomes 100 px.
    int height = (int) dipToPixels(context, 50.0F);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(height, height);
    btnIndicator.setLayoutParams(lp);

    btnIndicator.setImageResource(isExpanded ? R.drawable.arrow_down : R.drawable.arrow_up);
    if (headerTitle.MessageCount != null && !headerTitle.MessageCount.equals("0")) {
        drawerHolder.pending_count.setVisibility(View.VISIBLE);
        drawerHolder.pending_count.setText(headerTitle.MessageCount);
    } else
        drawerHolder.pending_count.setVisibility(View.GONE);

    drawerHolder.stepV1.setCircleColor(Color.parseColor(headerTitle.getcirclefill()));
   drawerHolder.stepV1.setIndicator(headerTitle.getIndi());
    // The step view receives its index as text, or "L" for the last group; with 4 groups, index 3
    // is passed as "L".
    String position = String.valueOf(groupPosition);
    if (groupPosition == getGroupCount() - 1) {
        position = "L";
    }
    drawerHolder.stepV1.setPosition(position);

    drawerHolder.desc.setText(headerTitle.getText_desc());

    return convertView;
}

    private static class DrawerItemHolder {
       stepView stepV1;
        TextView desc;
        TextView pending_count;

    }


    /**
     * Scales the value by the display density through TypedValue; for example, 50 dp at density
     * 3.0 returns 150 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    public boolean hasStableIds() {
        // False because group and child ids are plain positions that change whenever the data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

}
