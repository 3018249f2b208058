/*
 * Parcelable pair of a name and a version string; the name is written before the version, and the
 * Parcel constructor reads them in that same order.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hardware module of the robot and its firmware version.
 */
public class Module implements Parcelable {

    private final String mName;
    private final String mVersion;

    public Module(String name, String version) {
        mName = name;
        mVersion = version;
    }

    protected Module(Parcel in) {
        mName = in.readString();
        mVersion = in.readString();
    }

    public static final Creator<Module> CREATOR = new Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel in) {
            return new Module(in);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mVersion);
    }

    @Override
    public String toString() {
        // A null field prints as "null"; for example, Module("arm", null) gives "arm null".
        return mName + " " + mVersion;
    }
}
