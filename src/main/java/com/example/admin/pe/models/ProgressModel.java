/*
 * Record for one step in a progress list, built in one of two shapes. The log form holds the log
 * code and type, a college mapping code and student approval data. The display form holds a circle
 * fill value, an indicator flag, a priority index and a message count. Both forms share the step
 * code, description, date and application id.
 */
package com.example.admin.pe.models;

public class ProgressModel {

    public String text_desc;
    public String circlefill;
    public String StepCode;
    /**
     * Only LogCode, MessageCount, CollegeMappingCode and the two approval fields default to empty.
     * The remaining fields start null, or false for ind, unless the chosen constructor sets them.
     */
    public String LogCode = "";
    public String LogType;
    public String date_of_step;
    public String PriorityIndex;
    public String applicationID;
    public String MessageCount = "";
    public boolean ind;
    public String CollegeMappingCode = "";
    public String IsApprovedByStudent = "";
    public String ApprovedByStudentDate = "";

    /**
     * Log form, which leaves circlefill and PriorityIndex null, MessageCount empty and ind false.
     */
    public ProgressModel(String LogCode, String StepCode, String text_desc, String date_of_step,
                         String LogType, String CollegeMappingCode, String applicationID,
                         String IsApprovedByStudent, String ApprovedByStudentDate) {
        this.StepCode = StepCode;
        this.LogCode = LogCode;
        this.LogType = LogType;
        this.text_desc = text_desc;
        this.date_of_step = date_of_step;
        this.CollegeMappingCode = CollegeMappingCode;
        this.applicationID = applicationID;
        this.IsApprovedByStudent = IsApprovedByStudent;
        this.ApprovedByStudentDate = ApprovedByStudentDate;
    }

    /**
     * Display form, which leaves LogType null and LogCode, CollegeMappingCode and the approval
     * fields empty.
     */
    public ProgressModel(String circlefill, boolean ind, String text_desc, String date_of_step,
                         String StepCode, String PriorityIndex, String applicationID, String MessageCount) {
        this.circlefill = circlefill;
        this.text_desc = text_desc;
        this.StepCode = StepCode;
        this.PriorityIndex = PriorityIndex;
        this.date_of_step = date_of_step;
        this.ind = ind;
        this.applicationID = applicationID;
        this.MessageCount = MessageCount;
    }

    public String getText_desc() {
        return text_desc;
    }

    public String getcirclefill() {
        return circlefill;
    }

    /**
     * getIndi and setIndi read and write the ind field, and getdate and setdate below work on
     * date_of_step.
     */
    public boolean getIndi() {
        return ind;
    }


    public void setIndi(boolean indi) {
        this.ind = indi;
    }

    public String getdate() {
        return date_of_step;
    }

    public void setdate(String date) {
        this.date_of_step = date;
    }

    public String getCollegeMappingCode() {
        return this.CollegeMappingCode;
    }

}
