/*
 * Holds one lazily created, shared instance whose fields the wizard screens read and write through
 * plain getters and setters. reset() starts a new run but keeps the three flagged fields. Lists
 * are stored and returned by reference, so a change made through any caller is seen by every
 * reader. Only getInstance is synchronized; the field accessors are not.
 */
package com.example.admin.pe.models;

import java.util.ArrayList;

/**
 * Process-wide, in-memory state of the application wizard: the answers, the server copy of the
 * application and the college shortlist. It is not saved anywhere, so it lasts only as long as
 * the process.
 */
public class SingletonClass {

    /**
     * Created on the first getInstance call and never replaced, so every caller shares it.
     */
    private static SingletonClass instance;

    /**
     * Each name/code pair below is set through separate setters, and nothing keeps the two in
     * step, so a caller changing one must change the other.
     */
    private String Country;
    private String CountryCode;
    private String Intake;
    private String IntakeValue;
    private String AreaOfInterest;
    private String AreaOfInterestCode;
    private ArrayList<RadioButtonModel> SelectedAcademicOptions;
    /**
     * These counts are stored separately and not derived from SelectedAcademicOptions; reset()
     * sets both to 0.
     */
    private int NoOfTotalAcademicOptions;
    private int NoOfRemainingAcademicOptions;
    /**
     * Null until it is set or first appended to; only the append method creates it lazily.
     */
    private ArrayList<QualificationModel> QualificationModelArrayList;
    private String SelectedEnglishExam;
    /**
     * Scores are kept as the entered strings, with no numeric checks here.
     */
    private String ScoreInEnglishOverall;
    private String ScoreInReading;
    private String ScoreInWriting;
    private String ScoreInSpeaking;
    private String ScoreInListening;
    // Boxed: null means the work experience question has not been answered.
    private Boolean IsExpDuration;
    private String WorkExpDuration;
    /**
     * Starts as an empty list. reset() swaps in a new list instead of clearing it, so a caller
     * still holding the old list keeps its contents.
     */
    private ArrayList<CollegeCourseModel> SelectedCollegeCourses = new ArrayList<CollegeCourseModel>();
    private String FullName;
    private String PassportNo;
    private String Contact;
    /**
     * Boxed Booleans, so reset() leaves them null, which is distinct from false; callers that
     * unbox must check for null.
     */
    private Boolean IsApplicationReady;
    private String ApplicationReadyDate;
    private Boolean ApplicationIsCompleted;
    private String ApplicationCompletedDate;
    private Boolean ApplicationIsClosed;
    private String ApplicationClosedDate;
    // Kept by reset(): ReviewFragment sets IsReviewed just before the wizard restarts, and the
    // next review then sends an UPDATE for ApplicationNo.
    private boolean ApplicationIsReviewed = false;
    private String ApplicationNo;
    // Kept by reset(): the college selection hint is shown once per process.
    private boolean ConfusionAlertShown = false;

    private SingletonClass() {
    }

    /**
     * Synchronized so two threads cannot each create an instance on the first call.
     */
    public static synchronized SingletonClass getInstance() {
        if (instance == null) {
            instance = new SingletonClass();
        }
        return instance;
    }

    /**
     * Clears the wizard answers and the loaded application, except ApplicationIsReviewed,
     * ApplicationNo and ConfusionAlertShown.
     */
    public void reset() {
        Country = null;
        CountryCode = null;
        Intake = null;
        IntakeValue = null;
        AreaOfInterest = null;
        AreaOfInterestCode = null;
        // Set to null rather than emptied, so readers must handle null after a reset.
        SelectedAcademicOptions = null;
        NoOfTotalAcademicOptions = 0;
        NoOfRemainingAcademicOptions = 0;
        QualificationModelArrayList = null;
        SelectedEnglishExam = null;
        ScoreInEnglishOverall = null;
        ScoreInReading = null;
        ScoreInWriting = null;
        ScoreInSpeaking = null;
        ScoreInListening = null;
        // Back to null, the "not answered" state.
        IsExpDuration = null;
        WorkExpDuration = null;
        SelectedCollegeCourses = new ArrayList<CollegeCourseModel>();
        FullName = null;
        PassportNo = null;
        Contact = null;
        IsApplicationReady = null;
        ApplicationReadyDate = null;
        ApplicationIsCompleted = null;
        ApplicationCompletedDate = null;
        ApplicationIsClosed = null;
        ApplicationClosedDate = null;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getIntake() {
        return Intake;
    }

    public void setIntake(String intake) {
        Intake = intake;
    }

    public String getIntakeValue() {
        return IntakeValue;
    }

    public void setIntakeValue(String intakeValue) {
        IntakeValue = intakeValue;
    }

    public String getAreaOfInterest() {
        return AreaOfInterest;
    }

    public void setAreaOfInterest(String areaOfInterest) {
        AreaOfInterest = areaOfInterest;
    }

    public String getAreaOfInterestCode() {
        return AreaOfInterestCode;
    }

    public void setAreaOfInterestCode(String areaOfInterestCode) {
        AreaOfInterestCode = areaOfInterestCode;
    }

    public ArrayList<RadioButtonModel> getSelectedAcademicOptions() {
        return SelectedAcademicOptions;
    }

    public void setSelectedAcademicOptions(ArrayList<RadioButtonModel> selectedAcademicOptions) {
        SelectedAcademicOptions = selectedAcademicOptions;
    }

    public int getNoOfTotalAcademicOptions() {
        return NoOfTotalAcademicOptions;
    }

    public void setNoOfTotalAcademicOptions(int noOfTotalAcademicOptions) {
        NoOfTotalAcademicOptions = noOfTotalAcademicOptions;
    }

    public int getNoOfRemainingAcademicOptions() {
        return NoOfRemainingAcademicOptions;
    }

    public void setNoOfRemainingAcademicOptions(int noOfRemainingAcademicOptions) {
        NoOfRemainingAcademicOptions = noOfRemainingAcademicOptions;
    }

    public ArrayList<QualificationModel> getQualificationModelArrayList() {
        return QualificationModelArrayList;
    }

    public void setQualificationModelArrayList(ArrayList<QualificationModel> qualificationModelArrayList) {
        QualificationModelArrayList = qualificationModelArrayList;
    }

    /** Starts a new, empty qualification list. */
    public void refreshQualificationModelArrayListObject() {
        // Replaces the reference; a list obtained earlier through the getter keeps its old
        // entries.
        QualificationModelArrayList = new ArrayList<QualificationModel>();
    }

    /** Appends one qualification. */
    public void setQualificationModelArrayListObject(QualificationModel qualificationModel) {
        // Lazy creation lets an append work right after reset() or before any list was set.
        if (QualificationModelArrayList == null) {
            QualificationModelArrayList = new ArrayList<QualificationModel>();
        }
        QualificationModelArrayList.add(qualificationModel);
    }

    /** Replaces the qualification at index. */
    public void setQualificationModelArrayListObjectReplace(QualificationModel qualificationModel, int index) {
        // Requires an existing list and 0 <= index < size; ArrayList.set throws
        // IndexOutOfBoundsException otherwise.
        QualificationModelArrayList.set(index, qualificationModel);
    }

    public String getSelectedEnglishExam() {
        return SelectedEnglishExam;
    }

    public void setSelectedEnglishExam(String selectedEnglishExam) {
        SelectedEnglishExam = selectedEnglishExam;
    }

    public String getScoreInEnglishOverall() {
        return ScoreInEnglishOverall;
    }

    public void setScoreInEnglishOverall(String scoreInEnglishOverall) {
        ScoreInEnglishOverall = scoreInEnglishOverall;
    }

    public String getScoreInReading() {
        return ScoreInReading;
    }

    public void setScoreInReading(String scoreInReading) {
        ScoreInReading = scoreInReading;
    }

    public String getScoreInWriting() {
        return ScoreInWriting;
    }

    public void setScoreInWriting(String scoreInWriting) {
        ScoreInWriting = scoreInWriting;
    }

    public String getScoreInSpeaking() {
        return ScoreInSpeaking;
    }

    public void setScoreInSpeaking(String scoreInSpeaking) {
        ScoreInSpeaking = scoreInSpeaking;
    }

    public String getScoreInListening() {
        return ScoreInListening;
    }

    public void setScoreInListening(String scoreInListening) {
        ScoreInListening = scoreInListening;
    }

    public Boolean getIsExpDuration() {
        return IsExpDuration;
    }

    public void setIsExpDuration(Boolean isExpDuration) {
        IsExpDuration = isExpDuration;
    }

    public String getWorkExpDuration() {
        return WorkExpDuration;
    }

    public void setWorkExpDuration(String workExpDuration) {
        WorkExpDuration = workExpDuration;
    }

    /** The live shortlist (never null); callers change it in place. */
    public ArrayList<CollegeCourseModel> getSelectedCollegeCourses() {
        return SelectedCollegeCourses;
    }

    public void setSelectedCollegeCourses(ArrayList<CollegeCourseModel> selectedCollegeCourses) {
        SelectedCollegeCourses = selectedCollegeCourses;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getPassportNo() {
        return PassportNo;
    }

    public void setPassportNo(String passportNo) {
        PassportNo = passportNo;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public void setIsApplicationReady(Boolean isApplicationReady) {
        IsApplicationReady = isApplicationReady;
    }

    public String getApplicationReadyDate() {
        return ApplicationReadyDate;
    }

    public void setApplicationReadyDate(String applicationReadyDate) {
        ApplicationReadyDate = applicationReadyDate;
    }

    public Boolean getApplicationIsCompleted() {
        return ApplicationIsCompleted;
    }

    public void setApplicationIsCompleted(Boolean applicationIsCompleted) {
        ApplicationIsCompleted = applicationIsCompleted;
    }

    public void setApplicationCompletedDate(String applicationCompletedDate) {
        ApplicationCompletedDate = applicationCompletedDate;
    }

    public Boolean getApplicationIsClosed() {
        return ApplicationIsClosed;
    }

    public void setApplicationIsClosed(Boolean applicationIsClosed) {
        ApplicationIsClosed = applicationIsClosed;
    }

    public void setApplicationClosedDate(String applicationClosedDate) {
        ApplicationClosedDate = applicationClosedDate;
    }

    /**
     * A primitive boolean that reset() leaves unchanged, so it carries over from one wizard run to
     * the next.
     */
    public boolean getApplicationIsReviewed() {
        return ApplicationIsReviewed;
    }

    public void setApplicationIsReviewed(boolean applicationIsReviewed) {
        ApplicationIsReviewed = applicationIsReviewed;
    }

    public String getApplicationNo() {
        return ApplicationNo;
    }

    public void setApplicationNo(String applicationNo) {
        ApplicationNo = applicationNo;
    }

    public boolean getConfusionAlertShown() {
        return ConfusionAlertShown;
    }

    public void setIsConfusionAlertShown(boolean confusionAlertShown) {
        ConfusionAlertShown = confusionAlertShown;
    }
}
