/*
 * Runs a student sign-up screen: the form is checked locally, the phone number is confirmed with a
 * one-time code, and only then is the account created on the server. SignUpClicked validates the
 * fields, copies ContactNo and EmailID, and opens the code dialog, which asks the server for an
 * SMS through GenerateOTPAPICall. ValidateOTPAPICall checks the typed code and, on success, calls
 * StudentWalkInSignUp, which creates the account and fires a welcome-email request. Each endpoint
 * is the base URL from the MyPrefs preferences plus a fixed name, sent as a JSON body through the
 * app's Volley queue. One ProgressDialog in pDialog is shared by all three steps and closed in
 * onDestroy, and IsSignUpDone sets both the result dialog's style and whether its OK button opens
 * login.
 */
package com.example.admin.pe.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSignUpActivity extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the base URL and the PlayerID sent as
     * DeviceID.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Set true only after the server reports the account created. alertDailogWithMsg reads it to
     * choose a success or error dialog and to decide whether OK goes to login, so it must be set
     * before that call.
     */
    Boolean IsSignUpDone = false;
    /**
     * URL is the base prefix that each endpoint name is appended to, e.g. base + "SignUp".
     * ContactNo and EmailID are copied from the form when Sign up passes validation, so the SMS
     * and the code check use those values even if the fields change later. Gender starts as "M" to
     * match the choice highlighted in onCreate.
     */
    String tag_json_obj = "", URL = "", UserCode = "", ContactNo = "", EmailID = "", Gender = "M";
    /**
     * Single progress dialog, created lazily and reused by the SMS, code-check and sign-up
     * requests. The callbacks that end each request dismiss it unless the activity is finishing.
     */
    ProgressDialog pDialog;
    private TextInputLayout inputLayoutName, inputLayoutEmail, inputLayoutPassword, inputLayoutContact;
    private EditText inputName, inputEmail, inputPassword, inputContact;
    Button mbtnSignup;
    /**
     * Code-entry dialog built by OTPVerificationView. The SMS and code-check callbacks look up its
     * views, so it must exist before their replies arrive.
     */
    AlertDialog otpDailog;
    /**
     * Separator searched for by getVerificationCode. The code is read starting two characters
     * after it.
     */
    public static final String OTP_DELIMITER = ":";
    /**
     * Number of resends remaining. It is reset to 3 each time the code dialog opens and lowered by
     * ResendOTP.
     */
    int otpAttempLeft;
    private ImageView maleSelect, femaleSelect;
    private LinearLayout maleLayout, othersLayout, femaleLayout;
    private TextView tvTermsPrivacy;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply for the SMS
     * permission.
     */
    private static final int EXTERNAL_SMS_PERMISSION_CONSTANT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_sign_up);
        // If the URL key is missing, the base becomes "NA", and every endpoint string is built on
        // that prefix.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        URL = sharedPreferences.getString("URL", "NA");
        //EditText
        inputName = findViewById(R.id.input_signup_name);
        inputContact = findViewById(R.id.input_signup_contact);
        inputEmail = findViewById(R.id.input_signup_email);
        inputPassword = findViewById(R.id.input_signup_password);
        // Layouts
        inputLayoutName = findViewById(R.id.input_layout_signup_name);
        inputLayoutContact = findViewById(R.id.input_layout_signup_contact);
        inputLayoutEmail = findViewById(R.id.input_layout_signup_email);
        inputLayoutPassword = findViewById(R.id.input_layout_signup_password);
        maleSelect = findViewById(R.id.maleSelect);
        femaleSelect = findViewById(R.id.femaleSelect);
        femaleLayout = findViewById(R.id.femaleLayout);
        maleLayout = findViewById(R.id.maleLayout);
        othersLayout = findViewById(R.id.othersLayout);

        //Setting text tatcher
        inputName.addTextChangedListener(new MyTextWatcher(inputName));
        inputContact.addTextChangedListener(new MyTextWatcher(inputContact));
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
        inputPassword.addTextChangedListener(new MyTextWatcher(inputPassword));
        //Buuton
        mbtnSignup = findViewById(R.id.btn_signup);
        //TextView
        tvTermsPrivacy = findViewById(R.id.tvTermsPrivacy);
        //Set Spannable
        setCustomText(tvTermsPrivacy);
        //Change Appearance
        ChangeGenderApperence("#E77411", maleLayout);
        // Together with the calls around it, this paints the initial selection: male in the accent
        // colour and the other two in grey, matching Gender's default "M".
        ChangeGenderApperence("#696969", femaleLayout);
        ChangeGenderApperence("#696969", othersLayout);


    }

    /**
     * Builds one line with two tappable phrases, each opening WebViewActivity with TITLE and URL
     * extras. Each span's range comes from the builder's length right after its phrase is
     * appended. The prefix is 38 characters, so Terms & Conditions covers [38, 56). After " and"
     * the length is 60, so " Privacy Policy" covers [60, 75), including its leading space.
     */
    private void setCustomText(TextView tvTermsPrivacy) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("By Clicking Sign up, you agree to the ");

        ssb.append("Terms & Conditions");

        ClickableSpan ClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AccountSignUpActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "Terms & Conditions");
                intent.putExtra("URL", "http://www.campusabroad.example/Index/TermsandConditions");
                startActivity(intent);
            }
        };
        ssb.setSpan(
                ClickableSpan,   // Span to add
                ssb.length() - "Terms & Conditions".length(),    // Start of the span (inclusive)
                ssb.length(),         // End of the span (exclusive)
                0);
        ssb.append(" and");
        ssb.append(" Privacy Policy");
        ClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AccountSignUpActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "Privacy Policy");
                intent.putExtra("URL", "http://www.campusabroad.example/index/privacypolicy");
                startActivity(intent);
            }
        };
        ssb.setSpan(
                ClickableSpan,   // Span to add
                ssb.length() - " Privacy Policy".length(),    // Start of the span (inclusive)
                ssb.length(),         // End of the span (exclusive)
                0);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans, so
        // neither phrase would react.
        tvTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsPrivacy.setText(ssb, TextView.BufferType.SPANNABLE);

    }

    /**
     * Acts only on request code 100 when the permission was not granted. An empty grantResults, as
     * from a cancelled request, also counts as a denial. If the system says a rationale should be
     * shown, a dialog explains why and offers Grant, which asks again with the same code.
     * Otherwise nothing is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_SMS_PERMISSION_CONSTANT) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(AccountSignUpActivity.this, Manifest.permission.RECEIVE_SMS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountSignUpActivity.this);
                    builder.setTitle("Permission");
                    builder.setMessage("Campus Abroad requires SMS Read Permission to AutoComplete OTP VERIFICATION");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(AccountSignUpActivity.this, new String[]{Manifest.permission.RECEIVE_SMS},
                                    EXTERNAL_SMS_PERMISSION_CONSTANT);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                }
            }
        }
    }

    /**
     * Records the tapped choice as "M", "F" or "O" for the sign-up request. It then recolours the
     * three layouts so only the chosen one has the accent colour. A view with any other id changes
     * nothing.
     */
    public void GenderSelect(View view) {
        switch (view.getId()) {
            case R.id.maleSelect: {
                Gender = "M";
                ChangeGenderApperence("#E77411", maleLayout);
                ChangeGenderApperence("#696969", femaleLayout);
                ChangeGenderApperence("#696969", othersLayout);
                break;
            }

            case R.id.femaleSelect: {
                Gender = "F";
                ChangeGenderApperence("#E77411", femaleLayout);
                ChangeGenderApperence("#696969", maleLayout);
                ChangeGenderApperence("#696969", othersLayout);
                break;
            }

            case R.id.othersSelect: {
                Gender = "O";
                ChangeGenderApperence("#E77411", othersLayout);
                ChangeGenderApperence("#696969", femaleLayout);
                ChangeGenderApperence("#696969", maleLayout);
                break;
            }

        }
    }

    /**
     * Gives the view a background of five layers in one colour. Insets are in pixels. Every layer
     * lies inside layer 0, which spans the full height and stops 2 px short of the right edge. The
     * visible result is a solid fill with a 2 px strip left undrawn on the right. Color.parseColor
     * throws on a malformed string; the callers here pass fixed hex values.
     */
    public void ChangeGenderApperence(String color, View view) {

        int parsedColor = Color.parseColor(color);
        // each layer needs its own drawable, since every layer gets its own bounds
        Drawable[] layers = new Drawable[5];
        layers[0] = new ColorDrawable(parsedColor);
        layers[1] = new ColorDrawable(parsedColor);
        layers[2] = new ColorDrawable(parsedColor);
        layers[3] = new ColorDrawable(parsedColor);
        layers[4] = new ColorDrawable(parsedColor);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, 0, 0, 2, 0); // *left, top, right and bottom
        layerDrawable.setLayerInset(1, 2, 0, 2, 2);
        layerDrawable.setLayerInset(2, 2, 2, 2, 0);
        layerDrawable.setLayerInset(3, 2, 2, 2, 0);
        layerDrawable.setLayerInset(4, 2, 2, 2, 2);

        view.setBackground(layerDrawable);
    }

    /**
     * Creates the account from the current name, email and password fields, the stored ContactNo
     * and the chosen Gender, with role "S" and device type "Android". In this class it is called
     * only after the code check succeeds, with pDialog already showing "Signing up...".
     * ReturnValue is matched case-insensitively: text containing "created" completes sign-up,
     * "already" reports a duplicate, and any other text is shown in a toast with the button
     * re-enabled.
     */
    public void StudentWalkInSignUp() {
        tag_json_obj = "SignUp";
        String urlstring = URL + "SignUp";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("FullName", inputName.getText().toString().trim());
        params.put("ContactNo", ContactNo);
        params.put("EmailId", inputEmail.getText().toString().trim());
        params.put("Password", inputPassword.getText().toString().trim());
        params.put("Gender", Gender);
        params.put("UserRole", "S");
        params.put("DeviceType", "Android");
        // PlayerID comes from the same preferences file. When it is absent, the fixed default is
        // sent as DeviceID.
        String playerId = sharedPreferences.getString("PlayerID", "123456");
        //DeviceId
        params.put("DeviceID", playerId);
        try {
            // Given a body and no method, JsonObjectRequest sends a POST with params serialised as
            // a JSON object.
            JsonObjectRequest req = new JsonObjectRequest(urlstring, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String ReturnValue = response.getString("ReturnValue");

                                if (ReturnValue.toLowerCase().contains("created")) {
                                    // Splits on a colon with any spaces around it and keeps the
                                    // second part. For example, "Created : 42" splits into
                                    // ["Created", "42"], giving UserCode "42".
                                    String[] ReturnString = ReturnValue.split("\\s*:\\s*");
                                    UserCode = ReturnString[1].trim();
                                    inputPassword.setText("");
                                    inputLayoutPassword.setErrorEnabled(false);
                                    // The email is read before the fields are cleared below,
                                    // because the welcome-email request needs it.
                                    String email = inputEmail.getText().toString().trim();
                                    inputLayoutEmail.setErrorEnabled(false);
                                    inputEmail.setText("");
                                    inputName.setText("");
                                    inputLayoutName.setErrorEnabled(false);
                                    inputContact.setText("");
                                    inputLayoutContact.setErrorEnabled(false);
                                    // Set before alertDailogWithMsg so the dialog appears as a
                                    // success and its OK button opens login.
                                    IsSignUpDone = true;
                                    // Making the fields unfocusable and disabling the button stops
                                    // a created account from being submitted again from this
                                    // screen.
                                    inputPassword.setFocusable(false);
                                    inputContact.setFocusable(false);
                                    inputName.setFocusable(false);
                                    inputEmail.setFocusable(false);
                                    hideSoftKeyboard(AccountSignUpActivity.this, mbtnSignup);
                                    mbtnSignup.setEnabled(false);
                                    sendEmailApi(email);
                                    String Title = "Superb !";
                                    String Message = "You've successfully registered.\nPlease Login to Continue.";
                                    alertDailogWithMsg(Title, Message);
                                } else if (ReturnValue.toLowerCase().contains("already")) {
                                    mbtnSignup.setEnabled(true);
                                    IsSignUpDone = false;
                                    String Title = "Oops !";
                                    String Message = "User Already Exist. Please check your Contact No/EmailID";
                                    alertDailogWithMsg(Title, Message);
                                } else {
                                    mbtnSignup.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), ReturnValue, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                mbtnSignup.setEnabled(true);
                                IsSignUpDone = false;
                                e.printStackTrace();
                                String Title = "Error: ";
                                String Message = e.getMessage();
                                alertDailogWithMsg(Title, Message);
                            } finally {
                                // Runs after every branch, including a parse failure. Returning
                                // from finally skips the dismiss while the activity is finishing.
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
                    // A failed or timed-out sign-up leaves IsSignUpDone unchanged and re-enables
                    // Sign up. Pressing it again restarts the whole code flow with a new SMS.
                    VolleyLog.d("1", "Error: " + error.getMessage());
                    mbtnSignup.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();

                    if (isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            // Adding request to request queue. Not resent on a timeout: a sign-up the server
            // already made would be answered as a user that already exists.
            req.setRetryPolicy(new DefaultRetryPolicy(50000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req, tag_json_obj);
        } catch (Exception e) {
            // An exception while building or queuing the request is only logged, and the progress
            // dialog is closed.
            Log.e("VolleyError", e.getMessage());
            if (isFinishing()) {
                return;
            }
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Asks the server to send a welcome message to the given address. Both listeners are empty, so
     * neither success nor failure reaches the user. The request is tagged with tag_json_obj, which
     * is "SignUp" when called from the sign-up reply. Unlike the sign-up call, it keeps Volley's
     * default retry count.
     */
    private void sendEmailApi(String Email) {
        String urlstring = URL + "SendWelcomeEmailAPI";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("emailID", Email);
        try {
            JsonObjectRequest req = new JsonObjectRequest(urlstring, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            req.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req, tag_json_obj);
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
        }

    }

    /**
     * Closes the on-screen keyboard for the window the given view is attached to. The view only
     * supplies the window token.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Shows a result dialog whose success or error style comes from IsSignUpDone, not from the
     * title or message. Back and outside taps cannot close it, so OK is the only way out. Nothing
     * is shown once the activity is finishing; this is checked both before building and just
     * before show.
     */
    public void alertDailogWithMsg(String Title, String Message) {
        if (isFinishing()) {
            return;
        }
        int MessageType = IsSignUpDone ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE;
        // This local variable shadows the pDialog field, so the shared progress dialog is not
        // touched.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, MessageType);

        pDialog.setTitleText(Title);
        pDialog.setContentText(Message);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setConfirmText("OK");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Opens login without finishing this activity, so it stays on the back stack.
                if (IsSignUpDone) {
                    GotoLogin();
                }
                sDialog.dismissWithAnimation();

            }
        });

        if (isFinishing()) {
            return;
        }
        pDialog.show();

    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast. The validators
     * also mark the field and move focus to it. Length over 15 and the letter and digit rules are
     * checked here, because validatePassword accepts passwords longer than 15 characters. With no
     * connection, nothing is validated or sent.
     */
    public void SignUpClicked(View view) {
        String password = inputPassword.getText().toString();

        // check if you are connected or not
        if (ConnectivityReceiver.isConnected()) {
            if (!validateName()) {
                Toast.makeText(getApplicationContext(), getString(R.string.err_msg_valid_name), Toast.LENGTH_SHORT).show();
                return;
            } else if (!validateContact()) {
                Toast.makeText(getApplicationContext(), getString(R.string.err_msg_contact1), Toast.LENGTH_SHORT).show();
                return;
            } else if (!validateEmail()) {
                Toast.makeText(getApplicationContext(), getString(R.string.err_msg_email), Toast.LENGTH_SHORT).show();
                return;
            } else if (!validatePassword()) {
                Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_valid), Toast.LENGTH_SHORT).show();
                return;
            } else if (inputPassword.getText().toString().length() > 15) {
                Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_valid_long), Toast.LENGTH_SHORT).show();
                requestFocus(inputPassword);
                return;
            } else if (!inputPassword.getText().toString().matches((".*[A-Za-z].*"))) {

                Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_letters), Toast.LENGTH_SHORT).show();
                requestFocus(inputPassword);

                return;

            } else if (!inputPassword.getText().toString().matches((".*[0-9].*"))) {

                Toast.makeText(getApplicationContext(), getString(R.string.err_msg_password_digit), Toast.LENGTH_SHORT).show();
                requestFocus(inputPassword);

                return;
            }

            ContactNo = inputContact.getText().toString().trim();
            EmailID = inputEmail.getText().toString().trim();
            // Disabled while the OTP flow runs. It is re-enabled on a duplicate user, an SMS
            // failure, a failed sign-up, or a change of number.
            mbtnSignup.setEnabled(false);
            OTPVerificationView();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Resets the resend count, starts the first SMS request, and opens a dialog that an outside
     * tap cannot close; back asks for confirmation instead. The SMS request is queued before
     * otpDailog is assigned. This depends on the reply arriving on the main thread after this
     * method returns, as Volley's default delivery does.
     */
    private void OTPVerificationView() {

        otpAttempLeft = 3;
        GenerateOTPAPICall();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Mobile Verification");

        builder.setView(R.layout.layout_otp_verification);
        otpDailog = builder.create();
        otpDailog.setCancelable(false);
        otpDailog.setCanceledOnTouchOutside(false);
        otpDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the back press, so the code dialog stays open while the
                // exit confirmation is shown.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    alertDailogWithMsgWithTitle("Are you sure you want to exit ?");
                    return true;
                } else {
                    return false; // pass on to be processed as normal
                }
            }
        });

        // display dialog
        otpDailog.show();
        // These views can only be found after show(), which builds the dialog's content from the
        // layout.
        TextView contactInfo_tv = otpDailog.findViewById(R.id.contactInfo);
        TextView changeNumberView = otpDailog.findViewById(R.id.changeno);
        contactInfo_tv.setText(ContactNo);
        Button verifyotpbtn = otpDailog.findViewById(R.id.btn_verify_otp);
        TextView OtpAlert = otpDailog.findViewById(R.id.otpAlertMsg);
        OtpAlert.setVisibility(View.GONE);

        EditText otpinput = otpDailog.findViewById(R.id.inputOtp);
        verifyotpbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any six characters are accepted here; the server decides whether they match the
                // code it sent.
                if (otpinput.getText().toString().equals("") || otpinput.getText().toString().length() != 6) {
                    Toast.makeText(AccountSignUpActivity.this, "Please enter 6 digit OTP number", Toast.LENGTH_LONG).show();
                } else {
                    ValidateOTPAPICall(otpinput.getText().toString());

                }
            }

        });

        changeNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the number re-enables Sign up, because submitting again is the only way
                // the edited number is read.
                mbtnSignup.setEnabled(true);
                otpDailog.dismiss();
                inputContact.requestFocus();
            }
        });

    }

    /**
     * Warning shown when back is pressed on the code dialog. "No, Continue" closes only this
     * warning and leaves the code dialog open.
     */
    public void alertDailogWithMsgWithTitle(String sTitle) {
        if (isFinishing()) {
            return;
        }

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);

        pDialog.setTitleText(sTitle);
        pDialog.setContentText("You are not a registered user yet.");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setConfirmText("Yes");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Confirming leaves sign-up entirely. The activity finishes with the OTP dialog
                // still pending; onDestroy closes it.
                finish();
                sDialog.dismissWithAnimation();

            }
        });
        pDialog.setCancelText("No, Continue");
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();

            }
        });


        pDialog.show();

    }


    /**
     * Takes the six characters starting two positions after the first OTP_DELIMITER, which assumes
     * one space after it. In "Your OTP is: 123456" the ':' is at index 11, so the code is
     * substring(13, 19) = "123456". Returns null when there is no delimiter, and substring throws
     * if fewer than six characters follow the start.
     */
    private String getVerificationCode(String message) {
        String code = null;
        int index = message.indexOf(OTP_DELIMITER);

        if (index != -1) {
            int start = index + 2;
            int length = 6;
            code = message.substring(start, start + length);
            return code;
        }

        return code;
    }

    /**
     * Shows the shared progress dialog and asks the server to text a code to ContactNo, also
     * sending EmailID. The reply writes its status into the code dialog's alert line, so otpDailog
     * must already be set. Exactly "Email ID/Contact No. Already Exist" closes the code dialog and
     * reports a duplicate. Text containing "Message submitted successfully" only updates the alert
     * line. Any other reply re-enables Sign up and shows the server text in a toast.
     */
    public void GenerateOTPAPICall() {
        {
            // Created once and reused, so later calls only change its message.
            if (pDialog == null) {
                pDialog = new ProgressDialog(this);
            }
            pDialog.setMessage("Loading...");
            pDialog.setCanceledOnTouchOutside(false);


            pDialog.show();

        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ContactNo", ContactNo);
        params.put("EmailID", EmailID);
        String urlstring = URL + "SendSMS";
        try {
            JsonObjectRequest req = new JsonObjectRequest(urlstring, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                TextView OtpAlert = otpDailog.findViewById(R.id.otpAlertMsg);
                                OtpAlert.setVisibility(View.VISIBLE);
                                String returnValue = response.getString("ReturnValue");
                                if (returnValue.contains("Message submitted successfully")) {
                                    OtpAlert.setText("SMS request is initiated! You will be receiving it shortly.");
                                } else if (returnValue.equals("Email ID/Contact No. Already Exist")) {
                                    mbtnSignup.setEnabled(true);
                                    IsSignUpDone = false;
                                    String Title = "Oops !";
                                    String Message = "User Already Exist. Please check your Contact No/EmailID";
                                    alertDailogWithMsg(Title, Message);
                                    // Closing the code dialog returns the user to the form to
                                    // change the number or email.
                                    otpDailog.dismiss();
                                    inputContact.requestFocus();
                                } else {
                                    mbtnSignup.setEnabled(true);
                                    OtpAlert.setText("There is some problem in sending SMS. Please Try later.");
                                    Toast.makeText(getApplicationContext(), returnValue, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                            } finally {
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

                    // On a network failure the code dialog stays open, so Resend OTP can send a
                    // new request.
                    VolleyLog.d("df", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();

                    if (isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });

            // 50,000 ms timeout with Volley's default retry count and backoff multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req, "sms");
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
        }
    }

    /**
     * Sends the typed code with the stored ContactNo and acts on the exact ReturnValue. "Success"
     * closes the code dialog, relabels the progress dialog as "Signing up..." and starts account
     * creation; that request then closes pDialog. "Wrong OTP", "OTP Expired" and any other text go
     * to the alert line and the progress dialog is closed, so the user can retype the code or
     * resend it.
     */
    public void ValidateOTPAPICall(String otpCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ContactNo", ContactNo);
        params.put("OTPText", otpCode);
        String urlstring = URL + "ValidatePhone";
        try {
            if (pDialog == null) {
                pDialog = new ProgressDialog(this);
            }
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setMessage("Verifying OTP...");
            pDialog.show();
            JsonObjectRequest req = new JsonObjectRequest(urlstring, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                String returnValue = response.getString("ReturnValue");
                                TextView OtpAlert = otpDailog.findViewById(R.id.otpAlertMsg);
                                OtpAlert.setVisibility(View.VISIBLE);
                                if (returnValue.equals("Success")) {

                                    OtpAlert.setText(returnValue);
                                    otpDailog.dismiss();
                                    // Calling show() again on the dialog that is still showing
                                    // keeps it up, now with the new message, for the sign-up
                                    // request.
                                    pDialog.setCanceledOnTouchOutside(false);
                                    pDialog.setMessage("Signing up...");
                                    pDialog.show();
                                    StudentWalkInSignUp();
                                } else if (returnValue.equals("Wrong OTP")) {
                                    OtpAlert.setText(returnValue);

                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }


                                } else if (returnValue.equals("OTP Expired")) {
                                    OtpAlert.setText(returnValue);

                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }


                                } else {
                                    OtpAlert.setText(returnValue);

                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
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

                    VolleyLog.d("df", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();

                    if (isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            req.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req, "ValidateOTP");
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
            if (isFinishing()) {
                return;
            }
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Requests another SMS while resends remain. Starting from 3, the first tap shows "2 Attempt
     * is Left", the third shows 0, and later taps only show the limit message. Reopening the code
     * dialog resets the count. It expects otpDailog to have been created.
     */
    public void ResendOTP(View view) {
        TextView OtpAlert = otpDailog.findViewById(R.id.otpAlertMsg);
        OtpAlert.setVisibility(View.VISIBLE);

        if (otpAttempLeft != 0) {
            otpAttempLeft -= 1;
            OtpAlert.setText(otpAttempLeft + " Attempt is Left");
            GenerateOTPAPICall();

        } else {
            OtpAlert.setText("You can Resend OTP only 3 times");

        }
    }

    /**
     * Starts loginActivity with NewRegister set to true. No intent flags are set and this activity
     * is not finished.
     */
    public void GotoLogin() {
        Intent signupIntent = new Intent(AccountSignUpActivity.this, loginActivity.class);

        signupIntent.putExtra("NewRegister", true);
        startActivity(signupIntent);
    }

    /**
     * Re-validates the one field it was built for after each edit, so errors appear and clear
     * while typing. A failing check also moves focus to that field. Views with other ids are
     * ignored.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_signup_name:
                    validateName();
                    break;
                case R.id.input_signup_contact:
                    validateContact();
                    break;
                case R.id.input_signup_email:
                    validateEmail();
                    break;
                case R.id.input_signup_password:
                    validatePassword();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accepts only ASCII letters and spaces. An empty name fails the pattern first and gets
     * err_msg_valid_name. The second branch catches names made only of spaces, e.g. "   ", which
     * the pattern allows but trim() leaves empty.
     */
    private boolean validateName() {

        {
            if (Pattern.compile("^[a-zA-Z ]+$").matcher(inputName.getText().toString()).matches() == false) {
                inputLayoutName.setErrorEnabled(true);
                inputLayoutName.setError(getString(R.string.err_msg_valid_name));
                requestFocus(inputName);
                return false;
            } else if (inputName.getText().toString().trim().isEmpty()) {
                inputLayoutName.setErrorEnabled(true);
                inputLayoutName.setError(getString(R.string.err_msg_name));
                requestFocus(inputName);
                return false;
            } else {
                inputLayoutName.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Passes when the trimmed text is non-empty and the raw text is exactly 10 characters long.
     * Only the length is checked here, not which characters are used.
     */
    private boolean validateContact() {
        if (!inputContact.getText().toString().trim().isEmpty()
                && inputContact.length() == 10) {
            inputLayoutContact.setErrorEnabled(false);

        } else {
            inputLayoutContact.setError(getString(R.string.err_msg_contact1));
            requestFocus(inputContact);
            return false;
        }
        return true;
    }

    /**
     * Applies the same letter-then-digit rules as SignUpClicked and shows the matching error on
     * the password layout. "abcdef" gets the digit error, and "123456" gets the letter error.
     */
    public boolean validatePasswordString(String password) {
        boolean IsAlphabetPresent = password.matches(".*[a-zA-Z].*");
        if (IsAlphabetPresent == false) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password_letters));
            requestFocus(inputPassword);
            return false;

        } else {

            boolean IsDigit = password.matches(".*[0-9].*");
            if (IsDigit == false) {
                inputLayoutPassword.setError(getString(R.string.err_msg_password_digit));
                requestFocus(inputPassword);
                return false;
            }
        }

        return true;
    }

    /**
     * Trims before checking, so leading or trailing spaces do not fail the pattern.
     */
    private boolean validateEmail() {
        String email = inputEmail.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            inputLayoutEmail.setError(getString(R.string.err_msg_email));
            requestFocus(inputEmail);
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Fails on a blank password or one shorter than 6, and picks the message by length. 2 to 5
     * characters get err_msg_password_valid. 0 or 1 characters, or a password of 6 or more spaces,
     * get err_msg_password. Over 15 characters shows err_msg_password_valid_long but still returns
     * true, so SignUpClicked enforces that limit itself.
     */
    private boolean validatePassword() {
        if (inputPassword.getText().toString().trim().isEmpty() || inputPassword.getText().toString().length() < 6) {

            if (inputPassword.getText().toString().length() < 6 && inputPassword.getText().toString().length() > 1) {
                inputLayoutPassword.setError(getString(R.string.err_msg_password_valid));

            } else {
                inputLayoutPassword.setError(getString(R.string.err_msg_password));

            }
            requestFocus(inputPassword);
            return false;
        } else if (inputPassword.getText().toString().length() > 15) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password_valid_long));

            return true;

        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Only when the view actually takes focus does the window ask for the keyboard to stay
     * visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Uses Android's built-in email pattern; TextUtils.isEmpty rejects null or empty input before
     * the match.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //   Redirect To WebView
    public void privacyPolicy(View view) {
        // Opens the same privacy page as the tappable phrase built in setCustomText.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", "Privacy Policy");
        intent.putExtra("URL", "http://www.campusabroad.example/index/privacypolicy");
        startActivity(intent);
    }



    /**
     * Setting pDialog to null makes the null checks in any later Volley callback skip it.
     * otpDailog is dismissed but its reference is kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed here so the dialogs' windows are not left behind after the activity is gone.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        if (otpDailog != null) {
            otpDailog.dismiss();
        }
    }
}
