/*
 * Parcelable of a float mileage and a long duration, written float first and read back in the same
 * order by the Parcel constructor. The two slots differ in width, so swapping the order would
 * misread both values.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The robot's odometer: the distance driven, in meters, and the time spent driving, in seconds.
 */
public class Odometer implements Parcelable {

    private final float mMileage;
    private final long mDuration;

    public Odometer(float mileage, long duration) {
        mMileage = mileage;
        mDuration = duration;
    }

    protected Odometer(Parcel in) {
        mMileage = in.readFloat();
        mDuration = in.readLong();
    }

    public static final Creator<Odometer> CREATOR = new Creator<Odometer>() {
        @Override
        public Odometer createFromParcel(Parcel in) {
            return new Odometer(in);
        }

        @Override
        public Odometer[] newArray(int size) {
            return new Odometer[size];
        }
    };

    public float getMileage() {
        return mMileage;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mMileage);
        dest.writeLong(mDuration);
    }

    @Override
    public String toString() {
        // For example, mileage 12.5 and duration 300 print as Odometer{mileage=12.5,
        // duration=300}.
        return "Odometer{mileage=" + mMileage + ", duration=" + mDuration + '}';
    }
}
