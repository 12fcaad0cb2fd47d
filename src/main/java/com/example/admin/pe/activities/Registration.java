/*
 * Runs a multi-step student application questionnaire in one fragment container, with a step
 * indicator above it. onCreate reads the server base URL and user code from shared preferences,
 * shows the first question, then fetches any saved application; the response leads to an
 * application-ready screen, a review screen, or a restart of the questions. Question fragments
 * call back through the FragmentChangeListener methods, which build the next fragment's arguments
 * from answers held in SingletonClass and swap fragments. Fragment changes commit only while the
 * activity is visible; otherwise IsNeedReload is set, and onResume fetches the application again.
 * A support menu item opens an enquiry dialog that posts to the server.
 */
package com.example.admin.pe.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.customviews.stepView_registration;
import com.example.admin.pe.fragments.ApplicationReadyFragment;
import com.example.admin.pe.fragments.DatePickerFragment;
import com.example.admin.pe.fragments.RadioFragment;
import com.example.admin.pe.fragments.ReviewFragment;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.CollegeCourseModel;
import com.example.admin.pe.models.QualificationModel;
import com.example.admin.pe.models.RadioButtonModel;
import com.example.admin.pe.models.SingletonClass;
import com.example.admin.pe.services.ConnectivityReceiver;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each fragment swap replaces whatever sits in R.id.fragment_container. Forward steps go on the
 * back stack, while restarts and server-driven screens clear the back stack first and do not add
 * to it.
 */
public class Registration extends AppCompatActivity implements FragmentChangeListener {

    /**
     * Step indicator above the container, found by DisplayAndConfigStepsView or on re-creation. It
     * stays null until one of these runs, so most callers check it before calling setPosition.
     */
    public stepView_registration reg_stepView;
    FragmentManager myFragmentManager;
    /**
     * Current step position, pushed into the step view and used as the tag of fragments that
     * replaceFragment, NextStepFragment and the server-driven screens add. It is static, so every
     * instance of the activity in the process shares it. onSaveInstanceState also saves it.
     */
    public static String FTAG="1";
    /**
     * Option list for the radio-style questions. replaceFragment rebuilds it in each branch that
     * needs one and passes it to the fragment under the key "array".
     */
    ArrayList <RadioButtonModel> mdata;
    /**
     * Serves both as the bundle key for FTAG in saved state and as the Volley log tag of the final
     * submit.
     */
    String TAG="FragmentStep";
    /**
     * Both values are loaded from "MyPrefs" in onCreate, with "NA" when a key is missing. Each
     * request URL is URL with an endpoint name appended, for example URL + "StudentEnquiry".
     */
    static  public  String UserCode,URL;
    /**
     * Progress dialog shared by the three requests. SubmitEnquiry and
     * StudentApplicationProcessSubmit create a new one on each call; GetStudentApplicationDetails
     * reuses the existing one. onDestroy dismisses it and sets it to null.
     */
    ProgressDialog pDialog;
    /**
     * JSON body of the final submit, filled by PassValues just before the request is built.
     */
    Map<String, String> ApplicationParams;
    /**
     * Last step code handled: the Istep of replaceFragment, or "1a" on restart and "1m" when the
     * review screen is shown.
     */
    public String subStep="1a";
    /**
     * True between onResume and onPause. It starts true so the first fragment can commit from
     * onCreate. Every method that changes fragments checks it.
     */
    Boolean isActivityVisible= true;
    /**
     * Set when a fragment change was skipped because the activity was paused. onResume clears it
     * and refetches the application.
     */
    Boolean IsNeedReload=false;
    /**
     * Message field, its error layout and the dialog are kept as fields so the submit callback and
     * validateMessage can reach them after the menu handler returns.
     */
    EditText userMessage;
    Dialog supportDialog;
    private Menu mMenu;
    TextInputLayout inputLayoutUserComment;
    /**
     * On first creation with a connection, the first question is shown and the saved application
     * is fetched. With no connection, the layout is swapped for an empty view and nothing more
     * happens. After re-creation the fragment manager restores the fragments itself, so only the
     * step position is re-applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        setTitle(R.string.title_activity_register);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // URL and UserCode are static, so they are loaded here before any request method can build
        // a URL from them.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        URL = sharedPreferences.getString("URL", "NA");
        UserCode = sharedPreferences.getString("UserCode", "NA");

        // Keeps the display on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears any flag left in the static-free field from an earlier lifecycle of this instance
        // before the first fetch is queued.
        IsNeedReload=false;
        myFragmentManager = getSupportFragmentManager();
        // A non-null bundle means the system is re-creating the activity, and the fragment manager
        // brings back the fragments on its own. Adding the first question again would stack a
        // second copy.
        if (null ==  savedInstanceState)
        {
            if (ConnectivityReceiver.isConnected())
            {
                // isFreshCase false sends "N" to the first question. The fetch below may then
                // replace that question with the ready or review screen, or restart it with "Y" if
                // the server does not answer Success.
                boolean isFreshCase=false;
                setDefaultFragment(isFreshCase);

                GetStudentApplicationDetails();

            }
            else
            {
                // Replacing the whole layout removes the fragment container and step view, so no
                // fragment is added while offline.
                setContentView(R.layout.empty_view);
                Toast.makeText(getApplicationContext(),"Please check your internet Connection." ,Toast.LENGTH_SHORT).show();
            }


        } else {

            // After re-creation, the step position comes back from the saved state and is pushed
            // to this instance's step view.
            FTAG = savedInstanceState.getString(TAG);
            // The view is looked up again because this instance has a new view tree, and a
            // reference from before re-creation is not carried over.
            reg_stepView = (stepView_registration) findViewById(R.id.stepView_stepH);

            if (reg_stepView!=null)
            reg_stepView.setPosition(FTAG);

        }
    }
    /**
     * Marks the activity visible before any deferred reload. The request is asynchronous, so its
     * response usually finds isActivityVisible true and can commit fragments. The flag is cleared
     * before fetching so that the response can set it again if the activity pauses meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!ConnectivityReceiver.isConnected())
        Toast.makeText(getApplicationContext(),"Please check your internet Connection." ,Toast.LENGTH_SHORT).show();

        isActivityVisible = true;
        if (IsNeedReload)
        {
            IsNeedReload=false;
            GetStudentApplicationDetails();
        }
    }
    /**
     * After this, fragment changes are deferred through IsNeedReload. Committing a transaction
     * after the state has been saved throws IllegalStateException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }
    /**
     * Saves the static FTAG under the key held in TAG ("FragmentStep"), which onCreate reads back
     * on re-creation.
     */
    @Override
    protected void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString(TAG, FTAG);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("Reload", true);
    }

    /**
     * Keeps the menu so setActionIcon can later find the support item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Swaps the support item's icon between the notification and plain drawables. Opening the
     * support dialog calls it with false.
     */
    private void setActionIcon(boolean withNotification) {
        MenuItem item = mMenu.findItem(R.id.action_support);
        if(mMenu != null) {
            if (withNotification)
                item.setIcon(R.drawable.support_with_notification);
            else
                item.setIcon(R.drawable.support);
        }
    }


    /**
     * Home (up) asks for confirmation before finishing; the support item opens the enquiry dialog.
     * Both cases, and any other item, still return the result of the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if(item.getItemId() == android.R.id.home)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this);
            // With setCancelable(false), only the Yes or No buttons close the prompt; back and
            // outside touches do not.
            builder.setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Registration.this.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } else if (itemId == R.id.action_support) {
            setActionIcon(false);
            // The dialog fills the screen and can be closed only through its Cancel button or a
            // successful submit. Back is blocked by the key listener below.
            supportDialog = new Dialog(Registration.this, R.style.Theme_Dialog);
            supportDialog.setContentView(R.layout.layout_comment_box);
            String title=getResources().getString(R.string.enquiry);

            supportDialog.setTitle(title);
            Window window = supportDialog.getWindow();
            window.setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
            supportDialog.setCancelable(false);
            supportDialog.setCanceledOnTouchOutside(false);
            supportDialog.setOnKeyListener(new Dialog.OnKeyListener() { // to disable back button
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {

                    // Returning true for the back key consumes it, for both key-down and key-up
                    // events. Every other key returns false and gets its normal handling.
                    return (keyCode == KeyEvent.KEYCODE_BACK);
                }
            });

            Button btnSubmitComment = (Button) supportDialog.findViewById(R.id.btnSubmitComment);
            Button btnCancelComment = (Button) supportDialog.findViewById(R.id.btnCancelComment);

            userMessage = (EditText) supportDialog.findViewById(R.id.user_comment);
            inputLayoutUserComment = (TextInputLayout) supportDialog.findViewById(R.id.layout_user_comment);

            // Restyles the title divider and title through framework ids looked up by name. If a
            // theme lacks these views, the lookup yields a null view, and the exception is caught
            // below so the dialog still opens.
            try {
                int dividerId = supportDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = supportDialog.findViewById(dividerId);
                divider.setBackground(new ColorDrawable(Color.argb(100, 0, 0, 0)));

                divider.setBackgroundColor(Color.parseColor("#E77411"));

                int textViewId = supportDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                TextView tv = (TextView) supportDialog.findViewById(textViewId);
                // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use
                // the one-argument form. Both render the title in grey through the font tag.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    supportDialog.setTitle(Html.fromHtml("<font color='#696969'>" + title + "</font>"));
                } else {
                    supportDialog.setTitle(Html.fromHtml("<font color='#696969'>" + title + "</font>", Html.FROM_HTML_MODE_LEGACY));
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            btnSubmitComment.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The connection is checked before validation, so an offline user sees the
                    // connection toast and no field error.
                    if (!ConnectivityReceiver.isConnected())
                    {
                        Toast.makeText(Registration.this.getApplicationContext(),"Please check your internet Connection." ,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // On failure, validateMessage has already set the error text and moved focus
                    // to the field.
                    if (!validateMessage(userMessage)) {
                        return;
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                        // The enquiry body carries StepCode "General", an empty StudentLogCode,
                        // the trimmed message, and the UserCode read fresh from preferences.
                        Map<String, String> EnquiryParams = new HashMap<String, String>();
                        EnquiryParams.put("StepCode", "General");
                        EnquiryParams.put("StudentLogCode", "");
                        EnquiryParams.put("Message", userMessage.getText().toString().trim());
                        EnquiryParams.put("UserCode",  sharedPreferences.getString("UserCode", "NA"));

                        SubmitEnquiry(EnquiryParams);
                    }

                }
            });

            btnCancelComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    supportDialog.dismiss();
                }
            });

            supportDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns at once for a null field; otherwise it hides the keyboard attached to that field's
     * window.
     */
    public void hideSoftKeyboard(EditText editText){
        if(editText == null)
            return;
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Posts the enquiry map as a JSON body; Volley's JsonObjectRequest uses POST when a body is
     * given without a method. A ReturnValue equal to "success" in any letter case clears and
     * closes the dialog. Any other value is shown as a toast. Each callback path dismisses the
     * progress dialog unless the activity is finishing.
     */
    private void SubmitEnquiry(Map<String, String> map)
    {
        String urlApply = URL+"StudentEnquiry";
        this.pDialog = new ProgressDialog(this);
        this.pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try{
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlApply, new JSONObject(map),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getString throws JSONException when ReturnValue is missing. That
                                // case is only logged, and the finally block still dismisses the
                                // progress dialog.
                                String message = response.getString("ReturnValue");
                                if(message.toLowerCase().equals("success")){
                                    //remove data displayed
                                    userMessage.setText("");
                                    hideSoftKeyboard(userMessage);
                                    supportDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Your request submitted successfully.", Toast.LENGTH_SHORT).show();
                                }
                                else
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                // When finishing, the dismissal is left to onDestroy, which
                                // dismisses the dialog and sets it to null.
                                if (isFinishing())
                                    return;

                                if (pDialog != null)
                                    pDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("E", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again",Toast.LENGTH_SHORT).show();

                    if (isFinishing())
                        return;
                    if (pDialog != null)
                        pDialog.dismiss();
                }
            });

            // Adding request to request queue
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy( 50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Each attempt waits up to 50000 ms, with Volley's default retry count and backoff
            // multiplier. The request is queued under the tag "Guest Enquiry".
            AppController.getInstance().addToRequestQueue(jsonObjReq,"Guest Enquiry");
        }catch (Exception e)
        {
            Log.e("VolleyError", e.getMessage());

            if (isFinishing())
                return;

            if (pDialog != null)
                pDialog.dismiss();
        }
    }

    /**
     * Checks the trimmed text. For example, "   " fails as empty, 251 characters fails the length
     * rule, and exactly 250 passes. A pass turns the layout's error display off, which clears an
     * earlier message.
     */
    private boolean validateMessage(EditText mText) {
        if (mText.getText().toString().trim().isEmpty()) {
            inputLayoutUserComment.setError(getString(R.string.err_msg));
            requestFocus(mText);
            return false;
        }else if(mText.getText().toString().trim().length()>250){
            inputLayoutUserComment.setError(getString(R.string.err_msg_250));
            requestFocus(mText);
            return false;
        } else {
            inputLayoutUserComment.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Shows the soft keyboard only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Chooses arguments for fragment v from Istep and the answers in SingletonClass. Branches are
     * tested in order and the first match wins, so a missing earlier answer, such as an empty
     * intake, sends the user back to that question whatever Istep is. The fragment is tagged with
     * the current FTAG and added to the back stack.
     */
    @Override
    public void replaceFragment(Fragment v,String Istep)
    {
        try {

            //intake details
            if (Istep.equals("1a") || SingletonClass.getInstance().getIntake() == null
                    || SingletonClass.getInstance().getIntake().equals("")) {
                // CurrentStep here and in each branch below is the code handed to the fragment,
                // which differs from Istep. For example, Istep "1a" gives "1b".
                Bundle Input = new Bundle();
                Input.putString("title", "Intake applying for ?");
                Input.putString("CurrentStep", "1b");
                v.setArguments(Input);

                //academic qualification options
            } else if (Istep.equals("1b") || SingletonClass.getInstance()
                    .getSelectedAcademicOptions() == null ||
                    SingletonClass.getInstance().getSelectedAcademicOptions().size() == 0) {
                Bundle Input = new Bundle();

                // Five qualification choices, all unselected. This is the only branch that passes
                // option 1.
                mdata = new ArrayList<RadioButtonModel>();
                mdata.add(new RadioButtonModel("ID1", "12th Standard", false));
                mdata.add(new RadioButtonModel("ID2", "Diploma", false));
                mdata.add(new RadioButtonModel("ID3", "Bachelors", false));
                mdata.add(new RadioButtonModel("ID4", "Masters", false));
                mdata.add(new RadioButtonModel("ID5", "PG Diploma", false));
                Input.putParcelableArrayList("array", mdata);

                Input.putString("title", "Mark all your Academic Qualification ?");
                Input.putString("CurrentStep", "1c");
                Input.putInt("option", 1);

                v.setArguments(Input);

                //check academic details
            }
            else if (SingletonClass.getInstance().getNoOfRemainingAcademicOptions() != 0) {
                // The index is total minus remaining, which walks the chosen options in order. For
                // example, with 3 chosen and 2 remaining, index 1 asks about the second choice.
                // Remaining must stay between 1 and total for the index to be in range.
                int totalCount = SingletonClass.getInstance().getNoOfTotalAcademicOptions();
                int remainingCount = SingletonClass.getInstance().getNoOfRemainingAcademicOptions();
                String selectedClassValue = SingletonClass.getInstance().
                        getSelectedAcademicOptions().get(totalCount - remainingCount).value;

                Bundle Input = new Bundle();
                Input.putString("title", "Your Academic details in " + selectedClassValue);
                Input.putString("CurrentStep", "1c");
                Input.putString("Class", selectedClassValue);
                v.setArguments(Input);


            } else if (Istep.equals("1d") || SingletonClass.getInstance().
                    getSelectedEnglishExam() == null ||
                    SingletonClass.getInstance().getSelectedEnglishExam().equals("")) {
                Bundle Input = new Bundle();

                mdata = new ArrayList<RadioButtonModel>();
                mdata.add(new RadioButtonModel("ID1", "IELTS Academic", false));
                mdata.add(new RadioButtonModel("ID2", "PTE Academic", false));
                mdata.add(new RadioButtonModel("ID3", "None", false));
                Input.putParcelableArrayList("array", mdata);

                Input.putString("title", "Which exam did you take ?");
                Input.putString("CurrentStep", "1e");
                Input.putInt("option", 3);

                v.setArguments(Input);

                //enter ielts score
            } else if (Istep.equals("1e") && SingletonClass.getInstance().
                    getSelectedEnglishExam().contains("IELTS")) {

                Bundle Input = new Bundle();

                mdata = new ArrayList<RadioButtonModel>();
                mdata.add(new RadioButtonModel("ID1", "9", false));
                mdata.add(new RadioButtonModel("ID2", "8.5", false));
                mdata.add(new RadioButtonModel("ID3", "8", false));
                mdata.add(new RadioButtonModel("ID4", "7.5", false));
                mdata.add(new RadioButtonModel("ID5", "7", false));
                mdata.add(new RadioButtonModel("ID6", "6.5", false));
                mdata.add(new RadioButtonModel("ID7", "6", false));
                mdata.add(new RadioButtonModel("ID8", "5.5", false));
                mdata.add(new RadioButtonModel("ID9", "5", false));

                Input.putParcelableArrayList("array", mdata);

                Input.putString("title", "Your overall IELTS score ?");
                Input.putString("CurrentStep", "1g");
                Input.putInt("option", 3);

                v.setArguments(Input);

           //enter pte score
            } else if (Istep.equals("1f") && SingletonClass.getInstance().
                    getSelectedEnglishExam().contains("PTE")) {

                Bundle Input = new Bundle();

                // PTE choices are three ranges; the fragment moves to "1h" next.
                mdata = new ArrayList<RadioButtonModel>();
                mdata.add(new RadioButtonModel("ID1", "Less than 50", false));
                mdata.add(new RadioButtonModel("ID2", "50 to 57", false));
                mdata.add(new RadioButtonModel("ID2", "58 or more", false));

                Input.putParcelableArrayList("array", mdata);
                Input.putString("title", "Your overall PTE score ?");
                Input.putString("CurrentStep", "1h");
                Input.putInt("option", 3);

                v.setArguments(Input);
            } else if (Istep.equals("1g") && SingletonClass.getInstance().
                    getSelectedEnglishExam().contains("IELTS")) {

                // Per-skill IELTS scores; the "Class" value tells the fragment which exam the
                // scores belong to.
                Bundle Input = new Bundle();

                Input.putString("title", "Your IELTS Score Individual ");
                Input.putString("CurrentStep", "1i");
                Input.putString("Class", "IELTS");
                v.setArguments(Input);

            } else if (Istep.equals("1h") && SingletonClass.getInstance().
                    getSelectedEnglishExam().contains("PTE")) {

                Bundle Input = new Bundle();

                Input.putString("title", "Your PTE Score Individual ");
                Input.putString("CurrentStep", "1i");
                Input.putString("Class", "PTE");
                v.setArguments(Input);

            }
            else if (Istep.equals("1i")) {
                Bundle Input = new Bundle();


                // Yes/No choice for work experience, with CurrentStep "1j".
                mdata = new ArrayList<RadioButtonModel>();
                mdata.add(new RadioButtonModel("ID1", "Yes", false));
                mdata.add(new RadioButtonModel("ID2", "No", false));

                Input.putParcelableArrayList("array", mdata);
                Input.putString("title", "Do you have any work Experience ?");
                Input.putString("CurrentStep", "1j");
                Input.putInt("option", 3);//YesorNo
                v.setArguments(Input);



            } else if (Istep.equals("1j") && SingletonClass.getInstance().getIsExpDuration()) {
                //add experience duration dropdown
                Bundle Input = new Bundle();

                Input.putString("title", "Work Experience Duration ?");
                Input.putString("CurrentStep", "1k");
                v.setArguments(Input);

            }
            //area of interest
            else if (Istep.equals("1k") || SingletonClass.getInstance().getAreaOfInterest() == null
                    || SingletonClass.getInstance().getAreaOfInterest().equals(""))
            {
                Bundle Input = new Bundle();

                Input.putString("title", "Area Of Interest ?");
                Input.putString("CurrentStep", "1l");
                Input.putInt("option", 0);

                v.setArguments(Input);

                //review
            } else {
                // Every remaining case ends at the review screen with CurrentStep "1m".
                Bundle Input = new Bundle();

                Input.putString("title", "Review your application");
                Input.putString("CurrentStep", "1m");

                v.setArguments(Input);
            }

            // Records the step that was requested, not the CurrentStep handed to the fragment.
            subStep = Istep;

            // When paused, v is dropped rather than kept for later. The reload in onResume then
            // shows whatever the server data leads to.
            if (isActivityVisible) {
                FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, v, FTAG);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                IsNeedReload = true;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restarts the questions at the country question, with FTAG reset to "1" and subStep reset to
     * "1a". When paused, it only sets IsNeedReload, so FTAG and subStep are reset but the answers
     * are not.
     */
    @Override
    public void removeAllFragments() {
        //remove all back stack fragement
        //add First fragment
        FTAG="1";

        subStep = "1a";
        if (isActivityVisible) {
            reg_stepView.setPosition(FTAG);
            // All back stack entries are popped first, then the answers are cleared, then the
            // first question replaces what the pop leaves. The replace is not put on the back
            // stack, so back from the first question leaves the activity.
            myFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); //remove all fragments

            //reset singleton
            SingletonClass.getInstance().reset();
            // These are the same arguments setDefaultFragment builds, except that there is no
            // isFreshCase entry and the tag is FTAG rather than "First".
            Fragment fragment = new RadioFragment();

            Bundle bundle = new Bundle();
            bundle.putString("title", "Interested Country ?");
            bundle.putInt("option", 0);
            bundle.putString("CurrentStep", "1a");
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment, FTAG);
            fragmentTransaction.commit();
        }
        else
        {
            IsNeedReload = true;
        }

    }
    /**
     * Shows and sizes the step view, clears all answers, and puts the country question in the
     * container. isFreshCase travels as the string "Y" or "N". The question is not added to the
     * back stack, so back from it reaches onBackPressed's default.
     */
    public void setDefaultFragment(Boolean isFreshCase){

        if (isActivityVisible)
        {
            DisplayAndConfigStepsView();

            SingletonClass.getInstance().reset();
            Fragment fragment = new RadioFragment();

            Bundle bundle = new Bundle();
            bundle.putString("title", "Interested Country ?");
            bundle.putInt("option", 0);
            bundle.putString("CurrentStep", "1a");
            bundle.putString("isFreshCase", isFreshCase? "Y":"N");
            subStep = "1a";

            fragment.setArguments(bundle);
            // popBackStack is queued, not run at once. It is queued before the replace below, so
            // the pop runs first and the new fragment replaces the one the pop leaves.
            myFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); //remove all fragments

            FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment, "First");
            fragmentTransaction.commit();
        }
        else
        {
            IsNeedReload = true;
        }
    }

    /**
     * Finds the step view, makes it visible again after the ready screen may have hidden it, and
     * tells it whether the screen diagonal exceeds 4.2 inches.
     */
    public void DisplayAndConfigStepsView(){
        reg_stepView =   (stepView_registration) findViewById(R.id.stepView_stepH);

        reg_stepView.setVisibility(View.VISIBLE);

        // estimate the diagonal screen size in inches
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // xdpi and ydpi are floats, so the divisions below are floating point. For example,
        // 1080x1920 px at 420 dpi gives 2.571 and 4.571 inches, and sqrt(6.61 + 20.90) ≈ 5.25, so
        // setScreenSizeAbove4(true) is called.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double wi = width / dm.xdpi;
        double hi = height / dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        Log.d("debug", "Screen inches : " + screenInches);

        if ( (screenInches <=4.2) )
            reg_stepView.setScreenSizeAbove4(false);
        else
            reg_stepView.setScreenSizeAbove4(true);

    }

    /**
     * The caller has already set v's arguments. This method only moves FTAG and the indicator to
     * pos, then swaps v in on the back stack. The indicator moves even when the swap is deferred.
     */
    @Override
    //selected option data passes
    public void NextStepFragment(Fragment v,String pos)
    {
        FTAG = pos;
        if (reg_stepView!=null)
        reg_stepView.setPosition(FTAG);

        if (isActivityVisible) {
            FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, v, FTAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else
        {
            IsNeedReload = true;
        }
    }

    /**
     * The map handed in becomes the whole request body, replacing any earlier one, and the final
     * submit starts at once.
     */
    @Override
    public void PassValues(int option,Map<String, String> mDetails) {
        if (ApplicationParams==null)
            ApplicationParams = new HashMap<String, String>();

        ApplicationParams = mDetails;

        StudentApplicationProcessSubmit();
    }

    /**
     * Moves FTAG and the indicator without touching fragments. The next replace uses the new FTAG
     * as its tag, and onBackPressed re-applies it.
     */
    @Override
    public void setStepViewPosition(String position) {
        FTAG = position;
        if (reg_stepView!=null)
        reg_stepView.setPosition(FTAG);
    }


    /**
     * Posts ApplicationParams to the final-submit endpoint. When offline, it shows a toast and
     * returns before any progress dialog appears. Only the exact, case-sensitive ReturnValue
     * "Application Submitted Successfully" opens the success dialog. Any other value is shown as a
     * toast.
     */
    public void StudentApplicationProcessSubmit()
    {
        if (!ConnectivityReceiver.isConnected())
        {
            Toast.makeText(getApplicationContext(),"Please check your internet Connection." ,Toast.LENGTH_SHORT).show();
            return;
        }
        String urlApply = URL+"ApplyStudentApplicationStageFinal";  //final application

        this.pDialog = new ProgressDialog(this);
        this.pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try
        {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlApply, new JSONObject(ApplicationParams),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String returnMsg = response.getString("ReturnValue");
                                if (returnMsg.equals("Application Submitted Successfully")) {


                                    SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                                    // A missing "Name" preference defaults to "", so the title
                                    // becomes "Congrats! ".
                                    String name = sharedPreferences.getString("Name", "");

                                    alertDailogWithMsg("Congrats! "+name,"Your Application has been submitted successfully. \nOur counsellor will contact you after reviewing your application. \nYour next step is to upload documents from dashboard menu");
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // A missing ReturnValue is logged and shown as a toast. The
                                // finally block still dismisses the progress dialog.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(),Toast.LENGTH_SHORT).show();
                            }finally {
                                if (isFinishing())
                                    return;

                                if (pDialog != null)
                                    pDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again",Toast.LENGTH_SHORT).show();

                    if (isFinishing())
                        return;

                    if (pDialog != null)
                        pDialog.dismiss();
                }
            });


            // Adding request to request queue
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy( 50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Same 50000 ms policy as the enquiry, queued under the endpoint's name as its tag.
            AppController.getInstance().addToRequestQueue(jsonObjReq,"ApplyStudentApplicationStageFinal");
        }catch (Exception e)
        {
            Log.e("VolleyError", e.getMessage());

            if (isFinishing())
                return;

            if (pDialog != null)
                pDialog.dismiss();
        }
    }



    /**
     * Success dialog with two exits: PROCEED opens DocumentActivity with fromRegistration set to
     * true, and LATER closes this activity. Both finish this activity. The dialog cannot be
     * cancelled otherwise, and it is skipped when the activity is already finishing, since a
     * window cannot be shown for it then.
     */
    public void alertDailogWithMsg(String tittle, String msg) {

        if (this.isFinishing())
            return;

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialog.setTitleText(tittle);
        sweetAlertDialog.setContentText(msg);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setConfirmText("PROCEED");

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                Intent intentdocSubmit = new Intent(Registration.this, DocumentActivity.class);
                intentdocSubmit.putExtra("fromRegistration",true);
                startActivity(intentdocSubmit);
                finish();
            }
        });
        sweetAlertDialog.setCancelText("LATER");
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                finish();

                sDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Moves only the indicator and leaves FTAG alone. The next onBackPressed or
     * setStepViewPosition puts the indicator back to FTAG.
     */
    public void setRegStepposition(String position) {

        if (reg_stepView!=null)
              reg_stepView.setPosition(position);
    }

    /**
     * popBackStackImmediate finishes the pop before the indicator is reset to FTAG, which the pop
     * itself does not change. With an empty back stack, for example on the first question or a
     * server-driven screen, the default behaviour closes the activity.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            if (reg_stepView!=null)
            reg_stepView.setPosition(FTAG);
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Its public, single-View signature is the form an android:onClick layout handler needs. It
     * shows the date picker tagged "datePicker".
     */
    public void getDate(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * GETs the saved application for UserCode and copies it into SingletonClass. If the
     * application is ready, the ready screen is shown; if not, the review screen. If ReturnValue
     * is not "Success", the questions restart fresh. A missing key throws JSONException, which is
     * only logged, and any setters that already ran keep their values.
     */
    public void GetStudentApplicationDetails() {

        String url;
        if (!ConnectivityReceiver.isConnected())
        {
            // Unlike onResume, an offline fetch replaces the whole layout with the empty view.
            setContentView(R.layout.empty_view);
            Toast.makeText(getApplicationContext(),"Please check your internet Connection." ,Toast.LENGTH_SHORT).show();
            return;
        }

            url = URL + "GetStudentApplicationInfo/" + UserCode; //for ApplicationReady check

        // The dialog is reused when one exists, so a reload from onResume does not create a second
        // one.
        if (this.pDialog == null)
            this.pDialog = new ProgressDialog(this);
        this.pDialog.setMessage("Loading...");
        this.pDialog.show();
        this.pDialog.setCancelable(false);
        this.pDialog.setCanceledOnTouchOutside(false);
        try {
            //params array is null
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String returnMsg = response.getString("ReturnValue");
                                if (returnMsg.equals("Success"))
                                {
                                    // getBoolean throws JSONException when the key is missing or
                                    // not boolean-like, which ends the parse for this response.
                                    Boolean IsApplicationReady = response.getBoolean("IsApplicationReady");
                                    String AppNo = response.getString("ApplicationNo");
                                    String CourseName = response.getString("AreaOfInterest");
                                    String CourseCode = response.getString("AreaOfInterestCode");
                                    String ExamType = response.getString("ExamType");
                                    String OverallScore = response.getString("OverallScore");
                                    String RScore = response.getString("Rscore");
                                    String LScore = response.getString("Lscore");
                                    String WScore = response.getString("Wscore");
                                    String SScore = response.getString("Sscore");
                                    String WorkExp = response.getString("WorkExp");

                                    String Fname = response.getString("FullName");
                                    String Pno = response.getString("PassportNo");
                                    String Ph = response.getString("Contact");

                                    //set all fetched values to singleton
                                    String Country = response.getString("InterestedCountry");
                                    String CountryCode = response.getString("InterestedCountryCode");
                                    String Intake = response.getString("InterestedIntake");

                                    SingletonClass.getInstance().setAreaOfInterest(CourseName);
                                    SingletonClass.getInstance().setAreaOfInterestCode(CourseCode);
                                    SingletonClass.getInstance().setSelectedEnglishExam(ExamType);
                                    SingletonClass.getInstance().setScoreInEnglishOverall(OverallScore);
                                    SingletonClass.getInstance().setScoreInReading(RScore);
                                    SingletonClass.getInstance().setScoreInWriting(WScore);
                                    SingletonClass.getInstance().setScoreInSpeaking(SScore);
                                    SingletonClass.getInstance().setScoreInListening(LScore);

                                    SingletonClass.getInstance().setApplicationNo(AppNo);
                                    SingletonClass.getInstance().setFullName(Fname);
                                    SingletonClass.getInstance().setPassportNo(Pno);
                                    SingletonClass.getInstance().setContact(Ph);

                                    SingletonClass.getInstance().setCountry(Country);
                                    SingletonClass.getInstance().setCountryCode(CountryCode);
                                    SingletonClass.getInstance().setIntake(Intake);
                                    // The intake string from the response is stored as both the
                                    // intake and the intake value.
                                    SingletonClass.getInstance().setIntakeValue(Intake);
                                    SingletonClass.getInstance().setIsApplicationReady(IsApplicationReady);

                                    // An empty WorkExp clears the experience flag, so
                                    // replaceFragment later skips the duration question at step
                                    // "1j".
                                    if ((WorkExp == null || WorkExp.equals("")))
                                    {
                                        SingletonClass.getInstance().setIsExpDuration(false);
                                        SingletonClass.getInstance().setWorkExpDuration("");
                                }
                                    else {
                                        SingletonClass.getInstance().setIsExpDuration(true);
                                        SingletonClass.getInstance().setWorkExpDuration(WorkExp);
                                }
                                    // The qualification list is rebuilt from scratch. Each entry
                                    // needs all six keys, or the parse stops at that entry.
                                    ArrayList<QualificationModel> formQualification = new ArrayList<QualificationModel>();
                                    JSONArray jsonArray = response.getJSONArray("Qualification");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        //Getting JSON object corresponding to index i among all objects from array
                                        JSONObject JSONQualificationObject = jsonArray.getJSONObject(i);
                                        QualificationModel q = new QualificationModel(JSONQualificationObject.getString("AcademicLevel"),
                                                JSONQualificationObject.getString("PassingYear"),
                                                JSONQualificationObject.getString("Stream"),
                                                JSONQualificationObject.getString("Score"),
                                                JSONQualificationObject.getString("Board"),
                                                JSONQualificationObject.getString("Medium"));
                                        formQualification.add(q);
                                    }
                                    SingletonClass.getInstance().setQualificationModelArrayList(formQualification);

                                    // Only ready applications carry the dates and the shortlisted
                                    // colleges, so those keys are read only on this path.
                                    if (IsApplicationReady)
                                    {
                                        //read relevant data
                                        String ApplicationReadyDate = response.getString("ApplicationReadyDate");
                                        Boolean ApplicationIsCompleted = response.getBoolean("IsCompleted");
                                        String ApplicationCompletedDate = response.getString("CompletedDate");
                                        Boolean ApplicationIsClosed = response.getBoolean("IsClosed");
                                        String ApplicationClosedDate = response.getString("ClosedDate");
                                        SingletonClass.getInstance().setApplicationReadyDate(ApplicationReadyDate);
                                        SingletonClass.getInstance().setApplicationIsCompleted(ApplicationIsCompleted);
                                        SingletonClass.getInstance().setApplicationCompletedDate(ApplicationCompletedDate);
                                        SingletonClass.getInstance().setApplicationIsClosed(ApplicationIsClosed);
                                        SingletonClass.getInstance().setApplicationClosedDate(ApplicationClosedDate);


                                        //read shortlisted colleges
                                        ArrayList<CollegeCourseModel> shortlistedCollegeCourses = new ArrayList<CollegeCourseModel>();
                                        JSONArray jsonArray_College = response.getJSONArray("ShortlistedColleges");
                                        // Each college entry must hold every listed key, including
                                        // the two booleans, or JSONException ends the parse.
                                        for (int i = 0; i < jsonArray_College.length(); i++) {

                                            //Getting JSON object corresponding to index i among all objects from array
                                            JSONObject JSONCollegeObject = jsonArray_College.getJSONObject(i);
                                            CollegeCourseModel ccm = new CollegeCourseModel(JSONCollegeObject.getString("CollegeCode"),
                                                    JSONCollegeObject.getString("CollegeName"),
                                                    JSONCollegeObject.getString("CollegeMappingCode"),
                                                    JSONCollegeObject.getString("ProfileImage"),
                                                    JSONCollegeObject.getString("ApplicationFee"),
                                                    JSONCollegeObject.getString("CourseCode"),
                                                    JSONCollegeObject.getString("CourseName"),
                                                    JSONCollegeObject.getString("Duration"),
                                                    JSONCollegeObject.getString("Award"),
                                                    JSONCollegeObject.getString("TutionFee"),
                                                    JSONCollegeObject.getBoolean("IsOfferLetterReceived"),
                                                    JSONCollegeObject.getString("OfferLetterReceivedDate"),
                                                    JSONCollegeObject.getBoolean("IsFinalize"),
                                                    JSONCollegeObject.getString("Address"),
                                                    JSONCollegeObject.getString("WebLink"),
                                                    JSONCollegeObject.getString("VideoLink")
                                            );

                                            shortlistedCollegeCourses.add(ccm);
                                        }

                                        //for hiding step layout
                                        if (reg_stepView!=null)
                                        reg_stepView.setVisibility(View.GONE);

                                        SingletonClass.getInstance().setSelectedCollegeCourses(shortlistedCollegeCourses);

                                        // The back stack is cleared and the ready screen is not
                                        // added to it, so back from it closes the activity. When
                                        // paused, the reload in onResume repeats the whole fetch.
                                        if (isActivityVisible) {

                                            myFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); //remove all fragments

                                            Fragment fragment = new ApplicationReadyFragment();

                                            FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
                                            fragmentTransaction.replace(R.id.fragment_container, fragment, FTAG);
                                            fragmentTransaction.commit();

                                        }
                                        else
                                        {
                                            IsNeedReload = true;
                                        }
                                    }
                                    //if not ready
                                    else
                                    {
                                        // When finishing, the parse ends here without touching
                                        // fragments.
                                        if (isFinishing())
                                            return;

                                        if (pDialog != null)
                                            pDialog.dismiss();

                                        //for showing step layout
                                        DisplayAndConfigStepsView();

                                        if (isActivityVisible) {

                                            Fragment fragment = new ReviewFragment();

                                            Bundle Input = new Bundle();
                                            Input.putString("title", "Review your application");
                                            Input.putString("CurrentStep", "1m");
                                            // The review screen is shown directly, so subStep
                                            // jumps to "1m" without the intermediate steps.
                                            subStep = "1m";
                                            fragment.setArguments(Input);
                                            myFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); //remove all fragments

                                            FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
                                            fragmentTransaction.replace(R.id.fragment_container, fragment, FTAG);
                                            fragmentTransaction.commit();
                                        }
                                        else
                                        {
                                            IsNeedReload = true;
                                        }
                                    }

                                }
                                else
                                {

                                    //case of guest and draft case
                                    boolean isFreshCase=true;
                                    // Any ReturnValue other than "Success" restarts with
                                    // isFreshCase "Y", which also clears the answers held in
                                    // SingletonClass.
                                    setDefaultFragment(isFreshCase);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Runs after every branch, including a caught JSONException, so the
                            // progress dialog closes whatever the response held.
                            if (isFinishing())
                                return;

                            if (pDialog != null)
                                pDialog.dismiss();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    // The raw Volley error message is shown for a long toast.
                    Toast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_LONG).show();

                    if (isFinishing())
                        return;

                    if (pDialog != null)
                        pDialog.dismiss();
                }
            });

            // Adding request to request queue
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy( 60000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // This GET allows up to 60000 ms per attempt, longer than the 50000 ms of the two POST
            // requests.
            AppController.getInstance().addToRequestQueue(jsonObjReq,"GetStudentApplicationInfo");

        }catch (Exception e)
        {

            if (isFinishing())
                return;

            if (pDialog != null)
                pDialog.dismiss();

            Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show();

            Log.e("VolleyError", e.getMessage());

        }

    }
    /**
     * Opens the privacy policy page in WebViewActivity, passing its title and address as the TITLE
     * and URL extras.
     */
    public void privacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", "Privacy Policy");
        intent.putExtra("URL", "http://www.applicantportal.example/index/privacypolicy");
        startActivity(intent);
    }

    /**
     * Dismissing here keeps the progress window from outliving the activity. Setting the field to
     * null makes any late callback skip its own dismiss.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.pDialog != null) {
            this.pDialog.dismiss();
            this.pDialog = null;
        }
    }
}
