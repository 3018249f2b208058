package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A name and a value, possibly null, sent to the property service. Some calls put other pairs in
 * these slots (a wifi SSID and password, an optional function and its option).
 */
public class PropertyOption implements Parcelable {

    private final String mName;
    private final String mValue;

    private PropertyOption(String name, String value) {
        mName = name;
        mValue = value;
    }

    protected PropertyOption(Parcel in) {
        mName = in.readString();
        mValue = in.readString();
    }

    public static final Creator<PropertyOption> CREATOR = new Creator<PropertyOption>() {
        @Override
        public PropertyOption createFromParcel(Parcel in) {
            return new PropertyOption(in);
        }

        @Override
        public PropertyOption[] newArray(int size) {
            return new PropertyOption[size];
        }
    };

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    public static final class Builder {

        private final String mName;
        private final String mValue;

        public Builder(String name, String value) {
            mName = name;
            mValue = value;
        }

        public PropertyOption build() {
            return new PropertyOption(mName, mValue);
        }
    }
}
