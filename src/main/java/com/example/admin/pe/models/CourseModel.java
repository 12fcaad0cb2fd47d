/*
 * One course's details: code, name, duration, fee, award, IELTS and PTE score strings, intake,
 * mapping code and a checked flag.
 */
package com.example.admin.pe.models;

public class CourseModel {

    public String courseCode;
    public String courseName;
    public String duration = "";
    public String TutionFee;
    public String award = "";
    public String ieltsOverall = "";
    public String ieltsEach = "";
    public String PTEOverAll = "";
    public String PTEEach = "";
    public String Intake = "";
    public String MappingCode = "";
    /**
     * This is a boxed Boolean, so a null constructor argument leaves it null, and unboxing it in a
     * condition would then throw NullPointerException.
     */
    public Boolean isChecked = false;

    public CourseModel(String courseCode, String courseName, String duration, String award,
                       String TutionFee, String ieltsOverall, String ieltsEach, String PTEOverAll,
                       String PTEEach, String Intake, String MappingCode, Boolean isChecked) {
        this.courseCode = courseCode;
        this.courseName = courseName;
        this.duration = duration;
        this.ieltsOverall = ieltsOverall;
        this.ieltsEach = ieltsEach;
        this.award = award;
        this.TutionFee = TutionFee;
        this.PTEOverAll = PTEOverAll;
        this.PTEEach = PTEEach;
        this.Intake = Intake;
        this.MappingCode = MappingCode;
        this.isChecked = isChecked;
    }
}
