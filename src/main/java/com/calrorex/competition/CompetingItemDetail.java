/*
 * Describes a competing item that a service declares and carries it across processes as a
 * Parcelable. A Builder collects the item name and resource, an optional description and any
 * number of call paths, and build() freezes a copy of them. The parcel holds itemName, resource
 * and description, then the call-path list, and CREATOR rebuilds the detail through the same
 * Builder.
 */
package com.calrorex.competition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A competing item that a service declares: its name, the resource it stands for, and the call
 * paths that compete for it.
 */
public class CompetingItemDetail implements Parcelable {

    public static final Creator<CompetingItemDetail> CREATOR = new Creator<CompetingItemDetail>() {
        @Override
        public CompetingItemDetail createFromParcel(Parcel in) {
            // The three strings are read in the order writeToParcel writes them: item name and
            // resource go to the Builder's constructor, and the description follows.
            Builder builder = new Builder(in.readString(), in.readString())
                    .setDescription(in.readString());
            // The call-path list comes last in the parcel. It is added to the builder's list
            // directly, which has the same effect as calling addCallPath for each path in order.
            builder.callPaths.addAll(in.createStringArrayList());
            return builder.build();
        }

        @Override
        public CompetingItemDetail[] newArray(int size) {
            return new CompetingItemDetail[size];
        }
    };

    private final String itemName;
    private final String resource;
    private final String description;
    private final List<String> callPaths;

    private CompetingItemDetail(Builder builder) {
        itemName = builder.itemName;
        resource = builder.resource;
        description = builder.description;
        // The builder's list is copied, so calling addCallPath after build() does not change a
        // detail that was already built.
        callPaths = new ArrayList<>(builder.callPaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(resource);
        dest.writeString(description);
        dest.writeStringList(callPaths);
    }

    public static class Builder {

        private final String itemName;
        private final String resource;
        private String description;
        private final List<String> callPaths = new ArrayList<>();

        public Builder(String itemName, String resource) {
            this.itemName = itemName;
            this.resource = resource;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Paths are appended in call order and kept even if they repeat, so adding the same path
         * twice lists it twice.
         */
        public Builder addCallPath(String callPath) {
            callPaths.add(callPath);
            return this;
        }

        public CompetingItemDetail build() {
            return new CompetingItemDetail(this);
        }
    }
}
