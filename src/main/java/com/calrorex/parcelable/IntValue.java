/*
 * Parcelable wrapper around one int, carried by a single writeInt and a matching readInt, so the
 * two must stay in step.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An int that travels as a Parcelable.
 */
public class IntValue implements Parcelable {

    public static final Creator<IntValue> CREATOR = new Creator<IntValue>() {
        @Override
        public IntValue createFromParcel(Parcel in) {
            // Reads back the int that writeToParcel wrote, as a new instance on every call.
            return new IntValue(in.readInt());
        }

        @Override
        public IntValue[] newArray(int size) {
            return new IntValue[size];
        }
    };

    private final int mValue;

    public IntValue(int value) {
        mValue = value;
    }

    public int get() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
