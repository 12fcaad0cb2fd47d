/*
 * Shows the student's application choices held in SingletonClass for review. Each time the view is
 * created, it also posts those values to the ApplyStudentApplicationStage1 endpoint and stores the
 * application number from the reply back in SingletonClass. onCreateView fills the screen first,
 * then builds the request map, partly from the filled TextViews, and hands it to
 * StudentApplicationApplyProcess; writeXml turns the qualification list into one XML string field.
 * The request, its callbacks and onDestroy share the progress dialog field. Step changes go
 * through the host's FragmentChangeListener, and the back key is swallowed.
 */
package com.example.admin.pe.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.activities.Registration;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.QualificationModel;
import com.example.admin.pe.models.SingletonClass;
import com.example.admin.pe.services.ConnectivityReceiver;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * The hosting activity must implement FragmentChangeListener, because every navigation handler
 * here casts getActivity() to it.
 */
public class ReviewFragment extends Fragment {

    /**
     * View references are looked up in onCreateView. The exam score views and each qualification's
     * views are assigned only on the branch that shows them, so the rest stay null.
     */
    TextView IntCountry, IntIntake, Year12, Stream12, Score12, Board12, Medium12;
    LinearLayout proceedLayout, previousLayout, Class12, Class10, ClassDiploma, ClassPGDiploma, ClassBachelor, ClassMaster, ClassIELTS_PTE;
    TextView areaOfInterest, Year10, Stream10, Score10, Board10, Medium10, YearDiploma, StreamDiploma, ScoreDiploma, BoardDiploma, MediumDiploma,
            YearPGDiploma, StreamPGDiploma, ScorePGDiploma, BoardPGDiploma, MediumPGDiploma, YearBachelor, StreamBachelor, ScoreBachelor, BoardBachelor, MediumBachelor,
            YearMaster, StreamMaster, ScoreMaster, BoardMaster, MediumMaster, overallScoreEnglishTest, Reading, Writing, Speaking, Listening;
    /**
     * Progress dialog for the submit request; its callbacks and onDestroy reach it through this
     * field, and onDestroy resets it to null.
     */
    ProgressDialog pDialog;
    Button startover, nextProceed;

    public ReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        proceedLayout = (LinearLayout) view.findViewById(R.id.proceedLayout);
        previousLayout = (LinearLayout) view.findViewById(R.id.previousLayout);
        areaOfInterest = (TextView) view.findViewById(R.id.AreaOfInterest);
        IntCountry = (TextView) view.findViewById(R.id.IntCountry);
        IntCountry.setText(SingletonClass.getInstance().getCountry());

        IntIntake = (TextView) view.findViewById(R.id.IntIntake);
        // The intake text is read back from this TextView when the request map is built, so this
        // setText must run before that.
        IntIntake.setText(SingletonClass.getInstance().getIntake());
        startover = (Button) view.findViewById(R.id.startover);
        nextProceed = (Button) view.findViewById(R.id.nextProceed);

        startover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only asks for confirmation; the reset itself happens in the dialog's confirm
                // handler.
                alertDailogWithMsg("Do you really want to start again ?");
            }
        });

        nextProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same move as proceedLayout below: a new CollegeCourseFragment, with the step
                // indicator set to "2".
                CollegeCourseFragment collegeCourseFragment = new CollegeCourseFragment();
                FragmentChangeListener fh = (FragmentChangeListener) getActivity();
                fh.NextStepFragment(collegeCourseFragment, "2");
            }
        });

        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty back stack the tap does nothing. Otherwise the step indicator goes
                // back to "1" before the pop, and popBackStackImmediate runs the pop at once
                // instead of posting it.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {

                    ((FragmentChangeListener) getActivity()).setStepViewPosition("1");
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });

        proceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollegeCourseFragment collegeCourseFragment = new CollegeCourseFragment();
                FragmentChangeListener fh = (FragmentChangeListener) getActivity();
                fh.NextStepFragment(collegeCourseFragment, "2");
            }
        });

        // This text is read back below as the AreaOfInterest request value.
        areaOfInterest.setText(SingletonClass.getInstance().getAreaOfInterest());

        // Only the exact text "None" hides the exam block; any other value, including null, takes
        // the else branch and fills the score views.
        if (SingletonClass.getInstance().getSelectedEnglishExam()!=null && SingletonClass.getInstance().getSelectedEnglishExam().equals("None")) {
            ClassIELTS_PTE = (LinearLayout) view.findViewById(R.id.ClassIELTS_PTE);
            ClassIELTS_PTE.setVisibility(View.GONE);
        } else {
            overallScoreEnglishTest = (TextView) view.findViewById(R.id.overallScoreEnglishTest);
            Reading = (TextView) view.findViewById(R.id.Reading);
            Writing = (TextView) view.findViewById(R.id.Writing);
            Speaking = (TextView) view.findViewById(R.id.Speaking);
            Listening = (TextView) view.findViewById(R.id.Listening);


            // Joins the exam name and overall score with a dash, e.g. exam "X" with overall "7"
            // shows "X-7"; a null part is concatenated as the text "null".
            overallScoreEnglishTest.setText(SingletonClass.getInstance().getSelectedEnglishExam() + "-" + SingletonClass.getInstance().getScoreInEnglishOverall());
            Reading.setText(SingletonClass.getInstance().getScoreInReading());
            Writing.setText(SingletonClass.getInstance().getScoreInWriting());
            Speaking.setText(SingletonClass.getInstance().getScoreInSpeaking());
            Listening.setText(SingletonClass.getInstance().getScoreInListening());

        }

        final LinearLayout workExpLayout = (LinearLayout) view.findViewById(R.id.workExpLayout);
        // The null check guards the unboxing, and only a true flag shows the duration. INVISIBLE,
        // unlike GONE, keeps the block's space in the layout.
        if(SingletonClass.getInstance().getIsExpDuration()!=null && SingletonClass.getInstance().getIsExpDuration()==true) {

            workExpLayout.setVisibility(View.VISIBLE);
            TextView workExp = (TextView) view.findViewById(R.id.workExp);
            workExp.setText(SingletonClass.getInstance().getWorkExpDuration());
        } else {
            workExpLayout.setVisibility(View.INVISIBLE);
        }

        // Each entry's AcademicLevel picks which of six sections to reveal and fill. A level
        // matching none of them is shown nowhere but is still sent in the Education XML. Two
        // entries with the same level fill the same views, so the later one's values stay on
        // screen.
        ArrayList<QualificationModel> qualificationModelArrayList = SingletonClass.getInstance().getQualificationModelArrayList();

        if(qualificationModelArrayList!=null) {
            for (int i = 0; i < qualificationModelArrayList.size(); i++) {

                QualificationModel qualificationModel = qualificationModelArrayList.get(i);

                // Levels are matched with exact, case-sensitive equals against these fixed labels.
                if (qualificationModel.AcademicLevel.equals("12th Standard")) {
                    Class12 = (LinearLayout) view.findViewById(R.id.Class12);
                    Class12.setVisibility(View.VISIBLE);
                    Year12 = (TextView) view.findViewById(R.id.Year12);
                    Stream12 = (TextView) view.findViewById(R.id.Stream12);
                    Score12 = (TextView) view.findViewById(R.id.Score12);
                    Board12 = (TextView) view.findViewById(R.id.Board12);
                    Medium12 = (TextView) view.findViewById(R.id.Medium12);

                    Year12.setText(qualificationModel.PasssingYear);
                    Stream12.setText(qualificationModel.Stream);
                    Score12.setText(qualificationModel.Score);
                    Board12.setText(qualificationModel.Board);
                    Medium12.setText(qualificationModel.Medium);


                } else if (qualificationModel.AcademicLevel.equals("10th Standard")) {
                    Class10 = (LinearLayout) view.findViewById(R.id.Class10);
                    Class10.setVisibility(View.VISIBLE);
                    Year10 = (TextView) view.findViewById(R.id.Year10);
                    Stream10 = (TextView) view.findViewById(R.id.Stream10);
                    Score10 = (TextView) view.findViewById(R.id.Score10);
                    Board10 = (TextView) view.findViewById(R.id.Board10);
                    Medium10 = (TextView) view.findViewById(R.id.Medium10);

                    Year10.setText(qualificationModel.PasssingYear);
                    Stream10.setText(qualificationModel.Stream);
                    Score10.setText(qualificationModel.Score);
                    Board10.setText(qualificationModel.Board);
                    Medium10.setText(qualificationModel.Medium);

                } else if (qualificationModel.AcademicLevel.equals("Diploma")) {
                    ClassDiploma = (LinearLayout) view.findViewById(R.id.ClassDiploma);
                    ClassDiploma.setVisibility(View.VISIBLE);
                    YearDiploma = (TextView) view.findViewById(R.id.YearDiploma);
                    StreamDiploma = (TextView) view.findViewById(R.id.StreamDiploma);
                    ScoreDiploma = (TextView) view.findViewById(R.id.ScoreDiploma);
                    BoardDiploma = (TextView) view.findViewById(R.id.BoardDiploma);
                    MediumDiploma = (TextView) view.findViewById(R.id.MediumDiploma);

                    YearDiploma.setText(qualificationModel.PasssingYear);
                    StreamDiploma.setText(qualificationModel.Stream);
                    ScoreDiploma.setText(qualificationModel.Score);
                    BoardDiploma.setText(qualificationModel.Board);
                    MediumDiploma.setText(qualificationModel.Medium);


                } else if (qualificationModel.AcademicLevel.equals("PG Diploma")) {
                    ClassPGDiploma = (LinearLayout) view.findViewById(R.id.ClassPGDiploma);
                    ClassPGDiploma.setVisibility(View.VISIBLE);
                    YearPGDiploma = (TextView) view.findViewById(R.id.YearPGDiploma);
                    StreamPGDiploma = (TextView) view.findViewById(R.id.StreamPGDiploma);
                    ScorePGDiploma = (TextView) view.findViewById(R.id.ScorePGDiploma);
                    BoardPGDiploma = (TextView) view.findViewById(R.id.BoardPGDiploma);
                    MediumPGDiploma = (TextView) view.findViewById(R.id.MediumPGDiploma);

                    YearPGDiploma.setText(qualificationModel.PasssingYear);
                    StreamPGDiploma.setText(qualificationModel.Stream);
                    ScorePGDiploma.setText(qualificationModel.Score);
                    BoardPGDiploma.setText(qualificationModel.Board);
                    MediumPGDiploma.setText(qualificationModel.Medium);


                } else if (qualificationModel.AcademicLevel.equals("Bachelors")) {
                    ClassBachelor = (LinearLayout) view.findViewById(R.id.ClassBachelor);
                    ClassBachelor.setVisibility(View.VISIBLE);

                    YearBachelor = (TextView) view.findViewById(R.id.YearBachelor);
                    StreamBachelor = (TextView) view.findViewById(R.id.StreamBachelor);
                    ScoreBachelor = (TextView) view.findViewById(R.id.ScoreBachelor);
                    BoardBachelor = (TextView) view.findViewById(R.id.BoardBachelor);
                    MediumBachelor = (TextView) view.findViewById(R.id.MediumBachelor);

                    YearBachelor.setText(qualificationModel.PasssingYear);
                    StreamBachelor.setText(qualificationModel.Stream);
                    ScoreBachelor.setText(qualificationModel.Score);
                    BoardBachelor.setText(qualificationModel.Board);
                    MediumBachelor.setText(qualificationModel.Medium);


                } else if (qualificationModel.AcademicLevel.equals("Masters")) {
                    ClassMaster = (LinearLayout) view.findViewById(R.id.ClassMaster);
                    ClassMaster.setVisibility(View.VISIBLE);
                    YearMaster = (TextView) view.findViewById(R.id.YearMaster);
                    StreamMaster = (TextView) view.findViewById(R.id.StreamMaster);
                    ScoreMaster = (TextView) view.findViewById(R.id.ScoreMaster);
                    BoardMaster = (TextView) view.findViewById(R.id.BoardMaster);
                    MediumMaster = (TextView) view.findViewById(R.id.MediumMaster);

                    YearMaster.setText(qualificationModel.PasssingYear);
                    StreamMaster.setText(qualificationModel.Stream);
                    ScoreMaster.setText(qualificationModel.Score);
                    BoardMaster.setText(qualificationModel.Board);
                    MediumMaster.setText(qualificationModel.Medium);
                }

            }
        }

        // The stored user code falls back to "NA" when none has been saved.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String value = sharedPreferences.getString("UserCode", "NA");

        Map<String, String> DataMap = new HashMap<String, String>();
        DataMap.put("UserCode", value);
        // The request carries the country code while the screen shows the country name; the intake
        // comes from the TextView set above.
        DataMap.put("InterestedCountry", SingletonClass.getInstance().getCountryCode());
        DataMap.put("InterestedIntake", IntIntake.getText().toString());

        // Without a qualification list the Education key is left out of the request entirely
        // rather than sent empty.
        if(qualificationModelArrayList!=null) {
            String EducationXml = writeXml(qualificationModelArrayList);

            DataMap.put("Education", EducationXml);
        }
        DataMap.put("ExamType", SingletonClass.getInstance().getSelectedEnglishExam());

        // Each score key is always present in the request: a null score is sent as an empty
        // string.
        if(SingletonClass.getInstance().getScoreInEnglishOverall()!=null) {

            DataMap.put("overall", SingletonClass.getInstance().getScoreInEnglishOverall());
        } else {
            DataMap.put("overall", "");
        }

        if(SingletonClass.getInstance().getScoreInReading()!=null) {

            DataMap.put("Rscore", SingletonClass.getInstance().getScoreInReading());
        } else {
            DataMap.put("Rscore", "");
        }

        if(SingletonClass.getInstance().getScoreInListening()!=null) {

            DataMap.put("Lscore", SingletonClass.getInstance().getScoreInListening());
        } else {
            DataMap.put("Lscore", "");
        }

        if(SingletonClass.getInstance().getScoreInWriting()!=null) {

            DataMap.put("Wscore", SingletonClass.getInstance().getScoreInWriting());
        } else {
            DataMap.put("Wscore", "");
        }
        if(SingletonClass.getInstance().getScoreInSpeaking()!=null) {

            DataMap.put("Sscore", SingletonClass.getInstance().getScoreInSpeaking());
        } else {
            DataMap.put("Sscore", "");
        }

        DataMap.put("AreaOfInterest", areaOfInterest.getText().toString());

        // WorkExp is added whenever the flag is non-null, false included, and then carries
        // whatever duration the singleton holds.
        if(SingletonClass.getInstance().getIsExpDuration() !=null) {
            DataMap.put("WorkExp", SingletonClass.getInstance().getWorkExpDuration());
        }

        // The start-over dialog's confirm handler sets this flag. Later passes through this screen
        // then send UPDATE with the application number saved from an earlier reply; otherwise the
        // step is REVIEW.
        if(SingletonClass.getInstance().getApplicationIsReviewed()) {
            DataMap.put("Step", "UPDATE");
            DataMap.put("ApplicationIDFromUser", SingletonClass.getInstance().getApplicationNo());
        } else {
            DataMap.put("Step", "REVIEW");
        }
        // The submission fires on each view creation, not on a button press.
        StudentApplicationApplyProcess(DataMap);

        return view;
    }

    /**
     * Submits the map as a JSON body; with a non-null body, Volley's JsonObjectRequest sends a
     * POST. Without connectivity it shows a toast and returns before any dialog is shown.
     */
    public void StudentApplicationApplyProcess(Map<String, String> DataMap1) {

        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The endpoint name is appended directly to Registration.URL, with no separator added.
        String URLTemp = Registration.URL +"ApplyStudentApplicationStage1";
        // The reply may come after this fragment has left its activity, so it toasts through the
        // application context.
        final Context appContext = getActivity().getApplicationContext();
        // The field is overwritten on each call, so only the latest request's dialog can be
        // reached for dismissal.
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request

        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        try {

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URLTemp, new JSONObject(DataMap1), new Response.Listener<JSONObject>() {
                @Override

                public void onResponse(JSONObject response) {
                    try {

                        // A missing ReturnValue throws JSONException, which is caught below; the
                        // dialog is closed either way.
                        String res = response.getString("ReturnValue");

                        // Checks are case-insensitive and tried in the order created, already,
                        // updated. Each branch takes the text between the first colon and any next
                        // one, with surrounding spaces removed by the split pattern, as the
                        // application number. For example, "Created : 57" splits into "Created"
                        // and "57". A reply matching none of the three leaves the stored number
                        // unchanged.
                        if (res.toLowerCase().contains("created")) {

                            String[] x = res.split("\\s*:\\s*");

                            String applicationNo = x[1].trim();
                            SingletonClass.getInstance().setApplicationNo(applicationNo);

                        } else if (res.toLowerCase().contains("already")) {
                            String[] x = res.split("\\s*:\\s*");

                            String applicationNo = x[1].trim();
                            SingletonClass.getInstance().setApplicationNo(applicationNo);

                        } else if(res.toLowerCase().contains("updated")){
                            String[] x = res.split("\\s*:\\s*");

                            String applicationNo = x[1].trim();
                            SingletonClass.getInstance().setApplicationNo(applicationNo);

                        }

                        if (pDialog != null) {
                            pDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    } finally {

                        // The finally block closes the dialog whichever path the callback took.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure is only logged and shown as a toast; the stored application number
                    // is not touched.
                    VolleyLog.d("w", "Error: " + error.getMessage());
                    Toast.makeText(appContext, "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }

                }
            });

            // The first attempt waits 50,000 ms. With Volley's default of one retry and a backoff
            // multiplier of 1, the retry waits 50,000 + 50,000 = 100,000 ms.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            jsonObjectRequest.setRetryPolicy(retryPolicy);
            // The request is queued with the endpoint name as its tag in the shared request queue.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "ApplyStudentApplicationStage1");
        } catch (Exception ex) {
            // Anything thrown while building or queueing the request is logged here. The dialog is
            // closed here because no response callback will run.
            Log.e("VolleyError", ex.getMessage());
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }


    }

    /**
     * Serializes each qualification as a DateSet element with Class, Year, Stream, Score, Board
     * and Medium children, all inside one DocumentElement root. For example, one "12th Standard"
     * entry gives a single DateSet whose Class text is "12th Standard". An empty list gives only
     * the root element. startDocument is never called, so no XML declaration is written.
     */
    private String writeXml(List<QualificationModel> qualificationModels) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "DocumentElement");

            for (QualificationModel qualificationModel : qualificationModels) {
                serializer.startTag("", "DateSet");


                serializer.startTag("", "Class");
                serializer.text(qualificationModel.AcademicLevel);
                serializer.endTag("", "Class");

                serializer.startTag("", "Year");
                serializer.text(qualificationModel.PasssingYear);
                serializer.endTag("", "Year");


                serializer.startTag("", "Stream");
                serializer.text(qualificationModel.Stream);
                serializer.endTag("", "Stream");

                serializer.startTag("", "Score");
                serializer.text(qualificationModel.Score);
                serializer.endTag("", "Score");

                serializer.startTag("", "Board");
                serializer.text(qualificationModel.Board);
                serializer.endTag("", "Board");

                serializer.startTag("", "Medium");
                serializer.text(qualificationModel.Medium);
                serializer.endTag("", "Medium");
                serializer.endTag("", "DateSet");
            }
            serializer.endTag("", "DocumentElement");
            // endDocument closes any open tags and flushes the output, so the StringWriter holds
            // the full text before toString.
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Failures are rethrown unchecked, so they propagate out of onCreateView instead of
            // producing a partial Education value.
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks for a restart with Yes and No buttons, showing the message as the body under a fixed
     * title. Nothing is shown once the activity is finishing.
     */
    public void alertDailogWithMsg(String msg) {

        if (getActivity().isFinishing()) {
            return;
        }

        // This local dialog shadows the progress dialog field of the same name, so the field is
        // untouched here.
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);

        pDialog.setTitleText("Start Again ?");
        pDialog.setContentText(msg);
        pDialog.setConfirmText("Yes");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            public void onClick(SweetAlertDialog sDialog) {

                // The reviewed flag is set before the fragments are cleared, so the next
                // submission from this screen is an UPDATE of the existing application.
                SingletonClass.getInstance().setApplicationIsReviewed(true);

                ((FragmentChangeListener)getActivity()).removeAllFragments();

                sDialog.dismissWithAnimation();


            }
        });

        pDialog.setCancelText("No");
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // No only closes the dialog; no state changes.
                sDialog.dismissWithAnimation();
            }
        });

            pDialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the progress dialog from outliving its window when the activity
        // is destroyed with the request still running; the reply then finds no dialog to dismiss.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    public void onResume() {
        super.onResume();
        // The view must be focusable and focused to receive key events for the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Swallow the back key so it does not leave this step
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of back is consumed; the press itself returns false, as do all
                // other keys.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;

                } else {
                    return false;
                }
            }
        });
    }

}
