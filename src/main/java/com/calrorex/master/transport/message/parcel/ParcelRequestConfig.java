/*
 * Carries no data. Its parcel form is empty, so writeToParcel writes nothing and CREATOR reads
 * nothing and returns a new instance.
 */
package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a request is to be carried. The master here needs no option, so it is empty.
 */
public class ParcelRequestConfig implements Parcelable {

    public static final Creator<ParcelRequestConfig> CREATOR = new Creator<ParcelRequestConfig>() {
        @Override
        public ParcelRequestConfig createFromParcel(Parcel in) {
            return new ParcelRequestConfig();
        }

        @Override
        public ParcelRequestConfig[] newArray(int size) {
            return new ParcelRequestConfig[size];
        }
    };

    /**
     * The private constructor means instances come only from the Builder or from CREATOR.
     */
    private ParcelRequestConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This must stay empty for as long as createFromParcel reads nothing. A field added later must
     * be written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static class Builder {

        public ParcelRequestConfig build() {
            return new ParcelRequestConfig();
        }
    }
}
