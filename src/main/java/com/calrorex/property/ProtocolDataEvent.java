/*
 * Parcelable carrying one string of protocol data. The Parcel constructor reads the single string
 * that writeToParcel writes, and CREATOR delegates to it, so a receiver rebuilds an event holding
 * the same data.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Protocol data that an attached device (the exoskeleton) sends back through ROS.
 */
public class ProtocolDataEvent implements Parcelable {

    private final String mData;

    public ProtocolDataEvent(String data) {
        mData = data;
    }

    protected ProtocolDataEvent(Parcel in) {
        // readString gives back null when null was written, so getData may return null.
        mData = in.readString();
    }

    public static final Creator<ProtocolDataEvent> CREATOR = new Creator<ProtocolDataEvent>() {
        @Override
        public ProtocolDataEvent createFromParcel(Parcel in) {
            return new ProtocolDataEvent(in);
        }

        @Override
        public ProtocolDataEvent[] newArray(int size) {
            return new ProtocolDataEvent[size];
        }
    };

    public String getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mData);
    }
}
