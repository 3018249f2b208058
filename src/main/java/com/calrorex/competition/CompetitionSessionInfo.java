/*
 * Carries a session id and the competing items that a request holds, as a Parcelable. A Builder
 * gathers the items, and build() freezes them in an unmodifiable copy. The parcel holds the id
 * followed by a typed list of CompetingItem, and CREATOR reads them back in that order through the
 * same Builder.
 */
package com.calrorex.competition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a request carries of its competition session.
 */
public class CompetitionSessionInfo implements Parcelable {

    public static final Creator<CompetitionSessionInfo> CREATOR =
            new Creator<CompetitionSessionInfo>() {
                @Override
                public CompetitionSessionInfo createFromParcel(Parcel in) {
                    // The id comes first and the typed list second, matching writeToParcel.
                    // CompetingItem.CREATOR rebuilds each element of the list.
                    return new Builder().setSessionId(in.readString())
                            .addCompetingItemAll(in.createTypedArrayList(CompetingItem.CREATOR))
                            .build();
                }

                @Override
                public CompetitionSessionInfo[] newArray(int size) {
                    return new CompetitionSessionInfo[size];
                }
            };

    private final String sessionId;
    private final List<CompetingItem> competingItems;

    private CompetitionSessionInfo(Builder builder) {
        sessionId = builder.sessionId;
        // A copy wrapped as unmodifiable means later Builder calls do not reach this instance, and
        // callers of getCompetingItems get UnsupportedOperationException if they try to change the
        // list.
        competingItems = Collections.unmodifiableList(new ArrayList<>(builder.competingItems));
    }

    public List<CompetingItem> getCompetingItems() {
        return competingItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeTypedList(competingItems);
    }

    public static class Builder {

        private String sessionId;
        private final List<CompetingItem> competingItems = new ArrayList<>();

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Items are appended, so calling this twice keeps both batches, duplicates included. A
         * null list throws NullPointerException from ArrayList.addAll.
         */
        public Builder addCompetingItemAll(List<CompetingItem> items) {
            competingItems.addAll(items);
            return this;
        }

        public CompetitionSessionInfo build() {
            return new CompetitionSessionInfo(this);
        }
    }
}
