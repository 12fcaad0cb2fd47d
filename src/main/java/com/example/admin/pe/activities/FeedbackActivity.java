/*
 * Shows a feedback form with three star ratings, five check boxes and a free-text message, and
 * posts the answers as JSON to a server whose base URL and user code come from shared preferences.
 * On creation it first asks the server whether this user has already given feedback, and either
 * shows the form or a panel saying feedback is done. Submitting validates the inputs in a fixed
 * order, disables the clicked view, shows a shared progress dialog and sends the request. The
 * reply handlers re-enable the button, dismiss that dialog and show a result alert that closes the
 * screen only after a successful submit. Every request is kept in a list so onDestroy can cancel
 * it.
 */
package com.example.admin.pe.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.services.ConnectivityReceiver;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    /**
     * Holds the most recently shown progress dialog. Both server calls overwrite it, and their
     * handlers and onDestroy dismiss whatever it holds.
     */
    ProgressDialog pDialog;
    /**
     * Set by the submit reply before the alert is built, because alertDailogWithMsg reads it to
     * choose the dialog type and the OK action.
     */
    Boolean isFeedbackDone =  false;
    /**
     * Server base address. Endpoint names are appended to it with no separator, so it must already
     * end where a path segment can follow.
     */
    public String URL = "";
    /**
     * Sent as the user identifier in both requests, or "NA" when the preference is missing.
     */
    public String UserCode = "";

    Button btnSubmit;

    RatingBar mOverallRating, mCounsellorSupportRating, mRecommendAppRating;

    private EditText inputMsg;
    private TextInputLayout inputLayoutMsg;

    /**
     * Each checked box contributes its label text to the ImpressedWith value.
     */
    CheckBox mcheckbox1,mcheckbox2,mcheckbox3,mcheckbox4,mcheckbox5;

    /**
     * Exactly one of these two is visible at a time, switched by the already-done check and by
     * FeedbackAgain.
     */
    LinearLayout feedbackAlreayDone;
    ScrollView feedbackScrollContainer;
    /** The requests sent from this screen, cancelled in onDestroy so that no reply reaches it. */
    List<Request<?>> requests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getApplicationContext();
        // URL and UserCode must be read here, before GetFeedbackAlready runs, since that call
        // builds its address and body from them.
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        URL = pref.getString("URL", "NA");
        UserCode = pref.getString("UserCode", "NA");

        inputMsg = (EditText) findViewById(R.id.input_fbMsg);
         btnSubmit = (Button)findViewById(R.id.fbbtn_submit);

        mOverallRating = (RatingBar)findViewById(R.id.overallExp);
        mCounsellorSupportRating = (RatingBar)findViewById(R.id.cousellorSupport);
        mRecommendAppRating = (RatingBar)findViewById(R.id.recommendapp);

        mcheckbox1 = (CheckBox) findViewById(R.id.checkBox1);
        mcheckbox2 = (CheckBox) findViewById(R.id.checkBox2);
        mcheckbox3 = (CheckBox) findViewById(R.id.checkBox3);
        mcheckbox4 = (CheckBox) findViewById(R.id.checkBox4);
        mcheckbox5 = (CheckBox) findViewById(R.id.checkBox5);

        feedbackAlreayDone = (LinearLayout) findViewById(R.id.feedbackAlreayDone);
        feedbackScrollContainer = (ScrollView) findViewById(R.id.feedbackScrollContainer);

        // Runs last so that every view it may show or hide has already been looked up.
        GetFeedbackAlready();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only warns; nothing is blocked, and the submit handler checks connectivity again on its
        // own.
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validation stops at the first failing rule and shows a toast: connectivity, then each rating
     * in turn, then at least one check box, then a non-blank message of at most 250 characters.
     * Only when every rule passes is a request sent.
     */
    public void feedbackSubmitClicked(final View view) {

        if(!ConnectivityReceiver.isConnected()){
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
        }else {
            // String.valueOf on a float rating gives text such as "3.5". An unrated bar gives
            // "0.0", which is what the checks below compare against.
            String overallExp = String.valueOf(mOverallRating.getRating());
            String cousellorSupo = String.valueOf(mCounsellorSupportRating.getRating());
            String recommendapp = String.valueOf(mRecommendAppRating.getRating());

            if(overallExp.equals("0.0")){
                Toast.makeText(getApplicationContext(), "Rate your overall experience .", Toast.LENGTH_SHORT).show();
            }else if(cousellorSupo.equals("0.0")){
                Toast.makeText(getApplicationContext(), "Rate your counsellor support.", Toast.LENGTH_SHORT).show();
            }else if(recommendapp.equals("0.0")){
                Toast.makeText(getApplicationContext(), "Rate your recommend app to others.", Toast.LENGTH_SHORT).show();
            }else {
                // Joins the labels of the checked boxes with commas, adding a comma only when
                // something is already collected. With boxes 2 and 4 checked, the result is
                // "label2,label4", with no leading or trailing comma.
                String cb = "";

                if (mcheckbox1.isChecked()) {
                    cb += mcheckbox1.getText().toString();
                }
                if (mcheckbox2.isChecked()) {
                    if (cb.equals("")) {
                        cb += mcheckbox2.getText().toString();
                    } else {
                        cb += "," + mcheckbox2.getText().toString();
                    }
                }

                if (mcheckbox3.isChecked()) {
                    if (cb.equals("")) {
                        cb += mcheckbox3.getText().toString();
                    } else {
                        cb += "," + mcheckbox3.getText().toString();
                    }
                }

                if (mcheckbox4.isChecked()) {
                    if (cb.equals("")) {
                        cb += mcheckbox4.getText().toString();
                    } else {
                        cb += "," + mcheckbox4.getText().toString();
                    }
                }

                if (mcheckbox5.isChecked()) {
                    if (cb.equals("")) {
                        cb += mcheckbox5.getText().toString();
                    } else {
                        cb += "," + mcheckbox5.getText().toString();
                    }
                }

                // An empty joined string means no box was checked.
                if(cb.equals("")){
                    Toast.makeText(getApplicationContext(), "Please check at least one option of\n Impressed you most about the app / service .", Toast.LENGTH_SHORT).show();
                }else {
                    // Blank text counts as empty after trimming, but the length limit is measured
                    // on the untrimmed text. A 251-character message is rejected and a
                    // 250-character one is accepted.
                    if(inputMsg.getText().toString().trim().isEmpty()){
                        Toast.makeText(getApplicationContext(), "Please enter your feedback regarding our services, Application, Support etc.", Toast.LENGTH_SHORT).show();
                    }else if(inputMsg.getText().toString().length() > 250){
                        Toast.makeText(getApplicationContext(), getString(R.string.err_msg_250), Toast.LENGTH_SHORT).show();
                    }else
                    {
                        // Hides the keyboard before the progress dialog appears.
                        hideSoftKeyboard(FeedbackActivity.this, view);

                        // Stays disabled until the reply or error arrives, so the same feedback
                        // can't be posted twice.
                        view.setEnabled(false);
                        // The map keys are the JSON field names the server receives. The message
                        // is sent trimmed.
                        Map<String, String> feedBack = new HashMap<String, String>();
                        feedBack.put("OverAllRating", overallExp);
                        feedBack.put("CounsellorSupportRating", cousellorSupo);
                        feedBack.put("RecommendAppRating", recommendapp);
                        feedBack.put("ImpressedWith", cb);
                        feedBack.put("Message", inputMsg.getText().toString().trim());
                        feedBack.put("UserCode", UserCode);

                        FeedbackCall(feedBack);
                    }
                }
            }
        }
    }


    /**
     * Shows the progress dialog, then queues a JSON request built from params. The outcome is
     * handled on one of three paths: the success listener, the error listener, or the catch block
     * for failures while building or queueing. Each path re-enables btnSubmit and dismisses the
     * dialog unless the activity is finishing.
     */
    public void FeedbackCall(final Map<String,String> params) {
        String Url_Send_Msg = URL + "StudentFeedbackRating";

        pDialog = new ProgressDialog(FeedbackActivity.this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {
            // With a non-null JSON body, this Volley constructor sends a POST request.
            JsonObjectRequest jr = new JsonObjectRequest(Url_Send_Msg, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String data = response.getString("ReturnValue");
                                // Any ReturnValue other than "success" (compared
                                // case-insensitively) is shown to the user as an informational
                                // message.
                                if (data.toLowerCase().equals("success")) {
                                    // The flag must be set before alertDailogWithMsg is called,
                                    // because the alert takes its success look and its closing
                                    // behaviour from it.
                                    isFeedbackDone = true;
                                    inputMsg.setText("");
                                    // Making the message field unfocusable stops further typing
                                    // while the success alert is open.
                                    inputMsg.setFocusable(false);
                                    alertDailogWithMsg("Great !", "You've successfully submit your feedback.");
                                }else{
                                    isFeedbackDone = false;
                                    alertDailogWithMsg("Info !", data);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                isFeedbackDone = false;
                                alertDailogWithMsg("Error: ", e.getMessage());
                            }finally {
                                // Runs on success and on a missing ReturnValue alike. The button
                                // is re-enabled even when the screen is finishing, but the dialog
                                // is dismissed only when it is not.
                                btnSubmit.setEnabled(true);
                                if (isFinishing())
                                    return;
                                if (null != pDialog)
                                    pDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure leaves isFeedbackDone untouched and shows only a
                            // toast, so the form keeps its contents for another try.
                            VolleyLog.d("E", "Error: " + error.getMessage());
                            Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                            btnSubmit.setEnabled(true);
                            if (isFinishing())
                                return;
                            if (null != pDialog)
                                pDialog.dismiss();
                        }
                    });

            // Sets a 50000 ms initial timeout, with Volley's default retry count and backoff
            // multiplier.
            jr.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Both requests on this screen are queued under the same tag.
            AppController.getInstance().addToRequestQueue(jr, "TakeAppointment");
            requests.add(jr);
        } catch (Exception e) {
            // Reached if building or queueing the request throws. The button is restored so the
            // user can submit again.
            Log.e("VolleyError", e.getMessage());
            btnSubmit.setEnabled(true);
            if (isFinishing())
                return;
            if (null != pDialog)
                pDialog.dismiss();
        }
    }

    /**
     * Closes the soft keyboard for the window that the given view is attached to, passing no extra
     * flags.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Sets an error on the text layout and moves focus to the message field when the text is blank
     * or has 250 or more characters. Unlike the submit check, a message of exactly 250 characters
     * fails here. Returns true and clears the error otherwise.
     */
    private boolean validateMsg() {
        if (inputMsg.getText().toString().trim().isEmpty() || inputMsg.getText().toString().length() >= 250) {
            if(inputMsg.getText().toString().trim().isEmpty()) {
                inputLayoutMsg.setError(getString(R.string.err_msg));
            }else if(inputMsg.getText().toString().length() >= 250) {
                inputLayoutMsg.setError(getString(R.string.err_msg_250));
            }
            requestFocus(inputMsg);
            return false;
        } else {
            inputLayoutMsg.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Forces the soft keyboard to show, but only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Re-runs validateMsg after each edit, but only for a watcher built with the message field;
     * for any other view id it does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {

                case R.id.input_fbMsg:
                    validateMsg();
                    break;
            }
        }
    }

    public void alertDailogWithMsg(String title, String msg) {
        // This local dialog shadows the pDialog progress-dialog field, so dismissing the field
        // never affects it. The alert can't be cancelled by back or by an outside touch, so OK is
        // the only way out.
        SweetAlertDialog pDialog = new SweetAlertDialog(FeedbackActivity.this,
                isFeedbackDone?SweetAlertDialog.SUCCESS_TYPE:SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(msg);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setConfirmText("OK");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                // After a successful submit, OK closes the screen. After an error or info alert,
                // it only closes the dialog and the form stays open.
                if(isFeedbackDone)
                    finish();

                sDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    /**
     * Asks the server whether this user has already given feedback, sending only UserCode. It
     * shares the progress-dialog field and the dismissal rules used by FeedbackCall, but has no
     * button to re-enable.
     */
    public void GetFeedbackAlready(){

        Map<String,String> params = new HashMap<>();
        params.put("UserCode", UserCode);
        String Url_Send_Msg = URL+"FeedbackRatingAlready";

        pDialog = new ProgressDialog(FeedbackActivity.this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {
            JsonObjectRequest jr = new JsonObjectRequest(Url_Send_Msg, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The value is lowercased, so "True" and "TRUE" also count as
                                // already done. Any other value shows the form.
                                String data = response.getString("ReturnValue").toLowerCase();
                                if(data.equals("true")){
                                    feedbackScrollContainer.setVisibility(feedbackScrollContainer.GONE);
                                    feedbackAlreayDone.setVisibility(feedbackAlreayDone.VISIBLE);
                                }else{
                                    feedbackScrollContainer.setVisibility(feedbackScrollContainer.VISIBLE);
                                    feedbackAlreayDone.setVisibility(feedbackAlreayDone.GONE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // isFeedbackDone is still false at this point, so the alert uses
                                // the error style and OK only closes it.
                                alertDailogWithMsg("Error: ", e.getMessage());
                            }finally {
                                if (isFinishing())
                                    return;
                                if (null != pDialog)
                                    pDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("E", "Error: " + error.getMessage());
                            Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                            if (isFinishing())
                                return;
                            if (null != pDialog)
                                pDialog.dismiss();
                        }
                    });

            jr.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jr, "TakeAppointment");
            requests.add(jr);
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
            if (isFinishing())
                return;
            if (null != pDialog)
                pDialog.dismiss();
        }
    }

    /**
     * Swaps the already-done panel back for the form so another feedback can be entered. It does
     * not reset the ratings, the check boxes or the message.
     */
    public void FeedbackAgain(View v){
        feedbackScrollContainer.setVisibility(feedbackScrollContainer.VISIBLE);
        feedbackAlreayDone.setVisibility(feedbackAlreayDone.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending requests, so that no reply reaches this screen once it is gone, and
        // dismisses the progress dialog so it does not outlive the window.
        for (Request<?> request : requests)
            request.cancel();
        if(null != pDialog)
        {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
