/*
 * Carries one enquiry step message with remarks and processed state, and is Parcelable so it can
 * be placed in an Intent or Bundle. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: eight strings, then the processed flag as an int.
 */
package com.example.admin.pe.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EnquiryMessage implements Parcelable {

    public String EnquiryCode = "";
    public String StepCode = "";
    public String StepName = "";
    public String Message = "";
    public String EntryDate = "";
    public String Remarks = "";
    public String RemarksDate = "";
    public String RemarksBy = "";
    /**
     * This is a boxed Boolean, so a null passed to the constructor makes writeToParcel throw when
     * it unboxes the value.
     */
    public Boolean IsProcessed = false;

    public EnquiryMessage(String EnquiryCode, String StepCode, String StepName,
                          String Message, String EntryDate, String Remarks,
                          String RemarksDate, String RemarksBy, Boolean IsProcessed) {
        this. EnquiryCode = EnquiryCode;
        this. StepCode = StepCode;
        this. StepName = StepName;
        this. Message = Message;
        this. EntryDate = EntryDate;
        this. Remarks = Remarks;
        this. RemarksDate = RemarksDate;
        this. RemarksBy = RemarksBy;
        this. IsProcessed = IsProcessed;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field means changing
     * both methods, or values land in the wrong fields.
     */
    protected EnquiryMessage(Parcel in) {
        EnquiryCode = in.readString();
        StepCode = in.readString();
        StepName = in.readString();
        Message = in.readString();
        EntryDate = in.readString();
        Remarks = in.readString();
        RemarksDate = in.readString();
        RemarksBy = in.readString();
        // Any nonzero value means true, which matches the 1 or 0 that writeToParcel writes.
        IsProcessed = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(EnquiryCode);
        dest.writeString(StepCode);
        dest.writeString(StepName);
        dest.writeString(Message);
        dest.writeString(EntryDate);
        dest.writeString(Remarks);
        dest.writeString(RemarksDate);
        dest.writeString(RemarksBy);
        dest.writeInt(this.IsProcessed ? 1: 0);

    }

    /**
     * Android looks up this public static CREATOR field to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<EnquiryMessage> CREATOR = new Creator<EnquiryMessage>() {
        @Override
        public EnquiryMessage createFromParcel(Parcel in) {
            return new EnquiryMessage(in);
        }

        @Override
        public EnquiryMessage[] newArray(int size) {
            return new EnquiryMessage[size];
        }
    };

}
