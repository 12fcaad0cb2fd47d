/*
 * Collects a guest enquiry of name, phone, email and message, and checks each field as it is typed
 * and again on submit. It then posts the enquiry as JSON to the GuestEnquiry endpoint, whose base
 * address comes from the "MyPrefs" preferences. SubmitClicked runs the four validators, disables
 * the button and passes a parameter map to UserEnquiry, which shows a progress dialog and queues a
 * Volley request. The reply listeners re-enable the button and dismiss the dialog, and the success
 * listener sets the shared isGuestEnquiryDone flag before calling alertDailogWithMsg. That flag
 * decides both the dialog's style and whether OK closes the screen. onDestroy cancels the pending
 * request and dismisses the dialog.
 */
package com.example.admin.pe.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickEnquiryActivity extends AppCompatActivity {
    EditText mInput_CName, mInput_CPhone,mInput_CEmail,mInput_CMsg;
    TextInputLayout mInput_layout_CName,mInput_layout_CPhone,mInput_layout_CEmail,mInput_layout_CMsg;
    /**
     * Base address read from preferences, with "NA" when nothing is stored. Endpoint names are
     * appended with no separator, so any trailing slash must already be part of the stored value.
     */
    public String URL;
    ProgressDialog pDialog;
    /**
     * Set by the response listener before each alert. alertDailogWithMsg reads it to pick the
     * success or error style, and the OK click reads it to decide whether to finish.
     */
    Boolean isGuestEnquiryDone=false;
    /** The tapped submit button, enabled again when the reply or error arrives. */
    View btnSubmit;
    /** The enquiry being sent, cancelled in onDestroy so that no reply reaches this screen. */
    Request<?> enquiryRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_enquiry);
        getApplicationContext();
        SharedPreferences sp = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        URL = sp.getString("URL","NA");

        mInput_layout_CName =  (TextInputLayout) findViewById(R.id.input_layout_CName);
        mInput_layout_CPhone =  (TextInputLayout) findViewById(R.id.input_layout_CPhone);
        mInput_layout_CEmail =  (TextInputLayout) findViewById(R.id.input_layout_CEmail);
        mInput_layout_CMsg =  (TextInputLayout) findViewById(R.id.input_layout_CMsg);

        mInput_CName =  (EditText) findViewById(R.id.input_CName);
        mInput_CPhone =  (EditText) findViewById(R.id.input_CPhone);
        mInput_CEmail =  (EditText) findViewById(R.id.input_CEmail);
        mInput_CMsg =  (EditText) findViewById(R.id.input_CMsg);

        // Each watcher re-runs its field's validator after every edit, so error text appears and
        // clears while the user types.
        mInput_CName.addTextChangedListener(new MyTextWatcher(mInput_CName));
        mInput_CPhone.addTextChangedListener(new MyTextWatcher(mInput_CPhone));
        mInput_CEmail.addTextChangedListener(new MyTextWatcher(mInput_CEmail));
        mInput_CMsg.addTextChangedListener(new MyTextWatcher(mInput_CMsg));


    }

    @Override
    public void onResume() {
        super.onResume();

        // Only warns here. Sending is blocked by the same check in SubmitClicked.
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Runs the validators in a fixed order and stops at the first that fails. Only that field
     * shows its new error and takes focus, and later fields are not checked on this tap.
     */
    public void SubmitClicked(View view){
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!validateName()) {
            return;
        }
        if (!validateContact()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!validateMsg()) {
            return;
        }
        // dismiss the virtual keyboard
        hideSoftKeyboard(QuickEnquiryActivity.this, view);

        // The button stays disabled until the reply or error arrives, so a quick second tap
        // can't send another enquiry.
        btnSubmit = view;
        view.setEnabled(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", mInput_CName.getText().toString().trim());
        params.put("Contact", mInput_CPhone.getText().toString().trim());
        params.put("Email", mInput_CEmail.getText().toString().trim());
        params.put("Enquiry", mInput_CMsg.getText().toString().trim());
        // A fixed value, sent with every enquiry from this screen.
        params.put("EnquiryFrom", "Mobile");
        UserEnquiry(params);
    }


    /**
     * Builds the endpoint URL, shows a progress dialog and queues the request. The listeners below
     * own the cleanup. If building or queuing throws, the catch block re-enables the button and
     * dismisses the dialog itself.
     */
    public void UserEnquiry(Map<String, String> params){
        String url=URL+"GuestEnquiry";

        // A new dialog is created on every call and the field keeps only the latest one. The
        // submit button stays disabled until the reply, so no earlier dialog is still up then.
        pDialog = new ProgressDialog(QuickEnquiryActivity.this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {

            // Volley sends this as POST because the body is not null. The map becomes a flat JSON
            // object with the five string keys set in SubmitClicked.
            JsonObjectRequest request_json = new JsonObjectRequest(url, new JSONObject(params),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            //Process os success response

                            try {

                                String returnValue = response.getString("ReturnValue");

                                // Accepted when ReturnValue, lowercased, equals "success" or
                                // contains "already" anywhere. For example "Success" and "Enquiry
                                // Already Exists" both count, while any other text is shown to the
                                // user as an Info message with the error style.
                                if(returnValue.toLowerCase().equals("success") || returnValue.toLowerCase().contains("already")  ){
                                    isGuestEnquiryDone=true;
                                    mInput_CName.setText("");
                                    mInput_CPhone.setText("");
                                    mInput_CEmail.setText("");
                                    mInput_CMsg.setText("");


                                    // Clearing the fields above fires each watcher, which flags
                                    // the now-empty fields as errors. These calls run afterwards
                                    // to hide those errors, so they must stay after the setText
                                    // calls.
                                    mInput_layout_CMsg.setErrorEnabled(false);
                                    mInput_layout_CPhone.setErrorEnabled(false);
                                    mInput_layout_CEmail.setErrorEnabled(false);
                                    mInput_layout_CName.setErrorEnabled(false);

                                    // Stops further editing while the success dialog is up. The
                                    // screen closes when OK is tapped.
                                    mInput_CName.setFocusable(false);
                                    mInput_CPhone.setFocusable(false);
                                    mInput_CEmail.setFocusable(false);
                                    mInput_CMsg.setFocusable(false);

                                    alertDailogWithMsg("Great !","We've successfully received your enquiry. Our Counsellor will contact you soon.");

                                }
                                else {
                                    isGuestEnquiryDone=false;
                                    alertDailogWithMsg("Info !",returnValue);
                                }


                            } catch (JSONException e) {
                                // Reached when the reply has no ReturnValue key. The flag is reset
                                // first so that the alert uses the error style and OK keeps the
                                // screen open.
                                e.printStackTrace();
                                isGuestEnquiryDone=false;
                                alertDailogWithMsg("Error: ",e.getMessage());

                            }
                            finally {
                                // The finally block runs for every reply, including a parse
                                // failure, so the button always comes back. Once the screen is
                                // finishing the dismiss is skipped, and onDestroy dismisses the
                                // dialog instead.
                                btnSubmit.setEnabled(true);
                                //Dismiss Dialog
                                if (isFinishing()) {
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
                    // Timeouts, lost connections and error statuses end here. Only a toast is
                    // shown, and isGuestEnquiryDone is left as it was.
                    VolleyLog.d("E", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(),
                            "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                    btnSubmit.setEnabled(true);
                    //Dismiss Dialog
                    if (isFinishing() )
                    {    return;   }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }

                }
            });
            // Each attempt may wait 50 000 ms. Retries and backoff use Volley's default values.
            request_json.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request_json,"Guest Enquiry");
            // Kept after queuing so that onDestroy can cancel it.
            enquiryRequest = request_json;

        }
        catch(Exception ex){
            // No listener will run for a request that failed to queue, so the button and dialog
            // are restored here.
            Log.e("VolleyError", ex.getMessage());
            btnSubmit.setEnabled(true);
            if (isFinishing() )
            {    return;   }
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

    }


    /**
     * Hides the keyboard for the window that the given view belongs to, so the view must be
     * attached when this is called.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getApplicationWindowToken(), 0);
    }

    /**
     * Shows nothing when the screen is finishing, since a dialog cannot be attached to a closing
     * window.
     */
    public  void alertDailogWithMsg(String title,String msg) {
        if (isFinishing())
        {    return;   }
        // The style comes from the flag, so callers must set isGuestEnquiryDone before calling.
        int dType=isGuestEnquiryDone ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE;
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(QuickEnquiryActivity.this, dType);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(msg);
        // Back and outside taps cannot close the dialog, so OK is the only way out and the finish
        // decision always runs.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setConfirmText("OK");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // leave the screen once the enquiry has been accepted
                if(isGuestEnquiryDone) { finish();}
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.show();
    }




    /**
     * The whole raw text must be ASCII letters and spaces, at least one character long. For
     * example "Anna Lee" passes, while "Anna2" and "O'Neil" fail with err_msg_valid_name.
     */
    private boolean validateName() {

        final String NAME_PATTERN = "^[a-zA-Z ]+$";
        Pattern pattern_name = Pattern.compile(NAME_PATTERN);
        Matcher m = pattern_name.matcher(mInput_CName.getText().toString());
            if (!m.matches())
            {
                mInput_layout_CName.setErrorEnabled(true);
                mInput_layout_CName.setError(getString(R.string.err_msg_valid_name));
                requestFocus(mInput_CName);
                return false;
            }

        // Only all-space input such as "   " gets here, because it passes the pattern but is empty
        // once trimmed. It gets err_msg_name.
        if (mInput_CName.getText().toString().trim().isEmpty()) {
            mInput_layout_CName.setErrorEnabled(true);
            mInput_layout_CName.setError(getString(R.string.err_msg_name));
            requestFocus(mInput_CName);

            return false;
        } else {
            mInput_layout_CName.setErrorEnabled(false);
        }

        return true;
    }



    /**
     * Passes only when the text is not blank and its raw length, counted before trimming, is
     * exactly 10 characters.
     */
    private boolean validateContact() {

        if (mInput_CPhone.getText().toString().trim().isEmpty() || (mInput_CPhone.getText().length() != 10)) {
            // TextInputLayout turns its error display on when given a non-null error, so no
            // setErrorEnabled(true) call is needed.
            mInput_layout_CPhone.setError(getString(R.string.err_msg_contact1));
            requestFocus(mInput_CPhone);
            return false;
        } else {
            mInput_layout_CPhone.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateEmail() {
        String email = mInput_CEmail.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            //email faild
            mInput_layout_CEmail.setError(getString(R.string.err_msg_email));
            requestFocus(mInput_CEmail);
            return false;
        } else {
            mInput_layout_CEmail.setErrorEnabled(false);

        }

        return true;
    }


    /**
     * Blank text gets err_msg. Otherwise, raw text over 250 characters gets err_msg_250. For
     * example 251 characters fails, even though the text is sent trimmed.
     */
    private boolean validateMsg() {

        if (mInput_CMsg.getText().toString().trim().isEmpty() || (mInput_CMsg.getText().toString().length() > 250)) {
            if (mInput_CMsg.getText().toString().trim().isEmpty()) {
                mInput_layout_CMsg.setError(getString(R.string.err_msg));
            } else  if (mInput_CMsg.getText().toString().length() > 250) {
                mInput_layout_CMsg.setError(getString(R.string.err_msg_250));
            }
            requestFocus(mInput_CMsg);
            return false;
        } else {
            mInput_layout_CMsg.setErrorEnabled(false);
        }

        return true;
    }



    /**
     * TextUtils.isEmpty covers both null and "" before the pattern is tried.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * When the field does take focus, the window is set to keep the soft keyboard visible so the
     * user can correct the error at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Picks the validator from the watched view's id. Views whose ids are not in the switch are
     * ignored.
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
                case R.id.input_CName:
                    validateName();
                    break;
                case R.id.input_CPhone:
                    validateContact();
                    break;
                case R.id.input_CEmail:
                    validateEmail();
                    break;
                case R.id.input_CMsg:
                    validateMsg();
                    break;
            }
        }
    }

    /**
     * Cancels the enquiry being sent, so that its reply does not reach the gone screen, and
     * dismisses any dialog still showing so it does not outlive the activity's window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enquiryRequest != null) {
            enquiryRequest.cancel();
        }
        if (pDialog!= null) {
            pDialog.dismiss();
            pDialog= null;

        }
    }


}
