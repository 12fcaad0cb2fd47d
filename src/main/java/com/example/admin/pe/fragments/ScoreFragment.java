/*
 * Collects one academic qualification for the level named in the "Class" argument: passing year,
 * stream or course, score type, score and total, board or university, and medium. On proceed it
 * checks the inputs and stores a QualificationModel in SingletonClass, replacing any earlier entry
 * for the same level. The singleton's remaining-level counter drives navigation. Proceeding
 * decrements it and opens ButtonFragment once it reaches zero, or another ScoreFragment before
 * that. The previous button and the back key increment it, never past the total, and pop the back
 * stack. onItemSelected keeps MAX_SCORE and the total field in step with the chosen score type.
 */
package com.example.admin.pe.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.admin.pe.R;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.QualificationModel;
import com.example.admin.pe.models.RadioButtonModel;
import com.example.admin.pe.models.SingletonClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the item-selected listener only for the score-type spinner; onItemSelected ignores any
 * other parent.
 */
public class ScoreFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    Spinner scoreSelectCategory,passYearSelect,streamSelect,boardSelect,mediumSelect;
    EditText score,totalScore,course;
    LinearLayout proceedLayout,previousLayout;
    /**
     * Upper bound for the entered score. onItemSelected sets it to 100, 10 or 0 ("Other"), and the
     * proceed handler overwrites it with the parsed total before comparing.
     */
    int MAX_SCORE =100;
    /**
     * Replaced in onCreateView by the device's current year, so the passing-year list starts at
     * the real year, not at this initial value.
     */
    int CurrentYear=2017;
    /**
     * Academic level label from the arguments. The code compares it with "10th Standard" and "12th
     * Standard" to choose the stream and board lists, and matches it against the breadcrumb
     * entries and stored qualifications.
     */
    String Class="";
    /**
     * Step label handed to replaceFragment on proceed. It is switched to "1d" when the last level
     * is submitted.
     */
    String CurrentStep="";

    TextView mTitle;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_score, container, false);
        Calendar c = Calendar.getInstance();
        CurrentYear = c.get(Calendar.YEAR);
        mTitle=(TextView)view.findViewById(R.id.title_id3);

        Bundle args = getArguments();
        // With no arguments the title stays unset and Class stays "", which falls into the
        // course-field branch further down.
        if(args != null) {
            String title = args.getString("title");
            CurrentStep=args.getString("CurrentStep");
            Class=args.getString("Class");
            mTitle.setText(title);
        }

        // Breadcrumb row of the selected academic levels, with the current one highlighted
        ArrayList<RadioButtonModel> selectedRadioButtonsList = SingletonClass.getInstance().getSelectedAcademicOptions();
        if(selectedRadioButtonsList!=null) {

            // The loop reads this many entries from the selected list, so that list must hold at
            // least getNoOfTotalAcademicOptions() items or get(i) throws.
            int Level = SingletonClass.getInstance().getNoOfTotalAcademicOptions();
            LinearLayout linearlayout = new LinearLayout(getActivity());
            linearlayout.setOrientation(LinearLayout.HORIZONTAL);
            linearlayout.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayoutParams.setMargins(0, 0, 0, 0);
            linearlayout.setLayoutParams(LinearLayoutParams);
            LinearLayout academic = (LinearLayout) view.findViewById(R.id.ScoreMaster);
            // Inserted at index 1, so the breadcrumb row sits right after the first child of
            // ScoreMaster.
            academic.addView(linearlayout, 1);

            for(int i=0;i<Level;i++) {
                RadioButtonModel tempModel = selectedRadioButtonsList.get(i);
                TextView textView = new TextView(getActivity());
                // Only the last level gets no " >" separator. For levels 10th, 12th and Graduation
                // the row reads "10th Standard >", "12th Standard >", "Graduation".
                if(i==Level-1) {
                    textView.setText(tempModel.getValue());
                }
                else{
                    textView.setText(tempModel.getValue()+" >");
                }
                textView.setPadding(15,0,0,0);
                textView.setTextSize(12);
                textView.setTextColor(Color.BLACK);
                // The entry matching this screen's level is drawn in orange at size 14, while the
                // others stay black at 12.
                if(Class.equals(tempModel.getValue())) {
                    textView.setTextColor(Color.parseColor("#E77411"));
                    textView.setTextSize(14);
                }

                LinearLayout.LayoutParams TextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextViewParams.setMargins(0, 0, 0, 0);
                textView.setLayoutParams(TextViewParams);
                textView.setGravity(Gravity.LEFT);
                linearlayout.addView(textView);
            }

        }

        proceedLayout = (LinearLayout) view.findViewById(R.id.proceedLayout);
        previousLayout = (LinearLayout) view.findViewById(R.id.previousLayout);

        scoreSelectCategory = (Spinner) view.findViewById(R.id.scoreSelectCategory);
        passYearSelect = (Spinner) view.findViewById(R.id.passYearSelect);
        streamSelect = (Spinner) view.findViewById(R.id.streamSelect);
        boardSelect = (Spinner) view.findViewById(R.id.boardSelect);
        mediumSelect = (Spinner) view.findViewById(R.id.mediumSelect);

        score = (EditText) view.findViewById(R.id.score);
        // Focusing the score field and asking for the soft keyboard lets the user start typing at
        // once. SHOW_IMPLICIT is only a request the system may ignore.
        score.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(score, InputMethodManager.SHOW_IMPLICIT);

        totalScore = (EditText) view.findViewById(R.id.totalScore);

        List<String> passingYear = new ArrayList<String>();
        passingYear.add("Passing Year");
        // Offers the current year and the 19 years before it after the placeholder. With a current
        // year of 2024 the choices run from 2024 down to 2005.
        for(int i=0;i<20;i++){
            String year=String.valueOf(CurrentYear-i);
            passingYear.add(year);


        }
        ArrayAdapter<String> dataAdapterYear = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, passingYear);
        dataAdapterYear.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        passYearSelect.setAdapter(dataAdapterYear);

        List<String> streamList = new ArrayList<String>();
        // 10th Standard gets only "General" with no placeholder, so the stream check never blocks
        // it. 12th Standard starts with the "Stream" placeholder. Any other level hides the stream
        // section, shows the course field and leaves this list empty.
        if(Class.equals("10th Standard")){
            streamList.add("General");
        }
        else if(Class.equals("12th Standard")) {
            streamList.add("Stream");
            streamList.add("Arts");
            streamList.add("Commerce");
            streamList.add("Non-Medical");
            streamList.add("Medical");

        }
        else{
            LinearLayout additional=(LinearLayout) view.findViewById(R.id.streamSection);
            additional.setVisibility(View.GONE);
            course = (EditText) view.findViewById(R.id.course);
            course.setVisibility(View.VISIBLE);
            // AllCaps turns typed course names into upper case as they are entered.
            course.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, streamList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        streamSelect.setAdapter(dataAdapter);

        List<String> scoreSelectList = new ArrayList<String>();
        scoreSelectList.add("Percentage");
        scoreSelectList.add("CGPA");
        scoreSelectList.add("CPI");
        scoreSelectList.add("Other");
        ArrayAdapter<String> dataAdapterScore = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, scoreSelectList);
        dataAdapterScore.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        scoreSelectCategory.setAdapter(dataAdapterScore);
        // Android normally reports an initial selection of position 0 once the spinner is laid
        // out. That runs the "Percentage" branch, which disables the total field and fills it with
        // 100.
        scoreSelectCategory.setOnItemSelectedListener(this);


        List<String> boardList = new ArrayList<String>();
        // School levels get boards and all other levels get universities. Each list's first entry
        // is a placeholder that proceed rejects.
        if(Class.equals("10th Standard") || Class.equals("12th Standard")){
            boardList.add("Board");
            boardList.add("CBSE");
            boardList.add("State Govt. Board");
            boardList.add("ICSE");
            boardList.add("Others");

        }

        else {
            boardList.add("University");
            boardList.add("GNDU");
            boardList.add("DU");
            boardList.add("LPU");
            boardList.add("Amity");
            boardList.add("Sikkim");
            boardList.add("Others");
        }

        ArrayAdapter<String> dataAdapterBoard = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, boardList);
        dataAdapterBoard.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        boardSelect.setAdapter(dataAdapterBoard);


        List<String> mediumList = new ArrayList<String>();
        // The text after the hyphen is what gets stored: "Medium-English" is saved as "English",
        // while "Other" is kept whole.
        mediumList.add("Medium-English");
        mediumList.add("Other");

        ArrayAdapter<String> dataAdapterMedium = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, mediumList);
        dataAdapterMedium.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        mediumSelect.setAdapter(dataAdapterMedium);

        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the decrement made when the previous screen proceeded. The cap at the
                // total keeps repeated back presses from pushing the counter above the number of
                // levels.
                int noofRemaining = SingletonClass.getInstance().getNoOfRemainingAcademicOptions();
                if (noofRemaining < SingletonClass.getInstance().getNoOfTotalAcademicOptions()) {
                    SingletonClass.getInstance().setNoOfRemainingAcademicOptions(noofRemaining + 1);
                }
                // The pop only happens when there is a back-stack entry. The step view is reset to
                // "1" first.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                    FragmentChangeListener fc1 = (FragmentChangeListener) getActivity();
                    fc1.setStepViewPosition("1");
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });


        proceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays -1 unless a stored qualification with the same level is found below, and
                // that decides between replace and append.
                int arrayIndex=-1;

                // Checks run in a fixed order, and each failure shows a toast and returns, so the
                // user sees only the first problem.
                if(passYearSelect.getSelectedItem().toString().equals("Passing Year")){
                    Toast.makeText(getActivity(), "Please Select Passing Year", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With an empty stream list (levels other than 10th/12th) getSelectedItem()
                // returns null, and this check is skipped.
                if(streamSelect.getSelectedItem()!=null && streamSelect.getSelectedItem().toString().equals("Stream")){
                    Toast.makeText(getActivity(), "Please Select Stream", Toast.LENGTH_SHORT).show();
                    return;
                }

                // course is assigned only in the non-school branch, so this check applies only to
                // those levels.
                if(course!=null && course.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Please Enter Course Name", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(score!=null && score.getText().toString().equals("")){
                    score.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Score", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(boardSelect.getSelectedItem().toString().equals("Board") || boardSelect.getSelectedItem().toString().equals("University")){
                    Toast.makeText(getActivity(), "Please Select Board/University", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The total can be empty only under "Other", since the other score types fill and
                // lock it.
                if(totalScore.getText().toString().equals("")) {
                    totalScore.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Total Score", Toast.LENGTH_SHORT).show();
                    return;
                }
                float myScore;
                try {
                    myScore = Float.parseFloat(score.getText().toString());
                    // MAX_SCORE is re-read from the total field here because "Other" lets the
                    // user type any total. A score such as "." or a total that is not a whole
                    // number in int range is refused like a score above the total.
                    MAX_SCORE = Integer.parseInt(totalScore.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Please Enter Valid Score", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares the float score with the integer total. With a total of 10, a CGPA of
                // 9.5 passes, while 101 against a total of 100 is refused.
                if(myScore>MAX_SCORE){
                    Toast.makeText(getActivity(), "Please Enter Valid Score", Toast.LENGTH_SHORT).show();
                    return;
                }



                QualificationModel qualificationModelobject = new QualificationModel();
                qualificationModelobject.AcademicLevel=Class;
                qualificationModelobject.PasssingYear = passYearSelect.getSelectedItem().toString();
                qualificationModelobject.ScoreType = scoreSelectCategory.getSelectedItem().toString();
                // Stored as the typed text plus the parsed total, for example "8.2/10" or
                // "450/500".
                qualificationModelobject.Score = score.getText().toString()+"/"+MAX_SCORE;
                // School levels take the spinner's stream, and other levels take the typed course
                // name.
                if(Class.equals("12th Standard") || Class.equals("10th Standard")){
                    qualificationModelobject.Stream= streamSelect.getSelectedItem().toString();
                }
                else{
                    qualificationModelobject.Stream= course.getText().toString();
                }
                qualificationModelobject.Board = boardSelect.getSelectedItem().toString();
                String medium=mediumSelect.getSelectedItem().toString();
                qualificationModelobject.Medium = medium;
                if(!medium.equals("Other"))
                qualificationModelobject.Medium =medium.split("-")[1];


                // Replace an existing entry for this academic level, otherwise append
                ArrayList<QualificationModel> array=SingletonClass.getInstance().getQualificationModelArrayList();
                // Only the first entry with this level is replaced, so resubmitting a level after
                // going back keeps one entry per level instead of adding another.
                if(array!=null) {
                    for (int i = 0; i < array.size(); i++) {
                        if (array.get(i).AcademicLevel.equals(Class)) {
                            arrayIndex = i;
                            break;
                        }
                    }
                }

                if(arrayIndex!=-1){
                    SingletonClass.getInstance().setQualificationModelArrayListObjectReplace(qualificationModelobject,arrayIndex);
                }
                else {
                    SingletonClass.getInstance().setQualificationModelArrayListObject(qualificationModelobject);
                }

                // Decrements the remaining count for this submission. When it was 1 and becomes 0,
                // the next screen is ButtonFragment with step "1d". Otherwise a new ScoreFragment
                // follows with CurrentStep unchanged.
                int noofRemaining=SingletonClass.getInstance().getNoOfRemainingAcademicOptions();
                SingletonClass.getInstance().setNoOfRemainingAcademicOptions(noofRemaining-1);
                Fragment scoreFragment = new ScoreFragment();
                if(SingletonClass.getInstance().getNoOfRemainingAcademicOptions()==0){
                    CurrentStep="1d";
                    scoreFragment=new ButtonFragment();
                }
                // The host activity must implement FragmentChangeListener, or this cast throws
                // ClassCastException.
                FragmentChangeListener fc = (FragmentChangeListener)getActivity();
                fc.replaceFragment(scoreFragment,CurrentStep);
            }
        });



        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent.equals(scoreSelectCategory)) {
            // Every choice clears the score so it is re-entered against the new scale. Percentage
            // locks the total at 100, and CGPA and CPI lock it at 10.
            if (scoreSelectCategory.getSelectedItem().toString().equals("Percentage")) {
                MAX_SCORE = 100;
                totalScore.setEnabled(false);
                totalScore.setText("100");
                score.setText("");
            } else if (scoreSelectCategory.getSelectedItem().toString().equals("CGPA")) {
                MAX_SCORE = 10;
                totalScore.setEnabled(false);
                totalScore.setText("10");
                score.setText("");
            } else if (scoreSelectCategory.getSelectedItem().toString().equals("CPI")) {
                MAX_SCORE = 10;
                totalScore.setEnabled(false);
                totalScore.setText("10");
                score.setText("");
            } else {
                // "Other" sets MAX_SCORE to 0 and clears and unlocks the total, so the user must
                // type it and proceed parses it before the comparison.
                score.setText("");
                MAX_SCORE = 0;
                totalScore.setText("");
                totalScore.setEnabled(true);
            }
        }
    }

    /**
     * Nothing to reset; MAX_SCORE and the total field keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus for its key listener to get the back key.
        // Once the user taps a field, key events go to that field, so the fields get the same
        // listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        View.OnKeyListener backKey = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacts on ACTION_UP only, so one back press changes the remaining count once,
                // not on both the down and up events; returning true consumes the key so the
                // default back handling does not also run. Like the previous button, it resets
                // the step view to "1" before popping.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Same counter rule as the previous button: add one back without passing the
                    // total.
                    int noofRemaining=SingletonClass.getInstance().getNoOfRemainingAcademicOptions();
                    if(noofRemaining<SingletonClass.getInstance().getNoOfTotalAcademicOptions()){
                        SingletonClass.getInstance().setNoOfRemainingAcademicOptions(noofRemaining+1);
                    }
                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
                        ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                        getActivity().getSupportFragmentManager().popBackStackImmediate();

                    }

                    return true;
                }
                return false;
            }
        };
        getView().setOnKeyListener(backKey);
        // course is null for school levels and is skipped. The other two fields always exist in
        // the layout.
        for (EditText field : new EditText[] {score, totalScore, course}) {
            if (field != null) {
                field.setOnKeyListener(backKey);
            }
        }

    }
}
