/*
 * Parcelable wrapper around one String, carried by writeString and readString; a null value
 * travels as null and comes back null.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A string, possibly null, that travels as a Parcelable.
 */
public class StringValue implements Parcelable {

    public static final Creator<StringValue> CREATOR = new Creator<StringValue>() {
        @Override
        public StringValue createFromParcel(Parcel in) {
            return new StringValue(in.readString());
        }

        @Override
        public StringValue[] newArray(int size) {
            return new StringValue[size];
        }
    };

    private final String mValue;

    public StringValue(String value) {
        mValue = value;
    }

    public String get() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mValue);
    }

    @Override
    public String toString() {
        // String.valueOf turns a null value into the text "null" rather than throwing.
        return String.valueOf(mValue);
    }
}
