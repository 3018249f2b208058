/*
 * Parcelable boolean written as one byte: 1 for true, 0 for false. The constructor is private, so
 * TRUE and FALSE are the only instances. CREATOR hands back one of them rather than allocating, so
 * values that have made a round trip can be compared with ==.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A boolean that travels as a Parcelable; reading one gives back TRUE or FALSE.
 */
public class BoolValue implements Parcelable {

    public static final BoolValue TRUE = new BoolValue(true);
    public static final BoolValue FALSE = new BoolValue(false);

    public static final Creator<BoolValue> CREATOR = new Creator<BoolValue>() {
        @Override
        public BoolValue createFromParcel(Parcel in) {
            // Any non-zero byte reads as true.
            return in.readByte() != 0 ? TRUE : FALSE;
        }

        @Override
        public BoolValue[] newArray(int size) {
            return new BoolValue[size];
        }
    };

    private final boolean mValue;

    private BoolValue(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mValue ? 1 : 0));
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
