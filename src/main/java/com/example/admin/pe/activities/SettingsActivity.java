/*
 * Offers a change-password dialog and a shortcut to the system's details page for this app.
 * ChangePassword builds the dialog and stores it, with its three input layouts, in fields that the
 * validators, requestFocus and the server response handler read later, so none of those may run
 * before it. Save runs a chain of checks and then ChangePasswordServerCall, which posts the change
 * to a URL built from the "MyPrefs" preferences. On a success reply it clears the PIN flag, and
 * the confirming alert restarts the app at GuestActivity in a new task.
 */
package com.example.admin.pe.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.services.ConnectivityReceiver;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Created anew for each server call; every callback dismisses whichever dialog the field holds
     * when it runs.
     */
    ProgressDialog pDialog;
    /**
     * Replaced on every ChangePassword call; requestFocus and the "incorrect" branch of the
     * response handler look up views on the current instance.
     */
    Dialog PasswordChangeDailog;
    /**
     * Filled in ChangePassword; the three validators set or clear their error text.
     */
    TextInputLayout newPassword_layout, oldPassword_layout, confirmNewPassword_layout;
    /**
     * Request code passed with the app-details intent in AppSettingsClick.
     */
    private static int REQUEST_PERMISSION_CODE = 168;
    /**
     * Preference key in "MyPrefs" that ChangePasswordServerCall sets to false after a successful
     * change.
     */
    public static final String KEY_isPin = "ISmPin";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
    /**
     * Takes the clicked View so it can serve as a layout onClick handler; the view itself is not
     * used, and each call builds a fresh dialog.
     */
    public void ChangePassword(View view){
        PasswordChangeDailog = new Dialog(this, R.style.Theme_Dialog);
        PasswordChangeDailog.setContentView(R.layout.layout_change_password);
        PasswordChangeDailog.setTitle("Change Password");
        // Sizes the dialog's own window.
        PasswordChangeDailog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        PasswordChangeDailog.setCancelable(true);
        PasswordChangeDailog.setCanceledOnTouchOutside(true);
        // Returning false leaves the key event unconsumed, so the dialog's own Back handling still
        // sees it after the explicit dismiss.
        PasswordChangeDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PasswordChangeDailog.dismiss(); // dismiss the dialog
                }
                return false;
            }
        });
        Button btnSave = (Button) PasswordChangeDailog.findViewById(R.id.btnSave);
        Button btnCancel = (Button) PasswordChangeDailog.findViewById(R.id.btnCancel);
        final EditText oldPassword = (EditText) PasswordChangeDailog.findViewById(R.id.oldP);
        final EditText NewPassword = (EditText) PasswordChangeDailog.findViewById(R.id.newP);
        final EditText ConfirmNewPassword = (EditText) PasswordChangeDailog.findViewById(R.id.confirmP);
        oldPassword_layout = PasswordChangeDailog.findViewById(R.id.layout_oldP);
        newPassword_layout = PasswordChangeDailog.findViewById(R.id.layout_newP);
        confirmNewPassword_layout = PasswordChangeDailog.findViewById(R.id.layout_confirmP);
        // Looks up the platform title divider by resource name; if it is not found, the call on
        // the null view throws, and the catch skips the rest of the block, including the colored
        // title.
        try {
            int dividerID = PasswordChangeDailog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = PasswordChangeDailog.findViewById(dividerID);
            divider.setBackground(new ColorDrawable(Color.argb(100, 0, 0, 0)));
            divider.setBackgroundColor(Color.parseColor("#E77411"));
            int textViewId = PasswordChangeDailog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView title = (TextView) PasswordChangeDailog.findViewById(textViewId);
            // The two-argument Html.fromHtml exists only from API 24 (N); older releases need the
            // one-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                PasswordChangeDailog.setTitle(Html.fromHtml("<font color='#E77411'>Change Password</font>"));
            } else {
                PasswordChangeDailog.setTitle(Html.fromHtml("<font color='#E77411'>Change Password</font>", Html.FROM_HTML_MODE_LEGACY));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Checks stop at the first failure, in this order: network, old password present, new
        // password 6 to 15 characters after trimming, a letter, a digit, confirm length, equality.
        // For example "abcdef" passes the length check but fails the digit check, and "12345678"
        // fails the letter check.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!ConnectivityReceiver.isConnected()) {
                    Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!isValidateOldPassword(oldPassword)){
                    return;
                }
                if (!isValidateNewPassword(NewPassword)) {
                    return;
                }
                // The letter and digit patterns test the untrimmed text; the leading and trailing
                // ".*" let the character appear anywhere.
                if (!NewPassword.getText().toString().matches(".*[A-Za-z].*")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_letters), Toast.LENGTH_SHORT).show();
                    requestFocus(NewPassword);
                    return;
                }
                if (!NewPassword.getText().toString().matches(".*[0-9].*")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_digit), Toast.LENGTH_SHORT).show();
                    requestFocus(NewPassword);
                    return;
                }
                if (!isValidateConfirmNewPassword(ConfirmNewPassword)) {
                    return;
                }

                // Equality compares the untrimmed texts, so "abc123 " and "abc123" are rejected as
                // not matching although both pass the trimmed length checks.
                if (!NewPassword.getText().toString().equals(ConfirmNewPassword.getText().toString())) {
                    ConfirmNewPassword.requestFocus();
                    Toast.makeText(getApplicationContext(), "Password Not Match", Toast.LENGTH_SHORT).show();
                } else {
                    // The confirm text is sent, trimmed as the length checks and the login read it; it
                    // equals the new password at this point.
                    ChangePasswordServerCall(oldPassword.getText().toString(),ConfirmNewPassword.getText().toString().trim());
                }

            }
        });
        // Hides the keyboard using the new-password field's window token once the dialog is
        // dismissed.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PasswordChangeDailog.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(NewPassword.getWindowToken(), 0);
            }
        });

        PasswordChangeDailog.show();
    }
    /**
     * Reads the base URL and user code from "MyPrefs"; a missing URL gives "NAChangeUserPassword".
     * With a non-null JSON body, Volley's JsonObjectRequest sends a POST carrying UserCode,
     * OldPassword and NewPassword. A progress dialog stays up until one of the callbacks or the
     * catch below dismisses it.
     */
    public void ChangePasswordServerCall(String oldPassword,String newPassword) {
        SharedPreferences myPrefs;
        myPrefs = getApplicationContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String ApiUrl = myPrefs.getString("URL", "NA") + "ChangeUserPassword";
        String UserCode = myPrefs.getString("UserCode", "NA");
        pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserCode", UserCode);
        params.put("OldPassword", oldPassword);
        params.put("NewPassword", newPassword);

        try {
            JsonObjectRequest jsonRequest = new JsonObjectRequest(ApiUrl,
                    new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject arg0) {
                            try {
                                // The reply is matched on ReturnValue by case-insensitive
                                // substring, with "incorrect" tested first. For example "Old
                                // Password is Incorrect" clears and focuses the old-password
                                // field; any text with neither phrase is only shown as a toast.
                                String responseString = arg0.getString("ReturnValue");
                                if(responseString.toLowerCase().contains("incorrect")) {
                                    // Looks up the field on the dialog currently stored in the
                                    // field, which is the one the user submitted from unless
                                    // ChangePassword ran again.
                                    EditText oldPassword = (EditText) PasswordChangeDailog.findViewById(R.id.oldP);
                                    oldPassword.setText("");
                                    oldPassword.requestFocus();
                                    Toast.makeText(getApplicationContext(), responseString, Toast.LENGTH_SHORT).show();
                                    // The early return still passes through the finally block, so
                                    // the progress dialog is dismissed on this path too.
                                    return;
                                }
                                else if (responseString.toLowerCase().contains("changed successfully")) {
                                    // The PIN flag is written synchronously before the alert
                                    // appears, so it is stored before the user can move on to
                                    // GuestActivity.
                                    SharedPreferences.Editor myPrefEditor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                                    myPrefEditor.putBoolean(KEY_isPin, false);
                                    myPrefEditor.commit();
                                    alertDailogWithMsg("Password Changed", "Your password has been changed successfully.\n Please login to continue.");
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), responseString, Toast.LENGTH_SHORT).show();
                                }
                                if (isFinishing()) {
                                    return;
                                }
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }

                            } catch (JSONException e) {
                                // Reached when the reply has no ReturnValue string, as getString
                                // then throws JSONException.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                if (isFinishing()) {
                                    return;
                                }
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                            finally {
                                // Runs on every path out of onResponse. The isFinishing guard
                                // avoids touching dialogs while the activity is being torn down.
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
                    // Volley calls this for network failures, timeouts and error statuses; with
                    // zero retries, the first failure lands here.
                    VolleyLog.d("1", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                    if (isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            //Set a timeout policy for SocketTimeout & ConnectionTimeout Exceptions.
            int socketTimeout = 50000; //50 seconds
            // One attempt of up to 50 seconds and no resend: a change the server made but answered
            // late would be resent and refused, as the old password no longer matches.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            jsonRequest.setRetryPolicy(policy);
            // The request is tagged "ChangePassword" when added to the shared queue.
            AppController.getInstance().addToRequestQueue(jsonRequest, "ChangePassword");

        } catch (Exception ex) {
            // Catches anything thrown while building or queueing the request, then closes the
            // progress dialog that was already shown.
            Log.e("VolleyError", ex.getMessage());
            if (isFinishing()) {
                return;
            }
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }
    public void alertDailogWithMsg(String title, String msg) {
        // Showing a dialog on a finishing activity's window fails, so the alert is skipped then.
        if (isFinishing()) {
            return;
        }
        // Not cancelable by Back or an outside touch; only OK closes it, and OK starts
        // GuestActivity before the dismiss animation.
        SweetAlertDialog popDialog = new SweetAlertDialog(this);
        popDialog.setTitleText(title).setContentText(msg)
                .setConfirmText("OK").setCancelable(false);
        popDialog.setCanceledOnTouchOutside(false);
        popDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                GoTOBegin();
                sDialog.dismissWithAnimation();
            }
        });
        popDialog.show();
    }
    public void GoTOBegin() {
        Intent intent = new Intent(this, GuestActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from GuestActivity
        // cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     * Only checks that the trimmed text is non-empty; clearing the error state removes a message
     * left by an earlier attempt.
     */
    private boolean isValidateOldPassword(EditText passwordInput) {
        if (passwordInput.getText().toString().trim().isEmpty()) {
            oldPassword_layout.setError("Enter Old Password");
            requestFocus(passwordInput);
            return false;
        } else {
            oldPassword_layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Trimmed length must be 6 to 15 inclusive. For example "abc12" (5) gets
     * err_msg_password_valid, and 16 characters get err_msg_password_valid_long.
     */
    private boolean isValidateNewPassword(EditText passwordInput) {
        String ed_N = passwordInput.getText().toString().trim();
        if (ed_N.isEmpty()) {
            newPassword_layout.setError("Enter New Password");
            requestFocus(passwordInput);
            return false;
        } else if (ed_N.length() < 6) {
            newPassword_layout.setError(getString(R.string.err_msg_password_valid));
            requestFocus(passwordInput);
            return false;
        } else if (ed_N.length() > 15) {
            newPassword_layout.setError(getString(R.string.err_msg_password_valid_long));
            requestFocus(passwordInput);
            return false;
        } else {
            newPassword_layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Applies the same 6 to 15 rule to the confirm field; the caller checks that it matches the
     * new password separately.
     */
    private boolean isValidateConfirmNewPassword(EditText passwordInput) {
        String ed_C = passwordInput.getText().toString().trim();
        if (ed_C.isEmpty()) {
            confirmNewPassword_layout.setError("Enter Confirm Password");
            requestFocus(passwordInput);
            return false;
        } else if (ed_C.length() < 6) {
            confirmNewPassword_layout.setError(getString(R.string.err_msg_password_valid));
            requestFocus(passwordInput);
            return false;
        } else if (ed_C.length() > 15) {
            confirmNewPassword_layout.setError(getString(R.string.err_msg_password_valid_long));
            requestFocus(passwordInput);
            return false;
        } else {
            confirmNewPassword_layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Uses PasswordChangeDailog, so it is only valid after ChangePassword has built the dialog.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // Forces the keyboard up only when focus was actually taken, on the dialog that holds
            // the fields.
            PasswordChangeDailog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Opens the system settings page for this package, where the user can change the app's
     * permissions.
     */
    public void AppSettingsClick(View v){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" +getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, REQUEST_PERMISSION_CODE);
    }


}
