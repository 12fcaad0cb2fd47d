/*
 * Shows one step of a multi-step selection flow as a list of options: single-choice rows that move
 * on by themselves after a tap (option 0), or cumulative checkboxes confirmed with the proceed
 * button (option 1). onCreateView reads the list, title, step code and mode from the arguments.
 * For steps 1a, 1b, 1l, and 1k in search mode, it replaces that list with one fetched over Volley
 * from a base URL kept in shared preferences. Choices go into the SingletonClass instance, and the
 * next fragment is handed to the host activity through FragmentChangeListener. The fetch methods
 * share pDialog and jsonArrayRequest, which onDestroyView cancels and closes.
 */
package com.example.admin.pe.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.adapters.Radio_Button_Adapter;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.RadioButtonModel;
import com.example.admin.pe.models.SingletonClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioFragment extends Fragment {

    /**
     * Rebuilt whenever a fetch reply replaces mdata. The click handler calls notifyDataSetChanged
     * on it after changing checked flags, so it must be built around the current mdata.
     */
    Radio_Button_Adapter adapter;
    TextView mTitle;
    LinearLayout proceedLayout;
    LinearLayout previousLayout;
    /**
     * Options shown in the list. They come first from the "array" argument and are then swapped
     * for the fetched list. Click handlers change checked flags on these models in place, and both
     * the proceed handler and navigation read them.
     */
    ArrayList<RadioButtonModel> mdata;
    /**
     * The last tapped model. The delayed navigation reads this field when it fires, not at the
     * moment of the tap.
     */
    RadioButtonModel selectedObj;
    /**
     * Navigation posted on the tapped row's view, kept so that a later tap can remove it before it
     * runs.
     */
    Runnable pendingNavigate;
    /**
     * One progress dialog, made on the first fetch and then reused. It is dismissed on a reply, on
     * an error, on a failure to queue, and when the view is destroyed.
     */
    ProgressDialog pDialog;
    /**
     * The latest queued fetch, kept so onDestroyView can cancel it.
     */
    JsonArrayRequest jsonArrayRequest;
    /**
     * Step code. It picks which list is fetched, which SingletonClass fields a choice sets and
     * which fragment comes next. The default "1a" holds only when the fragment has no arguments.
     */
    String currentStep = "1a";
    /**
     * 0 for single-choice rows and 1 for checkboxes. It is passed to every adapter built here and
     * is tested by the item click and proceed handlers.
     */
    int option = 0;
    /**
     * Looked up only when arguments exist. Every fetch is started from that same branch, so their
     * replies find it set.
     */
    ListView list;
    // Added for college search
    Boolean IsSearchCollegeOption =  false;
    /* @Param Options
    * 0. Radio Button for selcting a vlaue
    * 1. Checkboxes for 10th Standard Qualification
    * */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view, fills it from the arguments, starts the fetch the step needs, and wires
        // the list, previous and proceed handlers. In college-search mode both buttons are hidden
        // at the end.
        View rootView = inflater.inflate(R.layout.fragment_radio, container, false);

        mTitle = (TextView) rootView.findViewById(R.id.title_id);
        proceedLayout = (LinearLayout) rootView.findViewById(R.id.proceedLayout);
        previousLayout = (LinearLayout) rootView.findViewById(R.id.previousLayout);


        // All list set-up and the item click handler live inside this check. With no arguments the
        // list stays empty and only the two buttons are wired.
        Bundle b = getArguments();
        if(b != null) {
            mdata  = b.getParcelableArrayList("array");
            mTitle.setText(b.getString("title"));
            currentStep = b.getString("CurrentStep");
            option = b.getInt("option");
            // Defaults to false when the key is absent, so the normal flow is assumed.
            IsSearchCollegeOption = b.getBoolean("IsSearch",false);

            list = (ListView) rootView.findViewById(R.id.listV);

            //used for prevent user from already added case
            String isFreshCase = b.getString("isFreshCase");
            // When the flag is absent the list keeps its default enabled state. Any value other
            // than "Y" turns off taps on rows.
            if(isFreshCase!=null){
                if(isFreshCase.equals("Y")){
                    list.setEnabled(true);
                }else{
                    list.setEnabled(false);
                }
            }

            // The argument list is shown at once. For steps that fetch, the reply later replaces
            // both it and its adapter.
            if (mdata != null) {
                adapter = new Radio_Button_Adapter(getActivity(), mdata, option);
                list.setAdapter(adapter);
            }
            // Only one branch runs. Step 1k fetches intakes only in search mode. Step 1c fetches
            // nothing and shows the passed list with a note. Any other step shows only the
            // argument list.
            if (currentStep.equals("1a")) { // Select Country
                // The first step has nothing to go back to, so the previous button is hidden but
                // still takes its space in the layout.
                previousLayout.setVisibility(View.INVISIBLE);
                GetCountry();
            }else if(currentStep.equals("1b")){ // Select Intake
                GetIntake();
            }else if(IsSearchCollegeOption && currentStep.equals("1k")){ // Select Intake in case of college search
                GetIntake();
            }else if(currentStep.equals("1c")){ // Select 10th Std Qualification (Checkboxes)
                    TextView tv = (TextView) rootView.findViewById(R.id.notice);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("Note: Please select all your qualification after 10th");
            }else if(currentStep.equals("1l")){ // Select Area Of Intrest
                GetAreaOfInterest();
            }


            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Stored in the field in both modes, because the delayed navigation reads it
                    // when it fires.
                    selectedObj = mdata.get(position);
                    if (option == 0) { // Radio Button for single click

                        // Tapping a row that is already checked does nothing and schedules no
                        // navigation. Otherwise every other row is unchecked first, so at most one
                        // stays checked. With three rows and row 2 tapped, rows 0 and 1 end false
                        // and row 2 ends true.
                        if (!selectedObj.getIsChecked()) {
                            for (int i = 0; i < mdata.size(); i++) {
                                if (i != position) {
                                    RadioButtonModel model = mdata.get(i);
                                    model.setChecked(false);
                                    // The model taken from index i is put back at the same index,
                                    // so the list holds the same objects. The adapter sees only
                                    // the changed flag.
                                    mdata.set(i, model);
                                }
                            }
                            selectedObj.setChecked(true);
                            mdata.set(position, selectedObj);
                            // The half-second delay lets the list redraw the newly checked row
                            // before the fragment is replaced. A second tap within 500 ms drops
                            // the navigation still pending from the first, so only the last
                            // choice moves on, once.
                            view.removeCallbacks(pendingNavigate);
                            pendingNavigate = new Runnable() {
                                @Override
                                public void run() {
                                    // Search mode goes through SearchNavigate, which handles steps
                                    // 1a, 1k and 1l differently from Navigate.
                                    if(IsSearchCollegeOption){
                                        SearchNavigate(selectedObj);
                                    }else{
                                        Navigate(selectedObj);
                                    }
                                }
                            };
                            view.postDelayed(pendingNavigate, 500);
                        }
                    } else { // Option 1.  // checkboxes click

                        // Unchecking clears only the tapped row. Checking a row also checks every
                        // row above it. Tapping row 2 of five checks rows 0, 1 and 2; tapping row
                        // 1 after that unchecks row 1 alone and leaves rows 0 and 2 checked.
                        if (selectedObj.getIsChecked()) {
                            selectedObj.setChecked(false);
                        } else {
                            selectedObj.setChecked(true);
                            for (int i = position - 1; i >= 0; i--) {
                                RadioButtonModel model = mdata.get(i);
                                model.setChecked(true);
                                mdata.set(i, model);
                            }
                        }
                        mdata.set(position, selectedObj);

                    }
                    // Redraws the rows so every flag change above shows, in both modes.
                    adapter.notifyDataSetChanged();

                }
            });

        }


        // Goes back only when the back stack has an entry. The step indicator is reset to "1"
        // before the pop, whatever step this is.
        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                    // popBackStackImmediate carries out the pop at once rather than scheduling it.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });

        proceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //If Checkboxes are used (10th Std Qualification)
                if (option == 1) { // Collect the selected qualifications plus 10th and proceed to ScoreFragment
                    // Counts and gathers the checked rows in list order. With rows 0 and 1
                    // checked, totalAcaOpt is 2 and sAO holds those two models.
                    int totalAcaOpt = 0;
                    ArrayList<RadioButtonModel> sAO = new ArrayList<>(); // Selected Academic Options
                    for (int j = 0; j < mdata.size(); j++) {
                        RadioButtonModel model = mdata.get(j);
                        if (model.getIsChecked()) {
                            totalAcaOpt += 1;
                            sAO.add(model);
                        }
                    }

                    // With nothing checked there is nothing to score, so the step stops here with
                    // a message and SingletonClass is left untouched.
                    if (totalAcaOpt == 0) {
                        Toast.makeText(getActivity(), "Please mark your academic Qualification", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // reset all the previously added values
                    SingletonClass.getInstance().refreshQualificationModelArrayListObject();

                    // Added 10th Standard Option to sAO object
                    sAO.add(new RadioButtonModel("1dd", "10th Standard", true));
                    //Set total number of Academic Options
                    SingletonClass.getInstance().setNoOfTotalAcademicOptions(totalAcaOpt+1) ;
                    //Set no Remaining Academic Options
                    SingletonClass.getInstance().setNoOfRemainingAcademicOptions(totalAcaOpt+1);
                    //Set Selected Academic Options
                    SingletonClass.getInstance().setSelectedAcademicOptions(sAO);
                    // Open Score Fragment to record Scores of added qualifications

                        try {
                            // The totals stored above include the 10th Standard entry, which is
                            // appended after the checked rows. With 2 rows checked, sAO holds 3
                            // models and both the total and the remaining count are set to 3. The
                            // proceed handler reads that remaining count again on later steps.
                            Fragment fragment = new ScoreFragment();
                            ((FragmentChangeListener) getActivity()).replaceFragment(fragment, currentStep);
                        } catch (Exception e) {
                            // If the replace throws, the trace is printed and the user stays on
                            // this step with the counts already stored.
                            e.printStackTrace();
                        }
                } else { //if Radio Button is used other then 10th Std Qualification

                    // Each guard applies only to its own step and reads the value Navigate stored,
                    // not the list. On step 1a with no country saved, proceed stops with a message
                    // even if a row shows as checked.
                    if ((SingletonClass.getInstance().getCountry() == null ||
                            SingletonClass.getInstance().getCountry().equals("")) && currentStep.equals("1a")) {
                        Toast.makeText(getActivity(), "Please Select Country", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    if ((SingletonClass.getInstance().getIntake() == null ||
                            SingletonClass.getInstance().getIntake().equals("")) && currentStep.equals("1b")) {
                        Toast.makeText(getActivity(), "Please Select Intake Month", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if ((SingletonClass.getInstance().getAreaOfInterest() == null ||
                            SingletonClass.getInstance().getAreaOfInterest().equals("")) && currentStep.equals("1l")) {
                        Toast.makeText(getActivity(), "Please Select Area Of Interest", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A final test for any checked row. It is skipped when mdata is null, so
                    // proceed then goes on with no choice.
                    Boolean isSelectedOption = false;
                    if (mdata != null) {
                        for (int i = 0; i < mdata.size(); i++) {
                            RadioButtonModel model = mdata.get(i);
                            if (model.getIsChecked()) {
                                isSelectedOption = true;
                                break;
                            }
                        }

                        if (!isSelectedOption) {
                            Toast.makeText(getActivity(), "Please select your option", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }

                    // The next fragment is picked in the same order as in Navigate, but nothing is
                    // stored here. A step that matches no branch moves to a new RadioFragment. The
                    // remaining-count test comes before the 1l test, so on step 1l a nonzero count
                    // leads to ScoreFragment.
                    Fragment fragment = new RadioFragment();
                    if (currentStep.equals("1a")) { // After Complete Select Country, Next Fragment going to be Intake

                        fragment = new RadioFragment();
                    } else if (currentStep.equals("1b")) { // After Complete Selcting Intake, Next Fragment going to be Education

                        fragment = new RadioFragment();
                    } else if (SingletonClass.getInstance().getNoOfRemainingAcademicOptions() != 0) {
                        fragment = new ScoreFragment();
                    } else if (currentStep.equals("1l")) {
                        fragment = new ReviewFragment();
                    }

                    // Exceptions from the replace are printed and swallowed. This includes a host
                    // that does not implement FragmentChangeListener, whose cast fails inside this
                    // try.
                    try {
                        ((FragmentChangeListener) getActivity()).replaceFragment(fragment, currentStep);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        // This runs after the handlers are set, so in search mode both buttons are hidden and
        // choices move on only through row taps.
        if(IsSearchCollegeOption){
            // if searching college then no need
            proceedLayout.setVisibility(View.INVISIBLE);
            previousLayout.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is taken on every resume so the root view gets key events. The key listener is set
        // again each time and replaces the one set before.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key-up event is handled, so one back press pops the stack or opens the
                // dialog once and not twice. Returning true consumes the event, so the activity's
                // own back handling does not run. Like the previous button, a pop resets the step
                // indicator to "1".
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    } else {

                        if(IsSearchCollegeOption){
                            // in college search, close the activity without asking
                            getActivity().finish();
                        }else {
                            // The dialog cannot be closed with back or by tapping outside it. Only
                            // Yes finishes the activity; No just closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Do you really want to exit?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            getActivity().finish();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                    return true;
                }
                // Other keys, and the key-down of back, are passed on unhandled.
                return false;
            }
        } );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that came after the view is gone would fill a list no longer shown, with no
        // activity once the fragment is detached, so the request is cancelled and its dialog
        // closed. onCreateView asks again when the view is built anew.
        if (jsonArrayRequest != null) {
            jsonArrayRequest.cancel();
        }
        // Dismissing a dialog that is not showing does nothing, so this runs whether or not a
        // fetch is still open.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
    /**
     * Stores the tapped choice for the current step in SingletonClass and moves to the next
     * fragment. Step 1a saves the country value and ID, 1b the intake and 1l the area of interest.
     * The remaining-count branch is tested before 1l, so on step 1l with a nonzero count nothing
     * is stored and ScoreFragment opens. Any other step moves to a new RadioFragment without
     * storing anything.
     */
    public void Navigate(RadioButtonModel sD) {
        try {
            Fragment fragment = new RadioFragment();
            if (currentStep.equals("1a")) { // After Complete Select Country, Next Fragment going to be Intake

                fragment = new RadioFragment();
                SingletonClass.getInstance().setCountry(sD.getValue());
                SingletonClass.getInstance().setCountryCode(sD.getID());

            } else if (currentStep.equals("1b")) { // After Complete Selcting Intake, Next Fragment going to be Education
                fragment = new RadioFragment();
                SingletonClass.getInstance().setIntake(sD.getValue());
                SingletonClass.getInstance().setIntakeValue(sD.getID());
            } else if (SingletonClass.getInstance().getNoOfRemainingAcademicOptions() != 0) {
                fragment = new ScoreFragment();
            }else if (currentStep.equals("1l")) {
                fragment = new ReviewFragment();
                SingletonClass.getInstance().setAreaOfInterest(sD.getValue());
                SingletonClass.getInstance().setAreaOfInterestCode(sD.getID());
            }

            ((FragmentChangeListener) getActivity()).replaceFragment(fragment, currentStep);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Search-mode counterpart of Navigate. Step 1k stores only the intake ID. Step 1l stores the
     * area of interest and opens CollegeCourseFragment. Step 1a and any other step move to a new
     * RadioFragment with nothing stored. Every exception is printed and swallowed.
     */
    public void SearchNavigate(RadioButtonModel sD) {
        // Navigate in case of college search
        try {
            Fragment fragment = new RadioFragment();
            if (currentStep.equals("1a")) { // After Complete Select Country, Next Fragment going to be Intake
                fragment = new RadioFragment();
            }  else if(currentStep.equals("1k")){
                // it is used for search college option
                SingletonClass.getInstance().setIntakeValue(sD.getID());
                fragment = new RadioFragment();
            } else if (currentStep.equals("1l")) {
                SingletonClass.getInstance().setAreaOfInterest(sD.getValue());
                SingletonClass.getInstance().setAreaOfInterestCode(sD.getID());
                fragment = new CollegeCourseFragment();
            }

            ((FragmentChangeListener) getActivity()).replaceFragment(fragment, currentStep);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fetches the country list. The saved base URL, or "NA" when none is saved, gets "GetCountry"
     * appended. A progress dialog covers the screen while the request runs, and each CountryCode
     * and CountryName pair in the reply becomes an unchecked row.
     */
    public void GetCountry() {


        String URL = getActivity().getSharedPreferences("MyPrefs", getActivity().getApplicationContext().MODE_PRIVATE)
                .getString("URL", "NA");

        final String reqURL = URL + "GetCountry";

        // Created only on first use, so later fetches in this fragment show the same dialog.
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
        }
        // Taps outside cannot close it. Back still can, because setCancelable is left at its
        // default.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {
            jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, reqURL, null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray Response) {

                    // mdata is replaced, not appended to, so each response fully replaces the
                    // list. The items are read into a new list first, so a reply that fails to
                    // parse partway leaves mdata and the adapter as they were.
                    ArrayList<RadioButtonModel> items = new ArrayList<>();
                    try {

                        for (int i = 0; i < Response.length(); i++) {
                            JSONObject obj = (JSONObject) Response.get(i);
                            // The code becomes the model's ID and the name its shown value.
                            // Navigate later stores them as the country code and the country.
                            items.add(new RadioButtonModel(obj.getString("CountryCode"),
                                    obj.getString("CountryName"), false));
                        }

                        mdata = items;
                        // The adapter is rebuilt around the new list so that the rows and the
                        // click handlers read the same mdata.
                        adapter = new Radio_Button_Adapter(getActivity(), mdata, option);
                        list.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // hide the progress dialog
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    // Network failures and timeouts end here. The list keeps what it showed
                    // before, and the user sees no message.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            // Each attempt waits up to 50000 ms, with Volley's default retry count and backoff
            // multiplier.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequest, "GetCountry");

        } catch (Exception e) {
            // Reached only if building or queuing the request throws. The dialog shown above is
            // closed so the screen is not left covered.
            Log.e("VolleyError", e.getMessage());
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

    }


    /**
     * Same flow as GetCountry against "GetAreaOfInterest", turning each DisciplineCode and
     * DisciplineName pair into a row. Navigate and SearchNavigate store the chosen pair as the
     * area of interest code and value.
     */
    public void GetAreaOfInterest() {


        String URL = getActivity().getSharedPreferences("MyPrefs", getActivity().getApplicationContext().MODE_PRIVATE)
                .getString("URL", "NA");

        final String reqURL = URL + "GetAreaOfInterest";
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
        }
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {
            jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, reqURL, null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray Response) {

                    // Built apart from mdata so that a reply which fails to parse partway leaves
                    // the shown list unchanged.
                    ArrayList<RadioButtonModel> items = new ArrayList<>();
                    try {

                        for (int i = 0; i < Response.length(); i++) {
                            JSONObject obj = (JSONObject) Response.get(i);
                            items.add(new RadioButtonModel(obj.getString("DisciplineCode"),
                                    obj.getString("DisciplineName"), false));


                        }

                        // Replacing mdata drops any checked flags that came with the argument
                        // list.
                        mdata = items;
                        adapter = new Radio_Button_Adapter(getActivity(), mdata, option);
                        list.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the dialog whether parsing succeeded or failed.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // hide the progress dialog
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    // On a failed request the previous list stays and only a debug log records the
                    // error.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            // Same timeout and retry settings as the country fetch.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequest, "GetCountry");

        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

    }

    /**
     * Same flow against "GetIntake". IntakeValue becomes the ID and IntakeName the shown value. It
     * is used by step 1b, and by step 1k in search mode, where SearchNavigate keeps only the ID.
     */
    public void GetIntake() {

        String URL = getActivity().getSharedPreferences("MyPrefs", getActivity().getApplicationContext().MODE_PRIVATE)
                .getString("URL", "NA");

        final String reqURL = URL + "GetIntake";
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
        }
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {
            jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET, reqURL, null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray Response) {

                    // Filled apart from mdata, so a reply that fails to parse partway changes
                    // nothing on screen.
                    ArrayList<RadioButtonModel> items = new ArrayList<>();
                    try {

                        for (int i = 0; i < Response.length(); i++) {
                            JSONObject obj = (JSONObject) Response.get(i);
                            items.add(new RadioButtonModel(obj.getString("IntakeValue"),
                                    obj.getString("IntakeName"), false));
                        }

                        // The new list and its adapter replace the old ones only after every
                        // element has parsed.
                        mdata = items;
                        adapter = new Radio_Button_Adapter(getActivity(), mdata, option);
                        list.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after both a full parse and a JSONException, so the dialog never
                        // stays open after a reply.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // hide the progress dialog
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    // The request failed, so the dialog is closed and the list keeps its earlier
                    // rows.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            // Each attempt waits up to 50000 ms before Volley retries with its default count and
            // backoff.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequest, "GetCountry");

        } catch (Exception e) {
            // Reached when building or queuing throws. The dialog is closed here because no reply
            // will come to close it.
            Log.e("VolleyError", e.getMessage());
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

    }
}
