/*
 * Names one resource of a service by the service's name and the item's name, and carries the pair
 * across processes as a Parcelable. writeToParcel writes the service and then the item name, and
 * CREATOR reads the two strings back in that order.
 */
package com.calrorex.competition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource of a service that callers compete for, such as the synthesizer of the speech
 * service.
 */
public class CompetingItem implements Parcelable {

    public static final Creator<CompetingItem> CREATOR = new Creator<CompetingItem>() {
        @Override
        public CompetingItem createFromParcel(Parcel in) {
            // The first string read is the service and the second is the item name. If this order
            // and the one in writeToParcel ever differ, the two fields are silently swapped.
            return new CompetingItem(in.readString(), in.readString());
        }

        @Override
        public CompetingItem[] newArray(int size) {
            return new CompetingItem[size];
        }
    };

    private final String service;
    private final String itemName;

    public CompetingItem(String service, String itemName) {
        this.service = service;
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(service);
        dest.writeString(itemName);
    }

    @Override
    public String toString() {
        // Renders as service/itemName, and a null field prints as "null".
        return "CompetingItem{" + service + "/" + itemName + '}';
    }
}
