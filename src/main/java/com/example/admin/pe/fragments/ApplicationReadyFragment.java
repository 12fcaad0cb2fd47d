/*
 * Fills a read-only summary screen of a student's application from the values held in
 * SingletonClass, and opens TrackStudentProcessActivity when the track row is tapped. All of the
 * filling happens once in onCreateView, which inflates the layout and copies basic,
 * intended-study, English-test, work-experience, academic and shortlisted-college data into it.
 * Sections are shown or hidden depending on which data is present. Views for optional sections are
 * looked up only when their section is shown, so those fields stay unset otherwise.
 * onActivityResult handles request code 500 by calling checkStatus once for each of the first
 * three shortlisted courses.
 */
package com.example.admin.pe.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.activities.TrackStudentProcessActivity;
import com.example.admin.pe.models.CollegeCourseModel;
import com.example.admin.pe.models.QualificationModel;
import com.example.admin.pe.models.SingletonClass;

import java.util.ArrayList;

public class ApplicationReadyFragment extends Fragment{
    /**
     * Views for the basic, intended-study and English-test rows, filled from SingletonClass in
     * onCreateView; the English-test views are looked up only when an exam other than None was
     * chosen.
     */
    TextView title,ApplicationNo,Status,appliedDate,fullName,passportNo,ContactNo,areaOfInterest,IntCountry,IntIntake,overallScoreEnglishTest,Reading,Writing,Speaking,Listening;
    TextView Year12,Stream12,Score12,Board12,Medium12;
    TextView Year10,Stream10,Score10,Board10,Medium10;
    TextView YearDiploma,StreamDiploma,ScoreDiploma,BoardDiploma,MediumDiploma;
    TextView YearPGDiploma,StreamPGDiploma,ScorePGDiploma,BoardPGDiploma,MediumPGDiploma;
    TextView YearBachelor,StreamBachelor,ScoreBachelor,BoardBachelor,MediumBachelor;
    TextView YearMaster,StreamMaster,ScoreMaster,BoardMaster,MediumMaster;

    /**
     * Containers for the optional parts of the summary; each is found and made visible only when
     * matching data exists.
     */
    LinearLayout Class12,Class10,ClassIELTS_PTE,ClassDiploma,ClassPGDiploma,ClassBachelor,ClassMaster,shortlistedCollegeSection,College1,College2,College3,trackLink;
    NetworkImageView College1Icon,College2Icon,College3Icon;
    TextView College1Name,College1Course,College2Name,College2Course,College3Name,College3Course;

    private ProgressBar progressBar1,progressBar2,progressBar3;
    private TextView tvTransactionStatus1,tvTransactionStatus2,tvTransactionStatus3;
    TextView tvPayFees1,tvPayFees2,tvPayFees3;

    /**
     * Volley image loader for the college icons; it is fetched from AppController the first time a
     * college list is shown and reused by later onCreateView calls on the same fragment instance.
     */
    ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_application_ready, container, false);


        // The whole track row is the click target, and a tap opens the tracking screen through
        // GoTOTrackApp.
        trackLink = (LinearLayout)view.findViewById(R.id.track);
        trackLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               GoTOTrackApp();
            }
        });
        ////////////////////////////Basic Info
        Status = (TextView)view.findViewById(R.id.status);
        // Closed wins over Completed, and a null flag counts as false. With closed true and
        // completed true the label reads Current Status: Closed; with both null or false it reads
        // Current Status: In Force.
        if(SingletonClass.getInstance().getApplicationIsClosed()!=null&&SingletonClass.getInstance().getApplicationIsClosed()){
            Status.setText("Current Status: "+"Closed");
        }else if(SingletonClass.getInstance().getApplicationIsCompleted()!=null&&SingletonClass.getInstance().getApplicationIsCompleted()){
            Status.setText("Current Status: "+"Completed");
        }else{
            Status.setText("Current Status: "+"In Force");
        }

        ApplicationNo = (TextView)view.findViewById(R.id.ApplicationNo);
        // Each basic field is written only when its value is non-null, so a missing value leaves
        // the text the layout declares.
        if(SingletonClass.getInstance().getApplicationNo()!=null){
            ApplicationNo.setText(SingletonClass.getInstance().getApplicationNo());
        }

        appliedDate = (TextView)view.findViewById(R.id.AppliedDate);
        if(SingletonClass.getInstance().getApplicationReadyDate()!=null){
            appliedDate.setText(SingletonClass.getInstance().getApplicationReadyDate());
        }

        fullName = (TextView)view.findViewById(R.id.fullName);
        if(SingletonClass.getInstance().getFullName()!=null){
            fullName.setText(SingletonClass.getInstance().getFullName());
        }

        passportNo = (TextView)view.findViewById(R.id.passportNo);
        if(SingletonClass.getInstance().getPassportNo()!=null){
            passportNo.setText(SingletonClass.getInstance().getPassportNo());
        }

        ContactNo = (TextView)view.findViewById(R.id.ContactNo);
        if(SingletonClass.getInstance().getContact()!=null){
            ContactNo.setText(SingletonClass.getInstance().getContact());
        }

        areaOfInterest = (TextView)view.findViewById(R.id.AreaOfInterest);
        if(SingletonClass.getInstance().getAreaOfInterest()!=null){
            areaOfInterest.setText(SingletonClass.getInstance().getAreaOfInterest());
        }

        ///////////////////////Intended Info
        IntCountry = (TextView)view.findViewById(R.id.IntCountry);
        title = (TextView)view.findViewById(R.id.title_head);
        // The title is built from the upper-cased country and also gets an AllCaps filter, so a
        // country of France gives STUDY IN FRANCE. When the country is null, neither the title nor
        // IntCountry is changed.
        if(SingletonClass.getInstance().getCountry()!=null){
            title.setText("STUDY IN "+SingletonClass.getInstance().getCountry().toUpperCase());
            title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            IntCountry.setText(SingletonClass.getInstance().getCountry());
        }

        IntIntake = (TextView)view.findViewById(R.id.IntIntake);
        if(SingletonClass.getInstance().getIntake()!=null){
            IntIntake.setText(SingletonClass.getInstance().getIntake());
        }

        // An exam choice of exactly None removes the English-test block with GONE so it takes no
        // space. Any other value shows the exam name and overall score joined by a hyphen, for
        // example IELTS with overall 7.5 gives IELTS-7.5, followed by the four band scores as
        // stored.
        if(SingletonClass.getInstance().getSelectedEnglishExam().equals("None")){
            ClassIELTS_PTE = (LinearLayout)view.findViewById(R.id.ClassIELTS_PTE);
            ClassIELTS_PTE.setVisibility(View.GONE);
        }else{
            overallScoreEnglishTest = (TextView)view.findViewById(R.id.overallScoreEnglishTest);
            Reading = (TextView)view.findViewById(R.id.Reading);
            Writing = (TextView)view.findViewById(R.id.Writing);
            Speaking = (TextView)view.findViewById(R.id.Speaking);
            Listening = (TextView)view.findViewById(R.id.Listening);

            overallScoreEnglishTest.setText(SingletonClass.getInstance().getSelectedEnglishExam()+"-"+SingletonClass.getInstance().getScoreInEnglishOverall());
            Reading.setText(SingletonClass.getInstance().getScoreInReading());
            Writing.setText(SingletonClass.getInstance().getScoreInWriting());
            Speaking.setText(SingletonClass.getInstance().getScoreInSpeaking());
            Listening.setText(SingletonClass.getInstance().getScoreInListening());
        }

        // The flag comes from the work-experience question answered in ButtonFragment. When it is
        // false the row is made INVISIBLE, which hides it but, unlike GONE, keeps its space in the
        // layout.
        LinearLayout workExpLayout = (LinearLayout)view.findViewById(R.id.workExpLayout);
        if(SingletonClass.getInstance().getIsExpDuration()) {
            workExpLayout.setVisibility(View.VISIBLE);

            // The duration is shown as stored; when the answer in ButtonFragment was anything
            // other than Yes, it was set to an empty string.
            TextView workExpOptn = (TextView) view.findViewById(R.id.workExp);
            workExpOptn.setText(SingletonClass.getInstance().getWorkExpDuration());
        }else{
            workExpLayout.setVisibility(View.INVISIBLE);
        }
        ////////////////////Academic Info

        ArrayList<QualificationModel> AcademicQualificationArray = SingletonClass.getInstance().getQualificationModelArrayList();
        QualificationModel Qualification;
        // Each qualification is routed by its exact AcademicLevel text to one of six sections, and
        // a level that matches none of them is skipped. If two entries share a level, the later
        // one overwrites the texts of the earlier, since both write to the same views. A null list
        // leaves every academic section as the layout declares it.
        if(AcademicQualificationArray!=null) {
            for (int i = 0; i < AcademicQualificationArray.size(); i++) {
                Qualification = AcademicQualificationArray.get(i);
                if (Qualification.AcademicLevel.equals("12th Standard")) {
                    Class12 = (LinearLayout)view.findViewById(R.id.Class12);
                    Class12.setVisibility(View.VISIBLE);

                    Year12 = (TextView)view.findViewById(R.id.Year12);
                    Stream12 = (TextView)view.findViewById(R.id.Stream12);
                    Score12 = (TextView)view.findViewById(R.id.Score12);
                    Board12 = (TextView)view.findViewById(R.id.Board12);
                    Medium12 = (TextView)view.findViewById(R.id.Medium12);

                    // Passing year, stream, score, board and medium are copied as stored; each
                    // level below follows the same five-field pattern with its own views.
                    Year12.setText(Qualification.PasssingYear);
                    Stream12.setText(Qualification.Stream);
                    Score12.setText(Qualification.Score);
                    Board12.setText(Qualification.Board);
                    Medium12.setText(Qualification.Medium);

                } else if (Qualification.AcademicLevel.equals("10th Standard")) {

                    Class10 = (LinearLayout)view.findViewById(R.id.Class10);
                    Class10.setVisibility(View.VISIBLE);

                    Year10 = (TextView)view.findViewById(R.id.Year10);
                    Stream10 = (TextView)view.findViewById(R.id.Stream10);
                    Score10 = (TextView)view.findViewById(R.id.Score10);
                    Board10 = (TextView)view.findViewById(R.id.Board10);
                    Medium10 = (TextView)view.findViewById(R.id.Medium10);

                    Year10.setText(Qualification.PasssingYear);
                    Stream10.setText(Qualification.Stream);
                    Score10.setText(Qualification.Score);
                    Board10.setText(Qualification.Board);
                    Medium10.setText(Qualification.Medium);
                } else if (Qualification.AcademicLevel.equals("Diploma")) {
                    ClassDiploma = (LinearLayout)view.findViewById(R.id.ClassDiploma);
                    ClassDiploma.setVisibility(View.VISIBLE);

                    YearDiploma = (TextView)view.findViewById(R.id.YearDiploma);
                    StreamDiploma = (TextView)view.findViewById(R.id.StreamDiploma);
                    ScoreDiploma = (TextView)view.findViewById(R.id.ScoreDiploma);
                    BoardDiploma = (TextView)view.findViewById(R.id.BoardDiploma);
                    MediumDiploma = (TextView)view.findViewById(R.id.MediumDiploma);

                    YearDiploma.setText(Qualification.PasssingYear);
                    StreamDiploma.setText(Qualification.Stream);
                    ScoreDiploma.setText(Qualification.Score);
                    BoardDiploma.setText(Qualification.Board);
                    MediumDiploma.setText(Qualification.Medium);

                } else if (Qualification.AcademicLevel.equals("PG Diploma")) {
                    ClassPGDiploma = (LinearLayout)view.findViewById(R.id.ClassPGDiploma);
                    ClassPGDiploma.setVisibility(View.VISIBLE);

                    YearPGDiploma = (TextView)view.findViewById(R.id.YearPGDiploma);
                    StreamPGDiploma = (TextView)view.findViewById(R.id.StreamPGDiploma);
                    ScorePGDiploma = (TextView)view.findViewById(R.id.ScorePGDiploma);
                    BoardPGDiploma = (TextView)view.findViewById(R.id.BoardPGDiploma);
                    MediumPGDiploma = (TextView)view.findViewById(R.id.MediumPGDiploma);

                    YearPGDiploma.setText(Qualification.PasssingYear);
                    StreamPGDiploma.setText(Qualification.Stream);
                    ScorePGDiploma.setText(Qualification.Score);
                    BoardPGDiploma.setText(Qualification.Board);
                    MediumPGDiploma.setText(Qualification.Medium);
                } else if (Qualification.AcademicLevel.equals("Bachelors")) {
                    ClassBachelor = (LinearLayout)view.findViewById(R.id.ClassBachelor);
                    ClassBachelor.setVisibility(View.VISIBLE);
                    YearBachelor = (TextView)view.findViewById(R.id.YearBachelor);
                    StreamBachelor = (TextView)view.findViewById(R.id.StreamBachelor);
                    ScoreBachelor = (TextView)view.findViewById(R.id.ScoreBachelor);
                    BoardBachelor = (TextView)view.findViewById(R.id.BoardBachelor);
                    MediumBachelor = (TextView)view.findViewById(R.id.MediumBachelor);

                    YearBachelor.setText(Qualification.PasssingYear);
                    StreamBachelor.setText(Qualification.Stream);
                    ScoreBachelor.setText(Qualification.Score);
                    BoardBachelor.setText(Qualification.Board);
                    MediumBachelor.setText(Qualification.Medium);

                } else if (Qualification.AcademicLevel.equals("Masters")) {
                    ClassMaster = (LinearLayout)view.findViewById(R.id.ClassMaster);
                    ClassMaster.setVisibility(View.VISIBLE);

                    YearMaster = (TextView)view.findViewById(R.id.YearMaster);
                    StreamMaster = (TextView)view.findViewById(R.id.StreamMaster);
                    ScoreMaster = (TextView)view.findViewById(R.id.ScoreMaster);
                    BoardMaster = (TextView)view.findViewById(R.id.BoardMaster);
                    MediumMaster = (TextView)view.findViewById(R.id.MediumMaster);

                    YearMaster.setText(Qualification.PasssingYear);
                    StreamMaster.setText(Qualification.Stream);
                    ScoreMaster.setText(Qualification.Score);
                    BoardMaster.setText(Qualification.Board);
                    MediumMaster.setText(Qualification.Medium);
                }
            }
        }
        //////////Short Listed Colleges
        ArrayList<CollegeCourseModel> SelectedCollegeCourses = SingletonClass.getInstance().getSelectedCollegeCourses();
        // The section is shown only for a non-empty list; a null or empty list hides it with GONE.
        shortlistedCollegeSection = (LinearLayout)view.findViewById(R.id.shortlistedCollegeSection);
        if(SelectedCollegeCourses!=null && SelectedCollegeCourses.size()!=0) {
            shortlistedCollegeSection.setVisibility(View.VISIBLE);

            if(imageLoader==null) {
                imageLoader = AppController.getInstance().getImageLoader();
            }
            CollegeCourseModel mCollegeCourse;
            // Only indices 0 to 2 have a slot in the layout, so a fourth or later shortlisted
            // course is not shown. With two courses, the third slot keeps its layout visibility.
            for(int i = 0;i<SelectedCollegeCourses.size();i++){
                mCollegeCourse = SelectedCollegeCourses.get(i);
                // Position in the list fixes the slot: the first course fills College1, the second
                // College2 and the third College3.
                if(i==0){
                    College1 = (LinearLayout)view.findViewById(R.id.College1);
                    College1.setVisibility(View.VISIBLE);
                    College1Name = (TextView)view.findViewById(R.id.College1Name);
                    College1Course = (TextView)view.findViewById(R.id.College1Course);

                    College1Icon = (NetworkImageView)view.findViewById(R.id.College1Icon);

                    College1Name.setText(mCollegeCourse.CollegeName);
                    // The course line joins course name, duration and award with hyphens, in that
                    // order.
                    College1Course.setText(mCollegeCourse.CourseName+"-"+mCollegeCourse.Duration+"-"+mCollegeCourse.Award);
                    // NetworkImageView loads the icon from the ProfileImage URL through the shared
                    // Volley loader.
                    College1Icon.setImageUrl(mCollegeCourse.ProfileImage, imageLoader);
                }else if(i==1){
                    College2 = (LinearLayout)view.findViewById(R.id.College2);
                    College2.setVisibility(View.VISIBLE);
                    College2Name = (TextView)view.findViewById(R.id.College2Name);
                    College2Course = (TextView)view.findViewById(R.id.College2Course);

                    College2Icon = (NetworkImageView)view.findViewById(R.id.College2Icon);

                    College2Name.setText(mCollegeCourse.CollegeName);
                    College2Course.setText(mCollegeCourse.CourseName+"-"+mCollegeCourse.Duration+"-"+mCollegeCourse.Award);
                    College2Icon.setImageUrl(mCollegeCourse.ProfileImage, imageLoader);
                }else if(i==2){
                    College3 = (LinearLayout)view.findViewById(R.id.College3);
                    College3.setVisibility(View.VISIBLE);
                    College3Name = (TextView)view.findViewById(R.id.College3Name);
                    College3Course = (TextView)view.findViewById(R.id.College3Course);

                    College3Icon = (NetworkImageView)view.findViewById(R.id.College3Icon);

                    College3Name.setText(mCollegeCourse.CollegeName);
                    College3Course.setText(mCollegeCourse.CourseName+"-"+mCollegeCourse.Duration+"-"+mCollegeCourse.Award);
                    College3Icon.setImageUrl(mCollegeCourse.ProfileImage, imageLoader);
                }
            }

        }else{
            shortlistedCollegeSection.setVisibility(View.GONE);
        }
        // The returned view already holds every value, and nothing here writes to it again if
        // SingletonClass changes while the screen is up.
        return view;
    }

    /**
     * Every argument is ignored. It only shows a Toast that sends the student to their executive.
     */
    private void checkStatus(CollegeCourseModel mCollegeCourse,ProgressBar progressBar,TextView tvStatus,TextView tvFees) {
        Toast.makeText(getActivity(), "Please contact with your executive for details", Toast.LENGTH_LONG).show();
    }


    /**
     * Starts TrackStudentProcessActivity from this fragment's activity, passing the boolean extra
     * ViaApplication as true; the track row click calls it.
     */
    public void GoTOTrackApp(){
        Intent i = new Intent(getActivity(),TrackStudentProcessActivity.class);
        i.putExtra("ViaApplication", true);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check for the results
        if (requestCode == 500) {
            // Under request code 500 the shortlist is read again and checkStatus runs once per
            // course, for at most three, so with two courses the executive Toast appears twice.
            // Other request codes do nothing beyond the superclass call.
            ArrayList<CollegeCourseModel> SelectedCollegeCourses = SingletonClass.getInstance().getSelectedCollegeCourses();
            CollegeCourseModel mCollegeCourse;
            for(int i = 0;i<SelectedCollegeCourses.size();i++){
                mCollegeCourse = SelectedCollegeCourses.get(i);
                if(i==0){
                    checkStatus(mCollegeCourse,progressBar1,tvTransactionStatus1,tvPayFees1);
                }else if(i==1){
                    checkStatus(mCollegeCourse,progressBar2,tvTransactionStatus2,tvPayFees2);

                }else if(i==2){
                    checkStatus(mCollegeCourse,progressBar3,tvTransactionStatus3,tvPayFees3);
                }
            }
        }
    }
}
