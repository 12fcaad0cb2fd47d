/*
 * Runs a step-by-step college search inside one fragment container. onCreate shows the first step,
 * a RadioFragment for step "1a". Each step's fragment then calls replaceFragment through
 * FragmentChangeListener, passing the next fragment and its own step code; this activity fills in
 * that fragment's arguments and swaps it in on the back stack. The visibility flags tie the
 * lifecycle to the flow: a step change that arrives while paused is dropped and marks a reload,
 * and onResume then restarts from the first step with an empty back stack.
 */
package com.example.admin.pe.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.admin.pe.R;
import com.example.admin.pe.fragments.RadioFragment;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.RadioButtonModel;
import com.example.admin.pe.services.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.Map;

public class SearchCollegeActivity extends AppCompatActivity implements FragmentChangeListener {
    /**
     * Taken in onCreate before the first step loads; loadDefaultFragment and replaceFragment both
     * need it set.
     */
    FragmentManager myFragmentManager;
    ArrayList<RadioButtonModel> mdata;
    /**
     * Starts true so onCreate loads the first step, unless the steps come back from a saved
     * state; onPause clears it and onResume sets it again.
     */
    Boolean isActivityVisible = true;
    /**
     * Set by replaceFragment when a step change arrives while paused; onResume clears it and
     * reloads the first step, and onCreate clears it for each new instance.
     */
    Boolean IsNeedReload = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_college);
        IsNeedReload = false;
        myFragmentManager = getSupportFragmentManager();
        if (isActivityVisible && savedInstanceState == null){
            loadDefaultFragment();
        }

    }
    /**
     * Builds the first step with a fresh bundle (option 0, search mode, step "1a", isFreshCase
     * "Y"), then empties the back stack before showing it.
     */
    private void loadDefaultFragment() {
        Fragment fragment = new RadioFragment();
        Bundle bundle = new Bundle();
        String title = "Interested Country ?";
        bundle.putString("title", title);
        bundle.putInt("option", 0);
        bundle.putBoolean("IsSearch", true);
        bundle.putString("CurrentStep", "1a");
        bundle.putString("isFreshCase", "Y");
        fragment.setArguments(bundle);

        // Popping with a null name and INCLUSIVE removes every back-stack entry, so a reload from
        // onResume drops all steps that replaceFragment had added.
        myFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = myFragmentManager.beginTransaction();
        // Replaces the first step the pop leaves, and stays off the back stack, so Back from the
        // first step leaves the activity.
        ft.replace(R.id.fragment_container, fragment, "First");
        ft.commit();
    }
    @Override
    public void onResume() {
        super.onResume();
        // warn when there is no network connection
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
        }
        isActivityVisible = true;
        // The flag is cleared before the reload, so one missed step change causes one restart and
        // not a restart on every later resume.
        if (IsNeedReload) {
            IsNeedReload = false;
            loadDefaultFragment();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }
    @Override
    public void replaceFragment(Fragment fragment,  String currentStep) {
        try {
            if (currentStep.equals("1a")) {
                Bundle bundle = new Bundle();

                String title = "Intake applying for ?";
                bundle.putString("title", title);
                bundle.putString("CurrentStep", "1k");
                bundle.putBoolean("IsSearch", true);
                fragment.setArguments(bundle);
            }else if(currentStep.equals("1k")){
                Bundle bundle = new Bundle();
                String  title = "Area Of Interest ?";
                bundle.putString("title", title);
                bundle.putString("CurrentStep", "1l");
                bundle.putInt("option",0);
                bundle.putBoolean("IsSearch", true);
                fragment.setArguments(bundle);
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putString("title", "College List");
                bundle.putBoolean("IsSearch", true);
                fragment.setArguments(bundle);
            }
            // Transactions run only while resumed; when paused the fragment is discarded and
            // IsNeedReload makes onResume restart at "1a". The tag is the caller's step, so the
            // intake fragment is tagged "1a".
            if (isActivityVisible) {
                FragmentTransaction ft = myFragmentManager.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, currentStep);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                IsNeedReload = true;
            }
        }catch (Exception e){
            // Any failure is shown only as a toast, and the screen stays on the current step.
            Toast.makeText(this, e.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void NextStepFragment(Fragment fragment,  String step) {

    }
    @Override
    public void setStepViewPosition(String step) {
    }
    @Override
    public void removeAllFragments() {

    }
    @Override
    public void PassValues(int Option,  Map<String, String> mapActualResult) {

    }
}
