/*
 * Carries a request's target type and name, the requester's type and name, and an optional
 * competition session, as a Parcelable. writeToParcel writes the four strings and then the
 * session, and CREATOR reads them back in that order into a Builder. The target type and name are
 * required by the Builder's constructor, while the other three values default to null.
 */
package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.competition.CompetitionSessionInfo;

/**
 * Who a request is for (the target's type and name) and who sends it, with the competition
 * session it belongs to, if any.
 */
public class ParcelRequestContext implements Parcelable {

    public static final Creator<ParcelRequestContext> CREATOR =
            new Creator<ParcelRequestContext>() {
                @Override
                public ParcelRequestContext createFromParcel(Parcel in) {
                    // The target type and name come first in the parcel and go to the constructor.
                    // The requester fields are then assigned in writeToParcel's order.
                    Builder builder = new Builder(in.readString(), in.readString());
                    builder.requesterType = in.readString();
                    builder.requester = in.readString();
                    // CompetitionSessionInfo's class loader is used to resolve the session's
                    // class. A session written as null reads back as null.
                    builder.competingSession =
                            in.readParcelable(CompetitionSessionInfo.class.getClassLoader());
                    return builder.build();
                }

                @Override
                public ParcelRequestContext[] newArray(int size) {
                    return new ParcelRequestContext[size];
                }
            };

    private final String targetType;
    private final String targetName;
    private final String requesterType;
    private final String requester;
    private final CompetitionSessionInfo competingSession;

    private ParcelRequestContext(Builder builder) {
        targetType = builder.targetType;
        targetName = builder.targetName;
        requesterType = builder.requesterType;
        requester = builder.requester;
        competingSession = builder.competingSession;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTargetName() {
        return targetName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetType);
        dest.writeString(targetName);
        dest.writeString(requesterType);
        dest.writeString(requester);
        // writeParcelable records the session's class before its content, and it accepts null for
        // a request that has no session.
        dest.writeParcelable(competingSession, flags);
    }

    public static class Builder {

        private final String targetType;
        private final String targetName;
        private String requesterType;
        private String requester;
        private CompetitionSessionInfo competingSession;

        public Builder(String targetType, String targetName) {
            this.targetType = targetType;
            this.targetName = targetName;
        }

        /**
         * Leaving this unset, or passing null, sends the request without a competition session.
         */
        public Builder setCompetingSession(CompetitionSessionInfo competingSession) {
            this.competingSession = competingSession;
            return this;
        }

        public Builder setRequesterType(String requesterType) {
            this.requesterType = requesterType;
            return this;
        }

        public Builder setRequester(String requester) {
            this.requester = requester;
            return this;
        }

        public ParcelRequestContext build() {
            return new ParcelRequestContext(this);
        }
    }
}
