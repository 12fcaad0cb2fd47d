/*
 * Describes one document entry: id, title, date, URL, type and an int thumbnail, plus flags for
 * sample, upload request, verified and approved.
 */
package com.example.admin.pe.models;

public class DocModel {

    public Boolean IsSample = false;
    public String DocId = "";
    public String title = "";
    public String date = "";
    public String DocUrl = "";
    public String DocType = "";
    public int thumbnail = 0;
    public boolean IsUploadRequest = false;
    public boolean IsVerified = false;
    public boolean IsApproved = false;

    public DocModel() {

    }

    /**
     * Sample-document form, which sets IsSample and leaves the upload-request, verified and
     * approved flags false.
     */
    public DocModel(String DocId, String title, String date, String DocUrl, String DocType,
                    int thumbnail, boolean IsSample) {
        this.title = title;
        this.DocId = DocId;
        this.date = date;
        this.thumbnail = thumbnail;
        this.DocUrl = DocUrl;
        this.DocType = DocType;

        this.IsSample = IsSample;
    }

    /**
     * Status form, which sets the three status flags and leaves IsSample false.
     */
    public DocModel(String DocId, String title, String date, String DocUrl, String DocType,
                    int thumbnail, boolean IsUploadRequest, boolean IsVerified, boolean IsApproved) {
        this.title = title;
        this.DocId = DocId;
        this.date = date;
        this.thumbnail = thumbnail;
        this.DocUrl = DocUrl;
        this.DocType = DocType;
        this.IsUploadRequest = IsUploadRequest;
        this.IsVerified = IsVerified;
        this.IsApproved = IsApproved;
    }

    /**
     * The getters use mixed casing (getTitle and getThumbnail, but GetDate, GetURL and
     * GetDocType), and each one returns its field directly.
     */
    public String getTitle() {
        return title;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public String GetDate() {
        return date;
    }

    public String GetURL() { return DocUrl; }

    public String GetDocType() {
        return DocType;
    }

}
