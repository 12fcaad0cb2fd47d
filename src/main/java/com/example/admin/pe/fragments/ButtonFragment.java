/*
 * Shows one question of a step-by-step questionnaire as a single-choice list, built from the
 * option list, title, step id and option flag in its arguments. A tap on an option or on Proceed
 * passes the chosen item to Navigate. Navigate stores the answer in SingletonClass, picks the next
 * fragment and step id from the current step, and hands both to the host activity through
 * FragmentChangeListener, which the host must implement for the cast to work. Previous and the
 * hardware back key both pop the back stack; when leaving step 1e, both first give back one
 * remaining academic option.
 */
package com.example.admin.pe.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.admin.pe.R;
import com.example.admin.pe.adapters.Radio_Button_Adapter;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.RadioButtonModel;
import com.example.admin.pe.models.SingletonClass;

import java.util.ArrayList;

public class ButtonFragment extends Fragment {
    TextView mTitle;
    ListView list;
    ArrayList<RadioButtonModel> mdata;
    Radio_Button_Adapter adapter;
    RadioButtonModel SelectedObj;
    Runnable pendingNavigate;
    /**
     * Step id of this screen; it stays empty when there are no arguments, and Navigate may
     * overwrite it before handing it to the activity.
     */
    String CurrentStep = "";
    LinearLayout proceedLayout,previousLayout;
    int option = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_button, container, false);
        mTitle = (TextView)view.findViewById(R.id.title_id2);
        proceedLayout = (LinearLayout) view.findViewById(R.id.proceedLayout);
        previousLayout = (LinearLayout) view.findViewById(R.id.previousLayout);
        Bundle bundle = getArguments();
        // Without arguments, no list, title, step or button listeners are set up, so Previous and
        // Proceed do nothing.
        if(bundle!=null) {
            mdata = bundle.getParcelableArrayList("array");
            mTitle.setText(bundle.getString("title"));
            CurrentStep = bundle.getString("CurrentStep");
            option = bundle.getInt("option");
            list = (ListView) view.findViewById(R.id.listV2);

            if(mdata!=null) {

                // The option value is passed unchanged to the adapter. The adapter draws from the
                // same mdata objects whose checked flags the click handler changes, which is why
                // notifyDataSetChanged follows each tap.
                adapter = new Radio_Button_Adapter(getActivity(), mdata, option);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        SelectedObj = mdata.get(i);
                        // Tapping an unchecked item clears every other item, checks this one, and
                        // navigates after 500 ms so the new check mark can be seen first. Tapping
                        // an item that is already checked navigates at once. Either way a
                        // navigation still pending from an earlier tap is dropped, so only the
                        // last choice moves on, once.
                        view.removeCallbacks(pendingNavigate);
                        if (!SelectedObj.getIsChecked()) {
                            for (int j = 0; j < mdata.size(); j++) {
                                if (j != i) {
                                    RadioButtonModel radioObject = mdata.get(j);
                                    radioObject.setChecked(false);
                                    mdata.set(j,radioObject);
                                }
                            }
                            SelectedObj.setChecked(true);
                            mdata.set(i,SelectedObj);

                            // SelectedObj is read when the delayed task runs, not when it is
                            // posted, so it is the newest choice.
                            pendingNavigate = new Runnable() {
                                @Override
                                public void run() {
                                    Navigate(SelectedObj);
                                }
                            };
                            view.postDelayed(pendingNavigate, 500);
                        }else{
                            Navigate(SelectedObj);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            previousLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(CurrentStep.equals("1e")){
                        // Leaving step 1e backwards returns one academic option to the remaining
                        // count, capped at the total: 2 remaining of 3 becomes 3, and 3 of 3 stays
                        // 3.
                        int count = SingletonClass.getInstance().getNoOfRemainingAcademicOptions();
                        if(count<SingletonClass.getInstance().getNoOfTotalAcademicOptions())
                        SingletonClass.getInstance().setNoOfRemainingAcademicOptions(count+1);
                    }
                    // The step view is reset to 1 and the top fragment popped only when the back
                    // stack is not empty; otherwise the tap does nothing more.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
            });

            proceedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean isSelected = false;
                    RadioButtonModel r;
                    if(mdata!=null) {

                        // Proceed uses the first checked item. With none checked it shows a Toast
                        // and does not navigate; with a null list it does nothing.
                        for (int i = 0; i < mdata.size(); i++) {
                            r = mdata.get(i);
                            if (r.getIsChecked()) {
                                isSelected = true;
                                SelectedObj = r;
                                break;
                            }
                        }
                        if (!isSelected) {
                            Toast.makeText(getActivity(), "Please select your option", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Navigate(SelectedObj);
                    }
                }
            });
        }
        return view;
    }
    /**
     * By default the next screen is another ButtonFragment and the step id is left unchanged; only
     * the branches below change either one.
     */
    public void Navigate(RadioButtonModel selectedOption){
        // A NullPointerException anywhere in this block, such as from a missing activity, is
        // printed and no fragment is replaced.
        try {
            Fragment f = new ButtonFragment();
            // For step 1e the option text picks the next step: a value containing IELTS keeps 1e,
            // one containing PTE gives 1f, and anything else gives 1i. IELTS is tested first, so a
            // value containing both stays 1e. The full value is saved as the selected English
            // exam, which ApplicationReadyFragment later compares with None.
            if (CurrentStep.equals("1e")) {
                if (selectedOption.getValue().contains("IELTS")) {
                    CurrentStep = "1e";
                } else if (selectedOption.getValue().contains("PTE")) {
                    CurrentStep = "1f";
                } else  {
                    CurrentStep = "1i";
            }
            SingletonClass.getInstance().setSelectedEnglishExam(selectedOption.getValue());

        }else if(CurrentStep.equals("1g")||CurrentStep.equals("1h")){
            // Steps 1g and 1h store the chosen value as the overall English score and move to
            // EnglishScoreFragment under the same step id.
            SingletonClass.getInstance().setScoreInEnglishOverall(selectedOption.getValue());
            f = new EnglishScoreFragment();
        }
        else if(CurrentStep.equals("1j")){
            // Only the exact value Yes counts as having work experience; it keeps step 1j and
            // opens ExperienceFragment. Any other text leads to step 1k, an empty duration and
            // RadioFragment.
            Boolean isExpDuration  = selectedOption.getValue().equals("Yes");
            SingletonClass.getInstance().setIsExpDuration(isExpDuration);
            if(isExpDuration){
                CurrentStep = "1j";
                f = new ExperienceFragment();
            }else{
                CurrentStep = "1k";
                SingletonClass.getInstance().setWorkExpDuration("");
                f = new RadioFragment();
            }
        }
        ((FragmentChangeListener) getActivity()).replaceFragment(f, CurrentStep);

    }catch(NullPointerException e){
        e.printStackTrace();
    }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus, or its key listener would
        // not receive the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The back key is handled on ACTION_UP only. It always returns true, so even with
                // an empty back stack the key is consumed and the activity is not closed from
                // here. Like the Previous button, it resets the step view position to "1".
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(CurrentStep.equals("1e")){
                        int count = SingletonClass.getInstance().getNoOfRemainingAcademicOptions();
                        if(count<SingletonClass.getInstance().getNoOfTotalAcademicOptions())
                            SingletonClass.getInstance().setNoOfRemainingAcademicOptions(count+1);
                    }
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                        return true;
                    } else {

                        return true;
                    }
                }
                return false;
            }
        });
    }
}
