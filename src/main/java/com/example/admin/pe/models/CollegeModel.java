/*
 * Holds one college's listing details, a position index and the list of CourseModel entries for
 * that college.
 */
package com.example.admin.pe.models;

import java.util.ArrayList;

public class CollegeModel {

    public int index = 0;
    public String collegeCode = "";
    public String collegeName = "";
    public String iconURl = "";
    public String Address = "";
    public String ShortSummary = "";
    public String ApplicationFee = "";
    public String collegeType = "";
    public String Programmes = "";
    public String Website = "";
    public String VideoLink = "";
    /**
     * Has no initialiser, so it is whatever list, or null, the constructor was given.
     */
    public ArrayList<CourseModel> arrCourseList;


    /**
     * The Fees argument is stored in ApplicationFee and Course in Programmes, and collegeType
     * comes last in the argument list.
     */
    public CollegeModel(int index, String code, String name, String icon, String Address, String ShortSummary,
                        String Website, String VideoLink, String Fees, String Course,
                        ArrayList<CourseModel> arrCourseList, String collegeType) {
        this.index = index;
        this.collegeCode = code;
        this.collegeName = name;
        this.iconURl = icon;
        this.Address = Address;
        this.ShortSummary = ShortSummary;
        this.ApplicationFee = Fees;
        this.collegeType = collegeType;
        this.Programmes = Course;
        this.Website = Website;
        this.VideoLink = VideoLink;
        this.arrCourseList = arrCourseList;
    }

    /**
     * Copies every field, but arrCourseList refers to the same list object, so adding or removing
     * courses through either copy changes both.
     */
    public CollegeModel(CollegeModel obj) {
        this.index = obj.index;
        this.collegeCode = obj.collegeCode;
        this.collegeName = obj.collegeName;
        this.iconURl = obj.iconURl;
        this.Address = obj.Address;
        this.ShortSummary = obj.ShortSummary;
        this.ApplicationFee = obj.ApplicationFee;
        this.collegeType = obj.collegeType;
        this.Programmes = obj.Programmes;
        this.Website = obj.Website;
        this.VideoLink = obj.VideoLink;
        this.arrCourseList = obj.arrCourseList;
    }
}
