/*
 * Lets the user choose work experience as whole years (0 to 4) and months (0 to 11) from two
 * spinners. Proceeding with "0 Year" and "0 Month" together is refused with a toast. Any other
 * pair is joined into one string, stored in the shared SingletonClass, and the host activity, cast
 * to FragmentChangeListener, swaps in RadioFragment. The previous button and the Back key pop the
 * back stack and reset the step indicator to "1".
 */
package com.example.admin.pe.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.admin.pe.R;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.SingletonClass;

import java.util.ArrayList;
import java.util.List;

public class ExperienceFragment extends Fragment {


    TextView mTitle;
    LinearLayout proceedLayout,previousLayout;
    /**
     * Taken from the "CurrentStep" argument and passed to replaceFragment on proceed. It stays
     * empty when no arguments are given.
     */
    String CurrentStep="";
    Spinner expYearSelect,expMonthSelect;

     public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {


        View view=inflater.inflate(R.layout.fragment_experience,container,false);

        mTitle=view.findViewById(R.id.title_id);
        expYearSelect=view.findViewById(R.id.expYearSelect);
        expMonthSelect=view.findViewById(R.id.expMonthSelect);

        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            String title=bundle.getString("title");
            mTitle.setText(title);
            CurrentStep=bundle.getString("CurrentStep");
        }

         // These labels are the exact text that gets stored, so changing their wording changes the
         // saved value and the "0 Year" comparison below.
         List<String> expYear = new ArrayList<>();
         expYear.add("0 Year");
         expYear.add("1 Year");
         expYear.add("2 Year");
         expYear.add("3 Year");
         expYear.add("4 Year");
         ArrayAdapter<String> expYearDataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_selectable_list_item, expYear);
         // The same simple layout is used for the closed spinner and for its drop-down rows.
         expYearDataAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
         expYearSelect.setAdapter(expYearDataAdapter);

         List<String> expMonth = new ArrayList<>();
         expMonth.add("0 Month");
         expMonth.add("1 Month");
         expMonth.add("2 Month");
         expMonth.add("3 Month");
         expMonth.add("4 Month");
         expMonth.add("5 Month");
         expMonth.add("6 Month");
         expMonth.add("7 Month");
         expMonth.add("8 Month");
         expMonth.add("9 Month");
         expMonth.add("10 Month");
         expMonth.add("11 Month");

         ArrayAdapter<String> expMonthDataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_selectable_list_item, expMonth);
         expMonthDataAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
         expMonthSelect.setAdapter(expMonthDataAdapter);

    proceedLayout=view.findViewById(R.id.proceedLayout);
         previousLayout=view.findViewById(R.id.previousLayout);

         previousLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                     ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                     getActivity().getSupportFragmentManager().popBackStackImmediate();
                 }
             }
         });
         proceedLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {



                 // Both lists are non-empty, so each spinner has a selection and getSelectedItem
                 // returns a label. Only the pair of two zeros is rejected; for example, "0 Year"
                 // with "3 Month" is accepted.
                 if(expYearSelect.getSelectedItem().toString().equals("0 Year") && expMonthSelect.getSelectedItem().toString().equals("0 Month"))
                 {
                     Toast.makeText(getActivity(), "Please Select Your Experience Year/Month", Toast.LENGTH_SHORT).show();
                 }
                 else
                 {
                     // The stored value is the year label, then "-", then the month label, for
                     // example "2 Year-6 Month".
                     String WorkExpDuration=expYearSelect.getSelectedItem().toString()+"-"+expMonthSelect.getSelectedItem().toString();
                     SingletonClass.getInstance().setWorkExpDuration(WorkExpDuration);
                     RadioFragment fragment = new RadioFragment();
                     ((FragmentChangeListener) getActivity()).replaceFragment(fragment, CurrentStep);
                 }
             }
         });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The root view was made focusable and given focus just above, which it needs to receive
        // key events.
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Back is consumed on key release even with an empty back stack. Like the
                // previous button, it resets the step indicator to "1" before popping.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                    // Pops only when the back stack has an entry. With an empty stack, Back is
                    // still consumed and nothing happens.
                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0)
                    {
                        ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                    return true;
                }
                return false;
            }
        } );
    }
}
