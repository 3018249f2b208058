package com.calrorex.speech;

/**
 * The speech settings that fill in what a synthesis request leaves out. A volume outside 1..100,
 * a speed that is not positive or a voice id that the synthesizer does not list counts as unset.
 */
public class SpeechConfiguration {

    private final String mSpeakingVoiceId;
    private final float mSpeakingSpeed;
    private final int mSpeakingVolume;

    public SpeechConfiguration(String speakingVoiceId, float speakingSpeed, int speakingVolume) {
        mSpeakingVoiceId = speakingVoiceId;
        mSpeakingSpeed = speakingSpeed;
        mSpeakingVolume = speakingVolume;
    }

    public String getSpeakingVoiceId() {
        return mSpeakingVoiceId;
    }

    public float getSpeakingSpeed() {
        return mSpeakingSpeed;
    }

    public int getSpeakingVolume() {
        return mSpeakingVolume;
    }
}
