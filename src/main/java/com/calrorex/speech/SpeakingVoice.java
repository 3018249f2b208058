/*
 * Parcelable voice known only by its id string. The id is the one field written to and read from
 * the parcel, and toString returns it bare, so a voice prints exactly as its id.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A voice that the synthesizer speaks with, known by its id.
 */
public class SpeakingVoice implements Parcelable {

    public static final Creator<SpeakingVoice> CREATOR = new Creator<SpeakingVoice>() {
        @Override
        public SpeakingVoice createFromParcel(Parcel in) {
            return new SpeakingVoice(in.readString());
        }

        @Override
        public SpeakingVoice[] newArray(int size) {
            return new SpeakingVoice[size];
        }
    };

    private final String mId;

    public SpeakingVoice(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
    }

    @Override
    public String toString() {
        return mId;
    }
}
