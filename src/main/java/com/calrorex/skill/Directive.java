package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.json.JsonObjectString;
import com.calrorex.master.transport.message.parcel.ParcelableParam;

/**
 * An order for a skill: the skill's name and the path that it answers, with an optional payload
 * (bytes and their content type) and an optional source extra. SkillManager sends it through the
 * master to the skill that it names.
 */
public class Directive implements Parcelable {

    public static final Creator<Directive> CREATOR = new Creator<Directive>() {
        @Override
        public Directive createFromParcel(Parcel in) {
            Builder builder = Builder.fromAction(in.readString(), in.readString());
            builder.setParamBytes(in.createByteArray(), in.readString());
            builder.setSourceExtra(
                    (JsonObjectString) in.readParcelable(JsonObjectString.class.getClassLoader()));
            return builder.build();
        }

        @Override
        public Directive[] newArray(int size) {
            return new Directive[size];
        }
    };

    private final String mSkill;
    private final String mPath;
    private final byte[] mParamBytes;
    private final String mContentType;
    private final JsonObjectString mSourceExtra;

    private Directive(Builder builder) {
        mSkill = builder.skill;
        mPath = builder.path;
        mParamBytes = builder.paramBytes;
        mContentType = builder.contentType;
        mSourceExtra = builder.sourceExtra;
    }

    public String getSkill() {
        return mSkill;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * The payload, or null; a Parcelable set with Builder.setParam is held marshalled, as a
     * ParcelableParam holds it.
     */
    public byte[] getParamBytes() {
        return mParamBytes;
    }

    public JsonObjectString getSourceExtra() {
        return mSourceExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSkill);
        dest.writeString(mPath);
        dest.writeByteArray(mParamBytes);
        dest.writeString(mContentType);
        dest.writeParcelable(mSourceExtra, flags);
    }

    public static class Builder {

        private final String skill;
        private final String path;
        private byte[] paramBytes;
        private String contentType;
        private JsonObjectString sourceExtra;

        private Builder(String skill, String path) {
            this.skill = skill;
            this.path = path;
        }

        /**
         * A directive for the path of the named skill.
         */
        public static Builder fromAction(String skill, String path) {
            return new Builder(skill, path);
        }

        public Builder setParamBytes(byte[] paramBytes, String contentType) {
            this.paramBytes = paramBytes;
            this.contentType = contentType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * The payload is the marshalled Parcelable; the skill reads it back with
         * ParcelableParam.from(ParcelableParam.wrap(bytes), cls).
         */
        public Builder setParam(Parcelable param, String contentType) {
            return setParamBytes(ParcelableParam.create(param).getBytes(), contentType);
        }

        public Builder setSourceExtra(JsonObjectString sourceExtra) {
            this.sourceExtra = sourceExtra;
            return this;
        }

        public Directive build() {
            return new Directive(this);
        }
    }
}
