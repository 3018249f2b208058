/*
 * Parcelable carrying one reason string. writeToParcel writes only that string and CREATOR reads
 * it back, so the two sides must change together if a field is added. A null reason comes back as
 * null.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a skill operation was forbidden; carried by failures with code CODE_FORBIDDEN.
 */
public class SkillForbiddenReason implements Parcelable {

    public static final Creator<SkillForbiddenReason> CREATOR = new Creator<SkillForbiddenReason>() {
        @Override
        public SkillForbiddenReason createFromParcel(Parcel in) {
            return new SkillForbiddenReason(in.readString());
        }

        @Override
        public SkillForbiddenReason[] newArray(int size) {
            return new SkillForbiddenReason[size];
        }
    };

    private final String mReason;

    public SkillForbiddenReason(String reason) {
        mReason = reason;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mReason);
    }
}
