/*
 * Collects the reading, writing, listening and speaking scores of an English test and validates
 * them. Each score must be filled in, parse as a number, and not exceed a per-section maximum: 9
 * when the "Class" argument contains "IELTS", otherwise 80. Valid scores are stored as typed into
 * the shared SingletonClass, and the host activity, cast to FragmentChangeListener, then swaps in
 * ButtonFragment. The previous button and the Back key both pop the back stack and reset the step
 * indicator to "1". The host activity must implement FragmentChangeListener.
 */
package com.example.admin.pe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.admin.pe.R;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.SingletonClass;

public class EnglishScoreFragment extends Fragment{
    TextView mTitle;
    LinearLayout proceedLayout,previousLayout;
    /**
     * Filled from the fragment arguments. Without arguments the empty defaults leave Class without
     * "IELTS", so the maximum becomes 80.
     */
    String Class="",CurrentStep="";


    /**
     * The four score inputs and their matching total fields. The total fields only display the
     * maximum chosen below.
     */
    EditText Rscore,Wscore,Sscore,Lscore,RtotalScore,WtotalScore,StotalScore,LtotalScore;

    /**
     * The upper bound for every section, set once in onCreateView and read by the proceed handler.
     */
    private int MaxScore=0;
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_english_score,container,false);

        mTitle=view.findViewById(R.id.title_id);
        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            String title=bundle.getString("title");
            mTitle.setText(title);
            // CurrentStep is handed unchanged to replaceFragment when the user proceeds.
            CurrentStep=bundle.getString("CurrentStep");
            Class=bundle.getString("Class");
        }
        proceedLayout=view.findViewById(R.id.proceedLayout);
        previousLayout=view.findViewById(R.id.previousLayout);

        Rscore=view.findViewById(R.id.Rscore);
        // Focuses the first field and asks for the keyboard. SHOW_IMPLICIT is only a request, and
        // the system may decline to show the keyboard.
        Rscore.requestFocus();
        InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(Rscore,InputMethodManager.SHOW_IMPLICIT);
        Wscore=view.findViewById(R.id.Wscore);
        Sscore=view.findViewById(R.id.Sscore);
        Lscore=view.findViewById(R.id.Lscore);
        RtotalScore=view.findViewById(R.id.RtotalScore);
        WtotalScore=view.findViewById(R.id.WtotalScore);
        StotalScore=view.findViewById(R.id.StotalScore);
        LtotalScore=view.findViewById(R.id.LtotalScore);
        // The check is a case-sensitive substring match, so "IELTS Academic" gives a maximum of 9,
        // while "ielts" or any other class gives 80.
        if(Class.contains("IELTS"))
        {
            MaxScore=9;
            RtotalScore.setText("9");
            WtotalScore.setText("9");
            StotalScore.setText("9");
            LtotalScore.setText("9");
        }
        else
        {
            MaxScore=80;
            RtotalScore.setText("80");
            WtotalScore.setText("80");
            StotalScore.setText("80");
            LtotalScore.setText("80");
        }

        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pops when an entry exists. On an empty back stack the click does nothing.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });

        proceedLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // The fields are checked in the order reading, writing, listening, speaking, and
                // only the first empty one gets a toast. A field holding only spaces counts as
                // filled and is then caught by the parse step.
                if(Rscore!=null && !Rscore.getText().toString().equals("")) {
                    if (Wscore != null && !Wscore.getText().toString().equals("")) {
                        if (Lscore != null && !Lscore.getText().toString().equals("")) {
                            if (Sscore != null && !Sscore.getText().toString().equals("")) {

                                // Float.parseFloat throws NumberFormatException on text it cannot
                                // parse, such as "." alone, which is refused as an invalid score.
                                Float ReadingScore,WritingScore,ListeningScore,SpeakingScore;
                                try {
                                    ReadingScore=Float.parseFloat(Rscore.getText().toString());
                                    WritingScore=Float.parseFloat(Wscore.getText().toString());
                                    ListeningScore=Float.parseFloat(Lscore.getText().toString());
                                    SpeakingScore=Float.parseFloat(Sscore.getText().toString());
                                } catch (NumberFormatException e) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Score", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Only the upper bound is compared, with MaxScore promoted to
                                // float. With IELTS, "9.5" gives 9.5 > 9 and the reading toast is
                                // shown, while "8.5" passes. The first failing section wins.
                                if(ReadingScore>MaxScore) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Reading Score", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                else if(WritingScore>MaxScore) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Writing Score", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                else if(ListeningScore>MaxScore) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Listening Score", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                else if(SpeakingScore>MaxScore) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Speaking Score", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                else {

                                    // The raw text is stored, not the parsed float, so an entry
                                    // such as "07" is kept as "07".
                                    SingletonClass.getInstance().setScoreInReading(Rscore.getText().toString());
                                    SingletonClass.getInstance().setScoreInListening(Lscore.getText().toString());
                                    SingletonClass.getInstance().setScoreInWriting(Wscore.getText().toString());
                                    SingletonClass.getInstance().setScoreInSpeaking(Sscore.getText().toString());


                                    // Any exception from the cast or the replacement is only
                                    // printed, and the user stays on this page with the scores
                                    // already saved.
                                    try {

                                        ButtonFragment fragment = new ButtonFragment();
                                        ((FragmentChangeListener) getActivity()).replaceFragment(fragment, CurrentStep);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please Enter Speaking Score", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(getActivity(), "Please Enter Listening Score", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Enter Writing Score", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Enter Reading Score", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus, or it will not receive key events. Once
        // the user taps a score field, key events go to that field, so the fields get the same
        // listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        View.OnKeyListener backKey = new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Acting only on ACTION_UP keeps one press from being handled twice. Returning
                // true consumes Back even when nothing is popped, so the activity is not closed
                // from here. Like the previous button, it resets the step indicator to "1".
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                    // popBackStackImmediate runs the pop synchronously, so the previous fragment
                    // is showing when onKey returns.
                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0)
                    {
                        ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                    return true;
                }
                return false;
            }
        };
        getView().setOnKeyListener(backKey);
        for (EditText field : new EditText[] {Rscore, Wscore, Lscore, Sscore}) {
            field.setOnKeyListener(backKey);
        }
    }
}
