/*
 * Parcelable wrapper for a skill's reply bytes. The parcel holds only the byte array: it is
 * written with writeByteArray and read back with createByteArray, so a null array comes back as
 * null.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A skill's answer to a directive: a byte payload.
 */
public class DirectiveResult implements Parcelable {

    public static final Creator<DirectiveResult> CREATOR = new Creator<DirectiveResult>() {
        @Override
        public DirectiveResult createFromParcel(Parcel in) {
            return new DirectiveResult(in.createByteArray());
        }

        @Override
        public DirectiveResult[] newArray(int size) {
            return new DirectiveResult[size];
        }
    };

    private final byte[] mParamBytes;

    public DirectiveResult(byte[] paramBytes) {
        mParamBytes = paramBytes;
    }

    public byte[] getParamBytes() {
        return mParamBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mParamBytes);
    }
}
