/*
 * Parcelable carrying one string of info. The constructor that takes a Parcel reads exactly the
 * single string that writeToParcel writes, and CREATOR delegates to that constructor.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extended information that ROS sends back, as text.
 */
public class ExtendInfoEvent implements Parcelable {

    private final String mInfo;

    public ExtendInfoEvent(String info) {
        mInfo = info;
    }

    protected ExtendInfoEvent(Parcel in) {
        // readString gives back null when null was written, so getInfo may return null.
        mInfo = in.readString();
    }

    public static final Creator<ExtendInfoEvent> CREATOR = new Creator<ExtendInfoEvent>() {
        @Override
        public ExtendInfoEvent createFromParcel(Parcel in) {
            return new ExtendInfoEvent(in);
        }

        @Override
        public ExtendInfoEvent[] newArray(int size) {
            return new ExtendInfoEvent[size];
        }
    };

    public String getInfo() {
        return mInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInfo);
    }
}
