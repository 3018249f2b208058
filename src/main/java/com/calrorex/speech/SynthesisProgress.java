/*
 * Parcelable holding one int percentage, the only value written and read. toString gives the bare
 * number, so a progress of 40 prints as "40". No range is enforced, so values outside 0..100 pass
 * through unchanged.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How far a synthesis has got, in percent of its input text. It travels as sticky progress.
 */
public class SynthesisProgress implements Parcelable {

    public static final Creator<SynthesisProgress> CREATOR = new Creator<SynthesisProgress>() {
        @Override
        public SynthesisProgress createFromParcel(Parcel in) {
            return new SynthesisProgress(in.readInt());
        }

        @Override
        public SynthesisProgress[] newArray(int size) {
            return new SynthesisProgress[size];
        }
    };

    private final int mProgress;

    public SynthesisProgress(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mProgress);
    }

    @Override
    public String toString() {
        return String.valueOf(mProgress);
    }
}
