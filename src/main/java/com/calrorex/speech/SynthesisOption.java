/*
 * Holds text-to-speech parameters: input text, voice id, speed, volume and a JSON extension,
 * passed between processes as a Parcelable. Instances come only from Builder.build, which fills in
 * defaults and clamps speed and volume, or from a Parcel written by writeToParcel in the same
 * field order. A Builder can also start from an existing option so that only some fields are
 * changed.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calrorex.json.JsonObjectString;

public class SynthesisOption implements Parcelable  {
    /**
     * 最大音量
     */
    public static final int SPEAKING_VOLUME_MAX = 100;
    /**
     * 最小音量
     */
    public static final int SPEAKING_VOLUME_MIN = 1;

    /**
     * 非常快的语速
     */
    public static final float SPEAKING_SPEED_FAST = 10f;
    /**
     * 正常的语速
     */
    public static final float SPEAKING_SPEED_NORMAL = 1f;
    /**
     * 非常慢的语速
     */
    public static final float SPEAKING_SPEED_SLOW = 0.1f;

    /**
     * Built with the private no-text Builder, so it has empty input text and voice id, speed 0,
     * volume 0 and the empty JSON object.
     */
    public static final SynthesisOption EMPTY = new Builder().build();

    private String inputText;
    private String speakingVoiceId;
    private float speakingSpeed;
    private int speakingVolume;
    private JsonObjectString extension;

    /**
     * @param inputText     text to be spoke
     */
    private SynthesisOption(String inputText) {
        this.inputText = inputText;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * shifts every later field.
     */
    private SynthesisOption(Parcel in) {
        inputText = in.readString();
        speakingVoiceId = in.readString();
        speakingSpeed = in.readFloat();
        speakingVolume = in.readInt();
        // Passing JsonObjectString's class loader lets the Parcel instantiate the extension type.
        extension = in.readParcelable(JsonObjectString.class.getClassLoader());
    }

    public String getInputText() {
        return inputText;
    }

    public String getSpeakingVoiceId() {
        return speakingVoiceId;
    }

    public float getSpeakingSpeed() {
        return speakingSpeed;
    }

    public int getSpeakingVolume() {
        return speakingVolume;
    }

    public JsonObjectString getExtension() {
        return extension;
    }

    public static final Creator<SynthesisOption> CREATOR = new Creator<SynthesisOption>() {
        @Override
        public SynthesisOption createFromParcel(Parcel in) {
            return new SynthesisOption(in);
        }

        @Override
        public SynthesisOption[] newArray(int size) {
            return new SynthesisOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inputText);
        dest.writeString(speakingVoiceId);
        dest.writeFloat(speakingSpeed);
        dest.writeInt(speakingVolume);
        dest.writeParcelable(extension, flags);
    }

    @Override
    public String toString() {
        return "SynthesisOption{" +
                "inputText='" + inputText + '\'' +
                ", speakingVoiceId='" + speakingVoiceId + '\'' +
                ", speakingSpeed=" + speakingSpeed +
                ", speakingVolume=" + speakingVolume +
                ", extension=" + extension +
                '}';
    }

    public static class Builder {
        private String inputText;
        private String speakingVoiceId;
        private float speakingSpeed;
        private int speakingVolume;
        private JsonObjectString extension;

        public Builder(String inputText) {
            // Public construction requires non-empty text; only the private constructor, which
            // EMPTY uses, allows an empty string.
            if (TextUtils.isEmpty(inputText)) {
                throw new IllegalArgumentException("Argument inputText is an empty string.");
            }
            this.inputText = inputText;
        }

        private Builder() {
            inputText = "";
        }

        public Builder(SynthesisOption option) {
            if (option == null) {
                throw new IllegalArgumentException("Option should not be null.");
            }

            // Copies values that build has already clamped and defaulted, so building again leaves
            // them unchanged unless a setter is called.
            inputText = option.getInputText();
            speakingVoiceId = option.getSpeakingVoiceId();
            speakingSpeed = option.getSpeakingSpeed();
            speakingVolume = option.getSpeakingVolume();
            extension = option.getExtension();
        }

        /**
         * 设置语速，build时取值：
         * @param speakingSpeed    小等于0，      值为0
         *                         大于0小等于0.1，值为0.1
         *                         大等于10，     值为10
         * @return  builder      use for chain
         */
        public Builder setSpeakingSpeed(float speakingSpeed) {
            this.speakingSpeed = speakingSpeed;
            return this;
        }

        /**
         * 设置音量，build时取值：
         * @param speakingVolume   小于0，  值为0
         *                         大于100，值为100
         * @return builder          use for chain
         */
        public Builder setSpeakingVolume(int speakingVolume) {
            this.speakingVolume= speakingVolume;
            return this;
        }

        public Builder setSpeakingVoiceId(String speakingVoiceId) {
            this.speakingVoiceId = speakingVoiceId;
            return this;
        }

        public Builder setExtension(JsonObjectString extension) {
            this.extension = extension;
            return this;
        }

        public SynthesisOption build() {
            SynthesisOption option = new SynthesisOption(inputText);
            // A null voice id and a null extension are replaced with empty values, so a built
            // option never returns null for either.
            option.speakingVoiceId = speakingVoiceId == null ? "" : speakingVoiceId;

            // Speed mapping is checked in this order: at or below 0 gives 0, up to 0.1 gives 0.1,
            // 10 or more gives 10, and anything else is kept. Examples: -2 gives 0, 0.05 gives
            // 0.1, 1.5 stays 1.5 and 12 gives 10. Float.compare ranks NaN above every value, so
            // NaN reaches the last bound and gives 10.
            if (Float.compare(speakingSpeed, 0f) <= 0)
                option.speakingSpeed = 0f;
            else if (Float.compare(speakingSpeed, SPEAKING_SPEED_SLOW) <= 0)
                option.speakingSpeed = SPEAKING_SPEED_SLOW;
            else if (Float.compare(speakingSpeed, SPEAKING_SPEED_FAST) >= 0)
                option.speakingSpeed = SPEAKING_SPEED_FAST;
            else
                option.speakingSpeed = speakingSpeed;

            // Volume is clamped to 0..100, so -5 gives 0 and 150 gives 100; the lower bound is 0,
            // not SPEAKING_VOLUME_MIN.
            option.speakingVolume = speakingVolume < 0 ? 0 : speakingVolume > SPEAKING_VOLUME_MAX
                    ? SPEAKING_VOLUME_MAX : speakingVolume;

            option.extension = extension == null ? JsonObjectString.EMPTY_OBJECT : extension;

            return option;
        }
    }
}
