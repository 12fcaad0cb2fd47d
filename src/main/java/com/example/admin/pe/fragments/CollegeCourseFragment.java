/*
 * Shows the colleges and courses returned by a GET request for the chosen area of interest and
 * intake, and lets the user shortlist up to three courses across all colleges. onCreateView reads
 * the arguments, wires the back and proceed buttons and calls GetCollegeCourseList. That call's
 * response fills arrCollegeList, after which initView inflates one card per college and
 * startAnimation plays the swipe hint. The shortlist lives in SingletonClass, and this file
 * changes it only in addRemoveCourse, which a course-picker dialog's Done button calls with 0 to
 * add or 1 to edit. In search mode the ratio, navigation and shortlist controls are hidden, so the
 * page only displays results.
 */
package com.example.admin.pe.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.activities.WebViewActivity;
import com.example.admin.pe.adapters.CommonListAdapter;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.CollegeCourseModel;
import com.example.admin.pe.models.CollegeModel;
import com.example.admin.pe.models.CourseModel;
import com.example.admin.pe.models.MySpannable;
import com.example.admin.pe.models.SingletonClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both swipe-hint animations, so onAnimationEnd tells them apart by
 * comparing against animMove; the rest runs from view, dialog and Volley callbacks on the main
 * thread.
 */
public class CollegeCourseFragment extends Fragment implements Animation.AnimationListener {

    /**
     * Container to which initView appends one inflated card per college, in the order the server
     * returned them.
     */
    LinearLayout cardView;
    LinearLayout proceedLayout, previousLayout;
    private LayoutInflater mInflater;
    /**
     * Colleges from the last response. Each entry's position is the view id given to its card's
     * add, web and video controls, so those handlers read their college back with
     * get(view.getId()).
     */
    ArrayList<CollegeModel> arrCollegeList;
    ImageLoader imageLoader;
    TextView mTitle, note;
    Animation animMove, animFade;
    ImageView swipeImage;

    /**
     * One dialog object shared by every card. initView creates a new one per card and overwrites
     * this field, so clicks on any card reuse the one created last, and each click rebinds its
     * list, Done and Cancel before showing it.
     */
    private Dialog collegeListDialog;
    /**
     * Working reference to the shortlist, reloaded from SingletonClass in the remove handler and
     * at the start of addRemoveCourse, so it is only as fresh as the last of those calls.
     */
    private ArrayList<CollegeCourseModel> selectedCollegeCoursesArrayList;
    /**
     * Course list of the college whose dialog was opened last. addRemoveCourse walks it to find
     * the ticked rows, so each handler sets it before the dialog can be confirmed.
     */
    private ArrayList<CourseModel> SelectedCourseList;
    TextView RatioIndicator;
    /**
     * Created once and reused by each GetCollegeCourseList call; the response, error and
     * request-failure paths each dismiss it.
     */
    private ProgressDialog pDialog;
    private AlertDialog dialog;
    TextView nocollegefound;
    /**
     * Posts the half-second delayed start of the swipe hint in startAnimation.
     */
    final Handler handler = new Handler();
    String stepNext = "";
    LinearLayout animationContainer;

    /**
     * True when opened from search. Set from the IsSearch argument, it hides the ratio, navigation
     * and shortlist controls and suppresses the delayed help alert.
     */
    Boolean IsSearchCollegeOption = false;

    /**
     * Inflates the page, binds its views, applies the arguments and search mode, wires previous
     * and proceed, then starts the network load. Cards appear only after the response arrives, so
     * the returned view starts with an empty card container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_college_course,
                container, false);
        proceedLayout = (LinearLayout) rootView.findViewById(R.id.proceedLayout);
        previousLayout = (LinearLayout) rootView.findViewById(R.id.previousLayout);
        swipeImage = (ImageView) rootView.findViewById(R.id.swipeImage);
        animationContainer = (LinearLayout) rootView.findViewById(R.id.animationContainer);
        // The hint container starts hidden. startAnimation shows it after a delay, and the
        // empty-result path shows it with only the no-college text.
        animationContainer.setVisibility(View.GONE);

        nocollegefound = (TextView) rootView.findViewById(R.id.nofoundcollege);
        nocollegefound.setVisibility(nocollegefound.GONE);

        mTitle = (TextView) rootView.findViewById(R.id.title_id4);
        note = (TextView) rootView.findViewById(R.id.note);
        RatioIndicator = (TextView) rootView.findViewById(R.id.ratio);
        cardView = (LinearLayout) rootView.findViewById(R.id.id_layout);
        selectedCollegeCoursesArrayList = new ArrayList<>();
        //Check arguments
        Bundle arg = getArguments();
        // Without arguments the title keeps its layout text and search mode stays off. getString
        // returns null for a missing title or NextStep.
        if (arg != null) {
            String value = arg.getString("title");
            IsSearchCollegeOption = arg.getBoolean("IsSearch", false);
            stepNext = arg.getString("NextStep");
            mTitle.setText(value);
        }
        if (IsSearchCollegeOption) {
            // hide all the control and show only from search option
            // Its only for view the search results
            RatioIndicator.setVisibility(View.INVISIBLE);
            proceedLayout.setVisibility(View.GONE);
            previousLayout.setVisibility(View.GONE);
        }

        //Set Event Listeners

        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back one step only when the back stack has an entry. The host activity must
                // implement FragmentChangeListener, since it is cast without a check, and it is
                // told to set its step view to "1" before the pop.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                    fm.popBackStackImmediate();
                }
            }
        });
        proceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward whatever the number of shortlisted courses; the host receives a
                // new RegFragment1 with step "3".
                RegFragment1 frag = new RegFragment1();
                ((FragmentChangeListener) getActivity()).NextStepFragment(frag, "3");
            }
        });

        // Called last, so every view the response handler touches (note, cardView,
        // animationContainer, swipeImage) is already bound.
        GetCollegeCourseList();
        return rootView;
    }

    /**
     * Builds one card per college from arrCollegeList into cardView. Each card gets its image,
     * texts, link handlers and shortlist handlers, plus one block per course. It runs from the
     * response handler once the list is non-empty. Any exception inside the loop stops the
     * remaining cards and is printed, while cards already added stay.
     */
    private void initView() {

        // The image loader comes from the app-wide AppController, is fetched once, and is then
        // reused by every card's NetworkImageView.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        try {
            mInflater = LayoutInflater.from(getActivity());

            if (mInflater == null) {
                return;
            }

            if (arrCollegeList != null) {
                for (int i = 0; i < arrCollegeList.size(); i++) {
                    final CollegeModel model = arrCollegeList.get(i);
                    // The same course list feeds the course rows below and, through
                    // arrCollegeList, the add and remove dialogs.
                    final ArrayList<CourseModel> arrCourseList = model.arrCourseList;

                    View view = mInflater.inflate(
                            R.layout.custom_card_college, cardView, false);

                    NetworkImageView imageCollege = (NetworkImageView) view.findViewById(R.id.icon);
                    TextView collegeName = (TextView) view.findViewById(R.id.cName);
                    TextView cAddress = (TextView) view.findViewById(R.id.cAddress);
                    TextView collegeSummary = (TextView) view.findViewById(R.id.summary);
                    ImageView webLink = (ImageView) view.findViewById(R.id.webLink);
                    // These ids replace the layout ids after the views have been found. The click
                    // handlers use them as indexes into arrCollegeList.
                    webLink.setId(i);
                    ImageView videoLink = (ImageView) view.findViewById(R.id.videoLink);
                    videoLink.setId(i);
                    final LinearLayout addtoReference = (LinearLayout) view.findViewById(R.id.layoutAddEdit);
                    final LinearLayout RemovetoReference = (LinearLayout) view.findViewById(R.id.removeFromShortlist);
                    // Invisible views take no clicks, so in search mode both shortlist handlers
                    // stay bound but cannot be reached.
                    if (IsSearchCollegeOption) {
                        addtoReference.setVisibility(View.INVISIBLE);
                        RemovetoReference.setVisibility(View.INVISIBLE);
                    }
                    addtoReference.setId(i);
                    // The remove handler uses this id as its index into arrCollegeList, so
                    // model.index has to equal the college's position there for the right college
                    // to open.
                    RemovetoReference.setId(model.index);
                    TextView applicationFee = (TextView) view.findViewById(R.id.cAppFee);
                    TextView programCount = (TextView) view.findViewById(R.id.cProg);
                    TextView collegeType = (TextView) view.findViewById(R.id.CType);
                    final LinearLayout courseContainer = (LinearLayout) view.findViewById(R.id.courseContainer);

                    imageCollege.setImageUrl(model.iconURl, imageLoader);

                    //Set Name
                    collegeName.setText(model.collegeName);
                    //Set Address
                    cAddress.setText(model.Address);

                    //Set College Summary
                    collegeSummary.setText(model.ShortSummary);
                    // Shortens the summary to three lines followed by a See More link once the
                    // view is laid out; the full text is kept in the view's tag.
                    makeTextViewResizable(collegeSummary, 3, "See More", true);

                    //Bind WebLink
                    webLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Reads the model again by view id rather than using the captured one;
                            // both are the entry at position i. The name goes to WebViewActivity
                            // as TITLE and the website as URL.
                            CollegeModel model = arrCollegeList.get(view.getId());
                            Intent i = new Intent(getActivity(), WebViewActivity.class);
                            i.putExtra("TITLE", model.collegeName);
                            i.putExtra("URL", model.Website);
                            startActivity(i);
                        }
                    });

                    //Bind Video Link
                    videoLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CollegeModel model = arrCollegeList.get(view.getId());
                            watchYoutubeVideo(model.VideoLink);
                        }
                    });
                    //Create set college course Dialog
                    collegeListDialog = new Dialog(getContext(), R.style.DialogTheme);
                    collegeListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    collegeListDialog.setContentView(R.layout.dialog_college_course_list);
                    collegeListDialog.setTitle(null);
                    collegeListDialog.setCancelable(false);
                    collegeListDialog.setCanceledOnTouchOutside(false);

                    addtoReference.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View addtoReferenceView) {

                            // Refuses before opening the picker when three courses are already
                            // shortlisted; addRemoveCourse checks again against the combined
                            // count.
                            if (SingletonClass.getInstance().getSelectedCollegeCourses().size() == 3) {
                                Toast.makeText(getActivity(), "You can select upto 3 courses", Toast.LENGTH_LONG).show();
                                return;
                            }

                            final Button done = (Button) collegeListDialog.findViewById(R.id.btnDone);
                            Button cancel = (Button) collegeListDialog.findViewById(R.id.btnCancel);
                            ListView listView = (ListView) collegeListDialog.findViewById(R.id.listView);
                            // Finds the college by the add button's id, which is its position in
                            // arrCollegeList.
                            final CollegeModel model1 = arrCollegeList.get(addtoReferenceView.getId());
                            int imgs[] = new int[model1.arrCourseList.size()];
                            String courses[] = new String[model1.arrCourseList.size()];
                            // Points SelectedCourseList at this college's courses, so Done,
                            // through addRemoveCourse, reads the ticks made in this dialog.
                            SelectedCourseList = model1.arrCourseList;
                            for (int k = 0; k < model1.arrCourseList.size(); k++) {
                                CourseModel model2 = model1.arrCourseList.get(k);
                                courses[k] = model2.courseCode + "-" + model2.courseName;
                                // Every row starts unchecked, in the icons and in the isChecked
                                // flags, so ticks left by a cancelled dialog are not added.
                                model2.isChecked = false;
                                imgs[k] = R.drawable.checkbox_unchecked;
                            }

                            // Labels read code-name, for example "C101-Nursing". The adapter
                            // receives the labels together with the icon array that the item
                            // handler changes.
                            final CommonListAdapter commonListAdapter = new CommonListAdapter(getContext(), courses, imgs);
                            listView.setAdapter(commonListAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                    // A tap flips both the model's isChecked flag, which
                                    // addRemoveCourse reads, and the icon in imgs, which the
                                    // adapter redraws after notifyDataSetChanged. The two stay in
                                    // step because the loop above made them equal.
                                    CourseModel model2 = model1.arrCourseList.get(i);
                                    if (model2.isChecked) {
                                        model2.isChecked = false;
                                        imgs[i] = R.drawable.checkbox_unchecked;
                                    } else {
                                        model2.isChecked = true;
                                        imgs[i] = R.drawable.checkbox_checked;
                                    }

                                    commonListAdapter.notifyDataSetChanged();

                                }
                            });

                            // Done is rebound on every opening, so it always carries this card's
                            // buttons and college; type 0 means add.
                            done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    addRemoveCourse(addtoReference, RemovetoReference, model1, 0);
                                }
                            });

                            // Cancel only dismisses. The isChecked flags keep their ticks until
                            // the next opening resets them.
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    collegeListDialog.dismiss();
                                }
                            });

                            collegeListDialog.show();
                        }

                    });

                    RemovetoReference.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View removeFromReferenceView) {
                            // Reloads the shortlist so the check marks reflect changes made from
                            // other cards.
                            selectedCollegeCoursesArrayList = SingletonClass.getInstance().getSelectedCollegeCourses();

                            final Button done = (Button) collegeListDialog.findViewById(R.id.btnDone);
                            Button cancel = (Button) collegeListDialog.findViewById(R.id.btnCancel);
                            ListView listView = (ListView) collegeListDialog.findViewById(R.id.listView);
                            // Uses the remove button's id, model.index, as the position in
                            // arrCollegeList.
                            final CollegeModel model2 = arrCollegeList.get(removeFromReferenceView.getId());
                            int imgs[] = new int[model2.arrCourseList.size()];
                            String courses[] = new String[model2.arrCourseList.size()];
                            SelectedCourseList = model2.arrCourseList;
                            // A row is shown checked when its MappingCode already appears in the
                            // shortlist, and its isChecked flag is set to match the icon.
                            for (int k = 0; k < model2.arrCourseList.size(); k++) {
                                CourseModel model4 = model2.arrCourseList.get(k);
                                courses[k] = model4.courseCode + "-" + model4.courseName;
                                boolean isExistnew = false;
                                for (int y = 0; y < selectedCollegeCoursesArrayList.size(); y++) {
                                    CollegeCourseModel model5 = selectedCollegeCoursesArrayList.get(y);
                                    // Example: if the shortlist holds a course with MappingCode
                                    // "M7" and this college offers "M5" and "M7", only the second
                                    // row starts checked.
                                    if (model5.MappingCode.equals(model4.MappingCode)) {
                                        imgs[k] = R.drawable.checkbox_checked;
                                        isExistnew = true;
                                        break;
                                    }
                                }
                                if (!isExistnew) {
                                    imgs[k] = R.drawable.checkbox_unchecked;
                                }
                                model4.isChecked = isExistnew;
                            }

                            final CommonListAdapter commonListAdapter = new CommonListAdapter(getContext(), courses, imgs);
                            listView.setAdapter(commonListAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                    CourseModel model4 = model2.arrCourseList.get(i);
                                    if (model4.isChecked) {
                                        model4.isChecked = false;
                                        imgs[i] = R.drawable.checkbox_unchecked;
                                    } else {
                                        model4.isChecked = true;
                                        imgs[i] = R.drawable.checkbox_checked;
                                    }

                                    commonListAdapter.notifyDataSetChanged();
                                }
                            });

                            // Type 1 tells addRemoveCourse to replace this college's shortlisted
                            // courses with the ticked ones rather than append them.
                            done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    addRemoveCourse(addtoReference, RemovetoReference, model2, 1);
                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    collegeListDialog.dismiss();
                                }
                            });
                            collegeListDialog.show();

                        }
                    });
                    //Set Application Fee
                    applicationFee.setText(model.ApplicationFee);

                    //Set College Program Count
                    if (arrCourseList != null) {
                        // Shows the number of course entries actually received, not the
                        // ProgramCount string from the response.
                        programCount.setText(String.valueOf(arrCourseList.size()));
                    } else {
                        programCount.setText("0");
                    }
                    //Set College Type
                    collegeType.setText(model.collegeType);

                    // Each course gets a vertical block: a name line, a duration-award line, and a
                    // row of three columns for IELTS overall, tuition fee and IELTS each.
                    for (int j = 0; j < arrCourseList.size(); j++) {
                        CourseModel courseModel = arrCourseList.get(j);

                        LinearLayout r1 = new LinearLayout(getActivity());
                        r1.setOrientation(LinearLayout.VERTICAL);
                        r1.setPadding(0, 0, 0, 0);
                        LayoutParams correctLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        correctLayoutParam.setMargins(0, 0, 0, 0);
                        r1.setLayoutParams(correctLayoutParam);

                        TextView courseName = new TextView(getActivity());
                        // TextView.setTextSize with a plain number reads it as scaled pixels, so
                        // these sizes follow the user's font scale.
                        courseName.setTextSize(13);
                        courseName.setText(courseModel.courseCode + "-" + courseModel.courseName);
                        courseName.setTextColor(Color.BLACK);
                        courseName.setPadding(0, 0, 0, 0);
                        LayoutParams correctLayoutParamcourseName = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        correctLayoutParamcourseName.setMargins(0, 0, 0, 0);
                        courseName.setLayoutParams(correctLayoutParamcourseName);
                        r1.addView(courseName);

                        TextView courseDurationAward = new TextView(getActivity());
                        courseDurationAward.setTextSize(10);
                        courseDurationAward.setText(courseModel.duration + "-" + courseModel.award);
                        courseDurationAward.setTextColor(Color.parseColor("#696969"));
                        courseDurationAward.setPadding(0, 0, 0, 0);
                        LayoutParams correctLayoutParamcourseDurationAward = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        correctLayoutParamcourseDurationAward.setMargins(0, 0, 0, 0);
                        courseName.setLayoutParams(correctLayoutParamcourseDurationAward);
                        r1.addView(courseDurationAward);
                        //Create nested Row row 2
                        LinearLayout r2 = new LinearLayout(getActivity());
                        r2.setOrientation(LinearLayout.HORIZONTAL);
                        // A weight sum of 3 with three children each weighted 1.0 gives every
                        // column a third of the row's width.
                        r2.setWeightSum(3);
                        r2.setPadding(0, 0, 0, 0);
                        LayoutParams correctLayoutParamr2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        // The only non-zero margins in the block: 5 pixels above and below the
                        // score row.
                        correctLayoutParamr2.setMargins(0, 5, 0, 5);
                        r2.setLayoutParams(correctLayoutParamr2);
                        //column one
                        LinearLayout c1 = new LinearLayout(getActivity());
                        c1.setOrientation(LinearLayout.VERTICAL);
                        c1.setGravity(Gravity.CENTER);
                        c1.setPadding(0, 0, 0, 0);
                        LayoutParams correctLayoutParamc1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT,
                                1.0f);
                        correctLayoutParamc1.setMargins(0, 0, 0, 0);
                        c1.setLayoutParams(correctLayoutParamc1);
                        TextView ieltsOverAll = new TextView(getActivity());
                        ieltsOverAll.setTextSize(12);
                        ieltsOverAll.setText("IELTS Score");
                        ieltsOverAll.setTextColor(Color.parseColor("#696969"));
                        ieltsOverAll.setPadding(0, 0, 0, 0);
                        ieltsOverAll.setGravity(Gravity.CENTER);
                        LayoutParams correctLayoutParamIeltsOverAll = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        ieltsOverAll.setLayoutParams(correctLayoutParamIeltsOverAll);
                        c1.addView(ieltsOverAll);

                        TextView txtieltsOverAll = new TextView(getActivity());
                        txtieltsOverAll.setTextSize(12);
                        txtieltsOverAll.setText(courseModel.ieltsOverall);
                        txtieltsOverAll.setTextColor(Color.BLACK);
                        txtieltsOverAll.setPadding(0, 0, 0, 0);
                        txtieltsOverAll.setGravity(Gravity.CENTER);
                        LayoutParams correctLayoutParamtxtieltsOverAll = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        txtieltsOverAll.setLayoutParams(correctLayoutParamtxtieltsOverAll);
                        c1.addView(txtieltsOverAll);

                        r2.addView(c1);

                        //column two
                        LinearLayout c2 = new LinearLayout(getActivity());
                        c2.setOrientation(LinearLayout.VERTICAL);
                        c2.setGravity(Gravity.CENTER);
                        c2.setPadding(0, 0, 0, 0);
                        LayoutParams correctLayoutParamc2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT,
                                1.0f);
                        correctLayoutParamc2.setMargins(0, 0, 0, 0);
                        c2.setLayoutParams(correctLayoutParamc2);
                        TextView tutionFee = new TextView(getActivity());
                        tutionFee.setTextSize(12);
                        tutionFee.setText("Tution Fee");
                        tutionFee.setTextColor(Color.parseColor("#696969"));
                        tutionFee.setPadding(0, 0, 0, 0);
                        tutionFee.setGravity(Gravity.CENTER);
                        LayoutParams correctLayoutParamtutionFee = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        tutionFee.setLayoutParams(correctLayoutParamtutionFee);
                        c2.addView(tutionFee);

                        TextView txtTutionFee = new TextView(getActivity());
                        txtTutionFee.setTextSize(12);
                        txtTutionFee.setTextColor(Color.BLACK);
                        txtTutionFee.setText(courseModel.TutionFee);
                        txtTutionFee.setPadding(0, 0, 0, 0);
                        txtTutionFee.setGravity(Gravity.CENTER);
                        LayoutParams correctLayoutParamTxtTutionFee = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        txtTutionFee.setLayoutParams(correctLayoutParamTxtTutionFee);
                        c2.addView(txtTutionFee);
                        r2.addView(c2);

                        //column three
                        LinearLayout c3 = new LinearLayout(getActivity());
                        c3.setOrientation(LinearLayout.VERTICAL);
                        c3.setGravity(Gravity.CENTER);
                        c3.setPadding(0, 0, 0, 0);
                        LayoutParams correctLayoutParamc3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT,
                                1.0f);
                        correctLayoutParamc3.setMargins(0, 0, 0, 0);
                        c3.setLayoutParams(correctLayoutParamc3);
                        TextView EachFee = new TextView(getActivity());
                        EachFee.setTextSize(12);
                        EachFee.setText("IELTS Each");
                        EachFee.setTextColor(Color.parseColor("#696969"));
                        EachFee.setPadding(0, 0, 0, 0);
                        EachFee.setGravity(Gravity.CENTER);
                        LayoutParams correctLayoutParamEachFee = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        EachFee.setLayoutParams(correctLayoutParamEachFee);
                        c3.addView(EachFee);

                        TextView txtEachFee = new TextView(getActivity());
                        txtEachFee.setTextSize(12);
                        txtEachFee.setTextColor(Color.BLACK);
                        txtEachFee.setPadding(0, 0, 0, 0);
                        txtEachFee.setText(courseModel.ieltsEach);
                        txtEachFee.setGravity(Gravity.CENTER);
                        LayoutParams correctLayoutParamTxtEach = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        txtEachFee.setLayoutParams(correctLayoutParamTxtEach);
                        c3.addView(txtEachFee);
                        r2.addView(c3);
                        r1.addView(r2);
                        courseContainer.addView(r1);
                    }
                    // The card is added only after all its course rows are built, so an exception
                    // partway through a course drops the whole card.
                    cardView.addView(view);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates tv to maxLine lines followed by expandText, made clickable by
     * addClickablePartTextViewResizable; maxLine 0 keeps one line and -1 keeps the whole text. The
     * work waits for the next global layout because line ends are only known once the text is laid
     * out, and the listener removes itself so each call runs once. The full text is saved in the
     * tag on the first call and never replaced, so later toggles restore from it.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                String text;
                int lineEndIndex;
                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text passes through Html.fromHtml before spanning, so markup characters
                    // in a summary are interpreted rather than shown.
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // Reached for maxLine -1, or when the text has fewer lines than maxLine. The
                    // whole text is kept and the link text is appended after a space.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Copies strSpanned into a builder and, when spanableText occurs, makes its first occurrence
     * clickable. Clicking restores the full text from the tag and calls makeTextViewResizable in
     * the other mode: See More leads to the full text ending in See Less, and See Less leads back
     * to three lines ending in See More.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, "See Less", false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, "See More", true);
                    }
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Reduces a video link to its id: the part after the first '=' (for example "watch?v=abc"
     * gives "abc"), otherwise the last path segment. It opens the id with the vnd.youtube scheme
     * and falls back to the link itself, in a browser, when no app handles that scheme.
     */
    public void watchYoutubeVideo(String id) {
        // link keeps the unmodified string for the browser fallback, since id is reassigned below.
        String link = id;
        try {
            String[] arr = id.split("=");
            if (arr.length > 1) {
                id = arr[1];
            } else {
                id = id.substring(id.lastIndexOf('/') + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    /**
     * Shows the shortlist size over the cap, for example "2/3"; addRemoveCourse calls it after
     * each stored change.
     */
    public void updateRatioIndicator() {
        RatioIndicator.setText(SingletonClass.getInstance().getSelectedCollegeCourses().size() + "/3");
    }

    /**
     * Gives the root view focus so its key listener receives the back key, then treats back like
     * the previous button. Back is consumed on release even when the back stack is empty, so such
     * a press does nothing; the key-down event returns false.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Capture Back Key events
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                        fm.popBackStackImmediate();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the request URL and queues a Volley GET for a JSON array of colleges. The URL is the
     * base address saved under "URL" in the MyPrefs preferences, followed by the area of interest
     * and intake from SingletonClass. Volley calls onResponse or onErrorResponse on the main
     * thread, where the response is parsed and the page drawn.
     */
    public void GetCollegeCourseList() {
        SharedPreferences config = getActivity().getSharedPreferences("MyPrefs", getActivity().MODE_PRIVATE);
        // When no base address is stored, the default "NA" becomes the prefix.
        String URL = config.getString("URL", "NA") + "GetCollegeCourseList/";
        String Path = SingletonClass.getInstance().getAreaOfInterestCode() +"/"+ SingletonClass.getInstance().getIntakeValue();
        try {
            // Only spaces are encoded. For example, area "Business Studies" and intake "Spring"
            // give the path "Business%20Studies/Spring"; other characters go into the URL as they
            // are.
            Path = Path.replaceAll(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String finalurl = URL + Path;
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
        }
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {
            JsonArrayRequest jsonReq = new JsonArrayRequest(Method.GET,
                    finalurl, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {

                            try {
                                // Every college object needs all the keys read below, and every
                                // course needs all of its keys. getString throws on a missing one,
                                // and the JSONException ends parsing before initView, so no cards
                                // are drawn for that response.
                                arrCollegeList = new ArrayList<>();
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject obj = (JSONObject) response.get(i);
                                    JSONArray arr = obj.getJSONArray("CourseList");
                                    ArrayList<CourseModel> arrCourseList = new ArrayList<>();
                                    for (int a = 0; a < arr.length(); a++) {
                                        JSONObject c = (JSONObject) arr.get(a);
                                        CourseModel courseModel = new CourseModel(c.getString("CourseCode"), c.getString("CourseName"),
                                                c.getString("Duration"),
                                                c.getString("Award"),
                                                c.getString("TutionFee"),
                                                c.getString("IELTSOverAll"),
                                                c.getString("IELTSEach"),
                                                c.getString("PTEOverAll"),
                                                c.getString("PTEEach"),
                                                c.getString("Intake"),
                                                c.getString("MappingCode"),
                                                false);
                                        arrCourseList.add(courseModel);
                                    }

                                    // The response position i is passed first, ahead of the
                                    // college fields and its parsed course list.
                                    CollegeModel model = new CollegeModel(
                                            i,
                                            obj.getString("CollegeCode"),
                                            obj.getString("CollegeName"),
                                            obj.getString("ProfileImage"),
                                            obj.getString("Address"),
                                            obj.getString("ShortSummary"),
                                            obj.getString("Website"),
                                            obj.getString("VideoLink"),
                                            obj.getString("ApplicationFee"),
                                            obj.getString("ProgramCount"),
                                            arrCourseList,
                                            obj.getString("CollegeType")
                                    );
                                    arrCollegeList.add(model);
                                }

                                if (arrCollegeList != null && arrCollegeList.size() > 0) {
                                    String messagenote = String.valueOf(arrCollegeList.size()) + " College(s)/Uni. Found For You";
                                    if (messagenote != null && note != null)
                                        note.setText(messagenote);
                                    // Cards are built before the hint animation starts, and the
                                    // progress dialog is dismissed in finally after both.
                                    initView();
                                    startAnimation();

                                    // Show the selection help alert after 15 seconds if this page is still visible
                                    if (!IsSearchCollegeOption && !SingletonClass.getInstance().getConfusionAlertShown()) {
                                        // Skipped in search mode or once the singleton records the
                                        // alert as shown. After 15 seconds the alert appears only
                                        // if the fragment tagged "2" is still visible, and the
                                        // singleton then records it. If the activity is gone by
                                        // then, the resulting exception is caught and printed.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    Fragment page = getActivity().getSupportFragmentManager().findFragmentByTag("2");
                                                    if (page != null && page.isVisible()) {
                                                        alertDailogWithMsg("Feeling Hard To Select?", getString(R.string.noteforcollege));
                                                        SingletonClass.getInstance().setIsConfusionAlertShown(true);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                }
                                            }
                                        }, 15000);
                                    }

                                } else {

                                    // An empty array shows the no-result text inside the hint
                                    // container with the swipe image hidden, and no cards are
                                    // built.
                                    if (note != null)
                                        note.setText("No Result Found");


                                    animationContainer.setVisibility(animationContainer.VISIBLE);
                                    swipeImage.setVisibility(swipeImage.GONE);
                                    nocollegefound.setVisibility(nocollegefound.VISIBLE);

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The dialog is dismissed here and again in finally; dismissing a
                                // dialog that is no longer showing has no further effect.
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            } finally {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged with their message. The card list stays empty and the
                    // note keeps its layout text.
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            }
            );
            // Allows 50000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued under the tag "GetCountry" through the app-wide request queue.
            AppController.getInstance().addToRequestQueue(jsonReq, "GetCountry");
        } catch (Exception error) {
            Log.e("VolleyError", error.getMessage());
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

    }

    /**
     * Returns without showing anything when the activity is finishing. The local pDialog shadows
     * the progress dialog field, so this method leaves the loading dialog alone.
     */
    public void alertDailogWithMsg(String header, String msg) {
        if (getActivity().isFinishing())
            return;
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(header)
                .setContentText(msg)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
        pDialog.show();
    }

    /**
     * Chains the hint. When the move animation ends, the fade-out starts on the same image; when
     * any other animation reported here ends, which is the fade-out, the container is hidden.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animMove) {

            animFade = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fadeout);
            animFade.setAnimationListener(CollegeCourseFragment.this);
            swipeImage.startAnimation(animFade);
        } else {
            animationContainer.setVisibility(animationContainer.GONE);
        }


    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Makes the swipe image visible, then after 0.5 seconds shows the container and starts the
     * move animation; onAnimationEnd continues the sequence.
     */
    private void startAnimation() {
        swipeImage.setVisibility(View.VISIBLE);
        try {
            animMove = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.move);
            animMove.setAnimationListener(CollegeCourseFragment.this);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationContainer.setVisibility(animationContainer.VISIBLE);
                    swipeImage.startAnimation(animMove);
                }
            }, 500);    // 0.5 second.
        } catch (Exception e) {
        }
    }

    /**
     * Applies the ticks in SelectedCourseList for college model to the shortlist in
     * SingletonClass, keeping it at three entries or fewer. Type 0 appends the ticked courses; any
     * other type replaces this college's entries with the ticked ones. addEdit and
     * removeFromshortlist are the card's two buttons, swapped to match the result. Each refusal
     * returns before updateRatioIndicator and dismiss, so the dialog stays open for the user to
     * change the ticks.
     */
    public void addRemoveCourse(LinearLayout addEdit, LinearLayout removeFromshortlist, CollegeModel model, int type) {
        selectedCollegeCoursesArrayList = SingletonClass.getInstance().getSelectedCollegeCourses();
        if (type == 0) {
            // Each ticked course becomes a CollegeCourseModel that combines the college's code,
            // name, icon and application fee with the course's MappingCode, code, name, duration,
            // award and tuition fee.
            ArrayList<CollegeCourseModel> _collegeModels = new ArrayList<CollegeCourseModel>();
            for (int k = 0; k < SelectedCourseList.size(); k++) {
                CourseModel model1 = SelectedCourseList.get(k);
                if (model1.isChecked) {
                    CollegeCourseModel correctCollegeModel = new CollegeCourseModel(model.collegeCode,
                            model.collegeName,
                            model1.MappingCode,
                            model.iconURl,
                            model.ApplicationFee,
                            model1.courseCode,
                            model1.courseName,
                            model1.duration,
                            model1.award,
                            model1.TutionFee);
                    _collegeModels.add(correctCollegeModel);
                }
            }
            if (_collegeModels.size() == 0) {
                Toast.makeText(getContext(), "Select Preferred Course(s)", Toast.LENGTH_LONG).show();
                return;
            }

            if (selectedCollegeCoursesArrayList.size() == 3) {
                Toast.makeText(getContext(), "You can select upto 3 courses", Toast.LENGTH_LONG).show();
                return;
            } else if (selectedCollegeCoursesArrayList.size() < 3) {

                // Condition to make shure that Selected courses combiningly shud not exceed cap i.e 3
                if ((selectedCollegeCoursesArrayList.size() + _collegeModels.size()) > 3) {
                    Toast.makeText(getContext(), "You can select upto 3 courses", Toast.LENGTH_LONG).show();
                    return;
                }
                // The list obtained from SingletonClass is extended in place and then stored back.
                selectedCollegeCoursesArrayList.addAll(_collegeModels);
                SingletonClass.getInstance().setSelectedCollegeCourses(selectedCollegeCoursesArrayList);
                //Hide Edit Add option and show the remove option
                addEdit.setVisibility(View.GONE);
                removeFromshortlist.setVisibility(View.VISIBLE);
            }
        } else {
            // A copy of the shortlist, so a refused edit below leaves the shortlist as it was.
            ArrayList<CollegeCourseModel> _collegeModels = new ArrayList<CollegeCourseModel>(selectedCollegeCoursesArrayList);
            ArrayList<CollegeCourseModel> _newcollegeModels = new ArrayList<CollegeCourseModel>();
            for (int k = 0; k < SelectedCourseList.size(); k++) {
                CourseModel model1 = SelectedCourseList.get(k);
                if (model1.isChecked) {
                    CollegeCourseModel correctCollegeModel = new CollegeCourseModel(model.collegeCode,
                            model.collegeName,
                            model1.MappingCode,
                            model.iconURl,
                            model.ApplicationFee,
                            model1.courseCode,
                            model1.courseName,
                            model1.duration,
                            model1.award,
                            model1.TutionFee);
                    _newcollegeModels.add(correctCollegeModel);
                }
            }

            // Drops this college's courses from the copy, matched by MappingCode; for each course
            // only the last matching entry is removed. Example: shortlist [X1 from another
            // college, B1, B2] with only B2 still ticked. The copy becomes [X1] and the new list
            // is [B2]. The total of 2 is within the cap, so the shortlist becomes [X1, B2].
            for (int p = 0; p < SelectedCourseList.size(); p++) {
                CourseModel modelDeleted = SelectedCourseList.get(p);
                int k = -1;
                for (int q = 0; q < _collegeModels.size(); q++) {
                    CollegeCourseModel courseModel = _collegeModels.get(q);
                    if (courseModel.MappingCode.equals(modelDeleted.MappingCode)) {
                        k = q;
                    }
                }
                if (k != -1) {
                    _collegeModels.remove(k);
                }
            }
            // Condition to make sure that Selected courses combiningly shud not exceed cap i.e 3
            if ((_collegeModels.size() + _newcollegeModels.size()) > 3) {
                Toast.makeText(getContext(), "You can select upto 3 courses", Toast.LENGTH_LONG).show();
                return;
            }
            _collegeModels.addAll(_newcollegeModels);
            SingletonClass.getInstance().setSelectedCollegeCourses(_collegeModels);
            // With nothing ticked, the college has no shortlisted course left, so the card offers
            // Add again.
            if (_newcollegeModels.size() == 0) {
                //Show Edit Add option and hide the remove option
                addEdit.setVisibility(View.VISIBLE);
                removeFromshortlist.setVisibility(View.GONE);
            } else {
                //Hide Edit Add option and show the remove option
                addEdit.setVisibility(View.GONE);
                removeFromshortlist.setVisibility(View.VISIBLE);
            }
        }
        // Reached after a change is stored, since the refusal paths above return before this
        // point; the ratio text and the dialog then reflect the saved shortlist.
        updateRatioIndicator();
        collegeListDialog.dismiss();
    }
}
