/*
 * Runs a three-step password reset screen. The user enters a 10-digit contact number, then a
 * 6-digit OTP, then a new password twice, and one of three containers is visible at each step.
 * Each step posts a JSON body through Volley to a base URL read from shared preferences and reads
 * the "ReturnValue" string from the reply. On a success reply, the handler hides the current
 * container, shows the next one, starts a slide on it and fades the heading out. When that
 * fade-out ends, the heading text is chosen from whichever container is visible and faded back in.
 * The OTP reply supplies the user code sent with the OTP check, and the contact number from step
 * one is sent with the final reset.
 */
package com.example.admin.pe.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetResetPasswordActivity extends AppCompatActivity implements Animation.AnimationListener {

    /**
     * Input fields for the three steps, one progress dialog field reused by all three network
     * calls, and the three step containers.
     */
    EditText ContactNo, OTP, ResetPwd1, ResetPwd2;
    ProgressDialog pDialog;
    LinearLayout resetContainer1, resetContainer2, resetContainer3;

    private Animation fadein, fadeout;
    private TranslateAnimation tla;
    private ImageView ivAction;
    private TextView tvAction;
    /**
     * Goes down by one on each successful OTP send. ReSendOTP refuses to go back once it reaches
     * 0, so after three successful sends the user cannot return to step one; SendOTP itself does
     * not read it.
     */
    int otpAttempt = 3;

    /**
     * Base address that endpoint names are appended to directly, as in URL + "SendResetPWDOTP". If
     * the "URL" preference is missing it holds "NA".
     */
    String URL= "";
    /**
     * Set from the part before the colon in a successful OTP-send reply and sent with the OTP
     * check. It stays "" until such a reply arrives.
     */
    String UserCode = "";
    /**
     * The contact number accepted in step one, sent again with the final password reset.
     */
    String UserCNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_reset_password);

        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        URL = prefs.getString("URL","NA");

        resetContainer1 = (LinearLayout) findViewById(R.id.ResetContainer1);
        resetContainer2 = (LinearLayout) findViewById(R.id.ResetContainer2);
        resetContainer3 = (LinearLayout) findViewById(R.id.ResetContainer3);

        // Only the contact-number step is visible at start.
        resetContainer2.setVisibility(View.GONE);
        resetContainer3.setVisibility(View.GONE);

        ContactNo =(EditText)findViewById(R.id.input_contact_main);
        // Shows the contact number unmasked while still going through the password transformation
        // hook.
        ContactNo.setTransformationMethod(new NumericKeyBoardTransformationMethod());

        OTP =(EditText)findViewById(R.id.input_otp_main);
        ResetPwd1 =(EditText)findViewById(R.id.input_reset1);
        ResetPwd2 =(EditText)findViewById(R.id.input_reset2);

        ivAction = (ImageView)findViewById(R.id.ivAction);
        tvAction = (TextView)findViewById(R.id.tvAction);

        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        // Slides a container from 150 px right to 50 px left over 2 seconds, slowing at the end.
        // fillAfter keeps the end offset until clearAnimation runs in onAnimationEnd.
        tla= new TranslateAnimation
                (150,-50,0,0);
        tla.setDuration(2000);
        tla.setInterpolator(new DecelerateInterpolator());
        tla.setFillAfter(true);
        // Only fadeout reports to this listener, so onAnimationEnd runs when the heading fade-out
        // finishes, not when the slide or fade-in ends.
        fadeout.setAnimationListener(this);
    }

    /**
     * Returns the 6 characters that start two places after the first colon. For "Code: 123456" the
     * colon is at 4, so substring(6, 12) gives "123456". Returns null when there is no colon, and
     * throws StringIndexOutOfBoundsException when fewer than 6 characters follow that point.
     */
    private String getVerificationCode(String message) {
        String code = null;
        int index = message.indexOf(":");

        if (index != -1) {
            int start = index + 2;
            int length = 6;
            code = message.substring(start, start + length);
            return code;
        }
        return code;
    }

    public void SendOTP(View v){
        // Passes only when the trimmed text is exactly 10 characters long. The trimmed value is
        // stored in UserCNo before the request, so it is also set when the request later fails.
        if (!ContactNo.getText().toString().trim().isEmpty() && ContactNo.getText().toString().trim().length() == 10) {
            UserCNo = ContactNo.getText().toString().trim();
            GenerateOTPAPICall(UserCNo);
        }else{
            Toast.makeText(getApplicationContext(), "Please Enter Valid Contact No.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends nothing itself. It clears the OTP field and returns to step one, where SendOTP must be
     * pressed again.
     */
    public void ReSendOTP(View v){
        if(otpAttempt==0){
            Toast.makeText(getApplicationContext(), "Can't Send OTP Now. Please Try later", Toast.LENGTH_LONG).show();
        }
        else{
            OTP.setText("");
            // Same visibility switch and animation pair as the forward steps, so onAnimationEnd
            // sets the heading back to the forget-password text.
            resetContainer1.setVisibility(View.VISIBLE);
            resetContainer2.setVisibility(View.GONE);
            resetContainer3.setVisibility(View.GONE);
            resetContainer1.startAnimation(tla);
            tvAction.startAnimation(fadeout);
        }
    }

    /**
     * Drops the slide on all containers so the offset kept by fillAfter is removed once the
     * heading has faded out.
     */
    private void clearAnimation() {
        resetContainer1.clearAnimation();
        resetContainer2.clearAnimation();
        resetContainer3.clearAnimation();
    }

    // Shows the entered text as-is instead of masking it
    private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    public void VerifyOTP(View v){
        // Requires a trimmed length of exactly 6 before calling the server.
        if (!OTP.getText().toString().trim().isEmpty() && OTP.getText().toString().trim().length() == 6) {
            String OTPtext=OTP.getText().toString().trim();
            ValidateOTPAPICall(OTPtext);
        }else{
            Toast.makeText(getApplicationContext(), "Please Enter 6 digit OTP", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in order and only the first failing one shows a message. For example, "abc123"
     * passes, while "abcdef" stops at the digit check. Lengths are counted on trimmed text (6 to
     * 15), but the letter and digit patterns see untrimmed text. The confirm field is only checked
     * for empty, letter and digit before the equality test.
     */
    public void ResetPwd(View v){

        if(ResetPwd1.getText().toString().trim().isEmpty())
        {
            Toast.makeText(getApplicationContext(), "Please Enter  New Password", Toast.LENGTH_LONG).show();
        }
        else if(ResetPwd1.getText().toString().trim().length()<6)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_valid), Toast.LENGTH_LONG).show();
        }
        else if(ResetPwd1.getText().toString().trim().length() > 15){
            Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_valid_long), Toast.LENGTH_LONG).show();
        }
        else if(!ResetPwd1.getText().toString().matches(".*[A-Za-z].*")) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_letters), Toast.LENGTH_SHORT).show();
        }
        else if(!ResetPwd1.getText().toString().matches(".*[0-9].*")) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_digit), Toast.LENGTH_SHORT).show();
        }
        else if(ResetPwd2.getText().toString().trim().isEmpty())
        {
            Toast.makeText(getApplicationContext(), "Please Enter Confirm Password", Toast.LENGTH_LONG).show();
        }
        else if(!ResetPwd2.getText().toString().matches(".*[A-Za-z].*")) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_letters), Toast.LENGTH_SHORT).show();
        }
        else if(!ResetPwd2.getText().toString().matches(".*[0-9].*")) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_digit), Toast.LENGTH_SHORT).show();
        }
        else if(!ResetPwd1.getText().toString().equals(ResetPwd2.getText().toString())){
            Toast.makeText(getApplicationContext(), "Password Not Match", Toast.LENGTH_LONG).show();
        }
        else {
            // The trimmed password is sent along with the contact number from step one, not the
            // user code.
            String Pwd = ResetPwd1.getText().toString().trim();
            ResetPassword(Pwd, UserCNo);
        }
    }

    public void GenerateOTPAPICall(final String Contact) {
        // Created on first use and then reused by the later calls, which only change its message.
        if (pDialog == null) {
            pDialog = new ProgressDialog(ForgetResetPasswordActivity.this);
        }
        pDialog.setMessage("Loading...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("ContactNo", Contact);

        // No separator is added, so the stored base address must already end where an endpoint
        // name can follow.
        String url = URL + "SendResetPWDOTP";

        try {
            // Volley's JsonObjectRequest uses POST when a non-null JSON body is given, so the
            // params map is sent as the request body.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    url,
                    new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String RetVal = response.getString("ReturnValue");
                                // Any reply containing "Success" counts. For "U42:Success", the
                                // split gives ["U42", "Success"] and UserCode becomes "U42". A
                                // bare "Success" splits into one part and leaves UserCode
                                // unchanged.
                                if (RetVal.contains("Success")) {
                                    otpAttempt = otpAttempt - 1;
                                    String[] RetParts = RetVal.split(":");
                                    if (RetParts.length > 1) {
                                        UserCode = RetParts[0];
                                    }
                                    TextView resetAlertMsg2 = (TextView) findViewById(R.id.resetAlertMsg2);
                                    resetAlertMsg2.setVisibility(View.VISIBLE);
                                    resetAlertMsg2.setText("SMS request is initiated! You will be receiving it shortly.");

                                    resetContainer1.setVisibility(View.GONE);
                                    resetContainer2.setVisibility(View.VISIBLE);
                                    resetContainer3.setVisibility(View.GONE);

                                    // Slide and fade are started together. The fade-out end,
                                    // through onAnimationEnd, then changes the heading to the OTP
                                    // prompt because container 2 is now visible.
                                    resetContainer2.startAnimation(tla);
                                    tvAction.startAnimation(fadeout);
                                }
                                else if (RetVal.equals("Contact No Not Exist")) {
                                    TextView resetAlertMsg = (TextView) findViewById(R.id.resetAlertMsg);
                                    resetAlertMsg.setVisibility(View.VISIBLE);
                                    resetAlertMsg.setText("Your Contact Number is not registered with us.\n Please check your Contact No.");
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), RetVal, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            } finally {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("df", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            // Allows each attempt 50000 ms, with Volley's default retry count and backoff.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The tag passed with the request to the app-wide queue.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "sms");
        } catch (Exception e) {
            // Closes the dialog if building or queueing the request throws, since no listener will
            // run then.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            Log.e("VolleyError", e.getMessage());
        }
    }

    public void ValidateOTPAPICall(final String OTP) {
        Map<String, String> params = new HashMap<>();
        // Uses the user code saved from the OTP-send reply, or "" if none was saved.
        params.put("UserCode", UserCode);
        params.put("OTPText", OTP);


        String url = URL + "ValidateOTPForReset";

        try {
            if (pDialog == null) {
                pDialog = new ProgressDialog(ForgetResetPasswordActivity.this);
            }
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setMessage("Verifying OTP...");
            pDialog.show();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    url,
                    new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String RetVal = response.getString("ReturnValue");
                                // The alert line is shown for every reply, so the server's text is
                                // always visible to the user.
                                TextView resetAlertMsg2 = (TextView) findViewById(R.id.resetAlertMsg2);
                                resetAlertMsg2.setVisibility(View.VISIBLE);
                                // Only an exact "Success" moves on to the password step. "Wrong
                                // OTP", "OTP Expired" and any other reply keep the user on the OTP
                                // step with that text shown.
                                if (RetVal.equals("Success")) {

                                    resetAlertMsg2.setText(RetVal);
                                    resetContainer1.setVisibility(View.GONE);
                                    resetContainer2.setVisibility(View.GONE);
                                    resetContainer3.setVisibility(View.VISIBLE);
                                    resetContainer3.startAnimation(tla);
                                    tvAction.startAnimation(fadeout);
                                }
                                else if (RetVal.equals("Wrong OTP")) {
                                    resetAlertMsg2.setText(RetVal);

                                } else if (RetVal.equals("OTP Expired")) {
                                    resetAlertMsg2.setText(RetVal);
                                } else {
                                    resetAlertMsg2.setText(RetVal);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            } finally {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("df", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Tagged with the endpoint name when added to the shared queue.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "ValidateOTPForReset");

        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
        }
    }

    /**
     * Identifies the account by contact number, with the password in the same JSON body.
     */
    public void ResetPassword(final String Password, final String Contact) {
        Map<String, String> params = new HashMap<>();
        params.put("ContactNo", Contact);
        params.put("Password", Password);

        String url = URL + "ResetPassword";
        try {
            if (pDialog == null) {
                pDialog = new ProgressDialog(ForgetResetPasswordActivity.this);
            }
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setMessage("Reset Password...");
            pDialog.show();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    url,
                    new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String RetVal = response.getString("ReturnValue");
                                // Only an exact "Success" opens the completion dialog. Any other
                                // text is shown as a toast and the user stays on the password
                                // step.
                                if (RetVal.equals("Success")) {
                                    alertDailogWithMsg("Great !", "Your Password Reset Successfully. \n Please Login to Continue");
                                } else {
                                    Toast.makeText(getApplicationContext(), RetVal, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // A reply without "ReturnValue" is only printed; the finally block
                                // still closes the progress dialog.
                                e.printStackTrace();
                            } finally {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    }
                    , new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("df", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "ResetPassword");

        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
        }
    }

    /**
     * Shows a success dialog that can be closed only with OK, and skips it if the activity is
     * already finishing so no dialog is attached to a closing window.
     */
    public void alertDailogWithMsg(String title, String errMsg) {
        if (isFinishing()) {
            return;
        }

        // This local variable shadows the progress dialog field, so the field is not touched here.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);

        pDialog.setTitleText(title);
        pDialog.setContentText(errMsg);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setConfirmText("OK");

        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();

                // Before closing the screen, writes an empty "mPin" and sets "ISmPin" to false in
                // the same preferences file that holds the base URL.
                SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mPin", "");
                editor.putBoolean("ISmPin", false);
                editor.apply();

                // Closes this screen only after the user confirms.
                finish();
            }
        });

        pDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses and drops the progress dialog so it is not left attached to the destroyed
        // activity's window.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The first visible container decides the heading. After a successful OTP send, container
        // 2 is visible, so the heading becomes the enter-OTP text as it fades back in.
        if (resetContainer1.getVisibility() == View.VISIBLE) {
            tvAction.startAnimation(fadein);
            tvAction.setText(R.string.forget_password);
        }else if (resetContainer2.getVisibility() == View.VISIBLE) {
            tvAction.startAnimation(fadein);
            tvAction.setText(R.string.enter_otp_code);
        } else if (resetContainer3.getVisibility() == View.VISIBLE) {
            tvAction.startAnimation(fadein);
            tvAction.setText(R.string.enter_new_password);
        }
        // Runs after every fade-out, whichever container is visible, removing the kept slide
        // offsets.
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
