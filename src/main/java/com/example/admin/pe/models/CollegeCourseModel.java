/*
 * Flat record of one course at one college: fee, award and duration strings, offer-letter and
 * finalise state, address, and web and video links.
 */
package com.example.admin.pe.models;

public class CollegeCourseModel {

    /**
     * All string fields default to empty and the flags to false, so fields a constructor skips
     * read as empty rather than null.
     */
    public String CollegeCode = "";
    public String CollegeName = "";
    public String ProfileImage = "";
    public String ApplicationFee = "";
    public String CourseCode = "";
    public String CourseName = "";
    public String MappingCode = "";
    public String Duration = "";
    public String Award = "";
    public String TutionFee = "";
    public Boolean IsOfferLetterReceived = false;
    public String OfferLetterReceivedDate = "";
    public Boolean IsFinalize = false;
    public String Address = "";
    public String WebLink = "";
    public String VideoLink = "";


    /**
     * Short form, which sets only college, course and fee data. Address, WebLink, VideoLink and
     * the offer-letter and finalise fields keep their empty or false defaults. MappingCode comes
     * third in the argument list, before profileImage, though it is stored after the course
     * fields.
     */
    public CollegeCourseModel(String collegeCode, String collegeName, String MappingCode, String profileImage,
                      String applicationFee, String courseCode, String courseName,
                        String duration, String award, String tutionFee) {
        this.CollegeCode = collegeCode;
        this.CollegeName = collegeName;
        this.ProfileImage = profileImage;
        this.CourseCode = courseCode;
        this.CourseName = courseName;
        this.MappingCode = MappingCode;
        this.ApplicationFee = applicationFee;
        this.Duration = duration;
        this.Award = award;
        this.TutionFee = tutionFee;
    }

    /**
     * Full form, whose first ten parameters match the short form in the same order, followed by
     * the offer-letter flag and date, the finalise flag, the address and the links. A null
     * isReceived or isFinalize replaces the false default with null in the Boolean field.
     */
    public CollegeCourseModel(String collegeCode, String collegeName, String MappingCode, String profileImage,
                              String applicationFee, String courseCode, String courseName,
                              String duration, String award, String tutionFee, Boolean isReceived,
                              String date, Boolean isFinalize, String Address, String WebLink, String VideoLink ) {
        this.CollegeCode = collegeCode;
        this.CollegeName = collegeName;
        this.ProfileImage = profileImage;
        this.CourseCode = courseCode;
        this.CourseName = courseName;
        this.MappingCode = MappingCode;
        this.ApplicationFee = applicationFee;
        this.Duration = duration;
        this.Award = award;
        this.TutionFee = tutionFee;
        this.Address = Address;
        this.WebLink = WebLink;
        this.VideoLink = VideoLink;
        this.IsOfferLetterReceived = isReceived;
        this.OfferLetterReceivedDate = date;
        this.IsFinalize = isFinalize;
    }

}
