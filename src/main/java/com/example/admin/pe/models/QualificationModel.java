/*
 * Plain holder for one academic qualification: level, passing year, stream, score type, score,
 * board and medium.
 */
package com.example.admin.pe.models;

public class QualificationModel {

    public String AcademicLevel;
    public String PasssingYear;
    public String Stream;
    public String ScoreType;
    public String Score;
    public String Board;
    public String Medium;

    public QualificationModel()  {}

    /**
     * ScoreType is set to empty rather than taken as an argument. The no-argument constructor
     * leaves every field null.
     */
    public QualificationModel(String AcademicLevel, String PasssingYear, String Stream,
                              String Score, String Board, String Medium) {
        this.AcademicLevel = AcademicLevel;
        this.PasssingYear = PasssingYear;
        this.Stream = Stream;
        this.ScoreType = "";
        this.Score = Score;
        this.Board = Board;
        this.Medium = Medium;
    }
}
