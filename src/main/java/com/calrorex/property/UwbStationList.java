/*
 * Wraps a list of UWB stations so the whole collection can be parceled as one object, delegating
 * each entry's encoding to UwbStation's own CREATOR and writeToParcel.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class UwbStationList implements Parcelable {

    private List<UwbStation> uwbStationList;

    /**
     * The caller's list is wrapped in a read-only view, not copied, so later changes to that list
     * still show through.
     */
    public UwbStationList(List<UwbStation> uwbStationList) {
        this.uwbStationList = Collections.unmodifiableList(uwbStationList);
    }

    protected UwbStationList(Parcel in) {
        // createTypedArrayList rebuilds each element with UwbStation.CREATOR and must pair with
        // writeTypedList.
        uwbStationList = in.createTypedArrayList(UwbStation.CREATOR);
    }

    public static final Creator<UwbStationList> CREATOR = new Creator<UwbStationList>() {
        @Override
        public UwbStationList createFromParcel(Parcel in) {
            return new UwbStationList(in);
        }

        @Override
        public UwbStationList[] newArray(int size) {
            return new UwbStationList[size];
        }
    };

    public List<UwbStation> getUwbStationList() {
        return uwbStationList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count followed by each station's fields via UwbStation.writeToParcel.
        dest.writeTypedList(uwbStationList);
    }

    @Override
    public String toString() {
        // UwbStation has no toString override, so entries print in Object's default class-and-hash
        // form.
        return "UwbStationList{" +
                "UwbStationList=" + uwbStationList +
                '}';
    }
}
