/*
 * One radio-button option, with an id, a value string and a checked flag. It is Parcelable, so
 * options can be placed in a Bundle.
 */
package com.example.admin.pe.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioButtonModel implements Parcelable {

    public String id;
    public String value;
    /**
     * This field is package-private, unlike id and value, so code outside the package uses
     * getIsChecked and setChecked.
     */
    Boolean isChecked = false;

    public RadioButtonModel() {}

    public RadioButtonModel(String id, String value,  Boolean isChecked) {
        this.id = id;
        this.value = value;
        this.isChecked = isChecked;
    }


    protected RadioButtonModel(Parcel in) {
        id = in.readString();
        value = in.readString();
        // Reads in the same order that writeToParcel writes: id, value, then the flag as an int,
        // where nonzero means checked.
        isChecked = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
        // Unboxes isChecked, so a null passed to the constructor or to setChecked makes this call
        // throw.
        dest.writeInt(this.isChecked ? 1 : 0);
    }

    public static final Creator<RadioButtonModel> CREATOR = new Creator<RadioButtonModel>() {
        @Override
        public RadioButtonModel createFromParcel(Parcel in) {
            return new RadioButtonModel(in);
        }

        @Override
        public RadioButtonModel[] newArray(int size) {
            return new RadioButtonModel[size];
        }
    };

    public String getID() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setChecked(Boolean isChecked) { this.isChecked = isChecked; }
}
