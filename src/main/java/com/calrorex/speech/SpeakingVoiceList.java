/*
 * Parcels a list of SpeakingVoice with writeTypedList, which writes each element through its own
 * writeToParcel. It rebuilds the list with createTypedArrayList and SpeakingVoice.CREATOR. A null
 * list is written as null and read back as null. A non-null list comes back as a new list, not the
 * original one.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The synthesizer's voices as one Parcelable; the list may be null.
 */
public class SpeakingVoiceList implements Parcelable {

    public static final Creator<SpeakingVoiceList> CREATOR = new Creator<SpeakingVoiceList>() {
        @Override
        public SpeakingVoiceList createFromParcel(Parcel in) {
            return new SpeakingVoiceList(in.createTypedArrayList(SpeakingVoice.CREATOR));
        }

        @Override
        public SpeakingVoiceList[] newArray(int size) {
            return new SpeakingVoiceList[size];
        }
    };

    private final List<SpeakingVoice> mSpeakingVoices;

    public SpeakingVoiceList(List<SpeakingVoice> speakingVoices) {
        mSpeakingVoices = speakingVoices;
    }

    public List<SpeakingVoice> getSpeakingVoices() {
        return mSpeakingVoices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSpeakingVoices);
    }
}
