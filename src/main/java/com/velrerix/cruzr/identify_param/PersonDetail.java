/*
 * Holds a name and an age and moves them through an Android Parcel. writeToParcel writes the name
 * and then the age, and CREATOR reads them back in that same order into a fresh instance.
 */
package com.velrerix.cruzr.identify_param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who a recognized face belongs to.
 */
public class PersonDetail implements Parcelable {

    public static final Creator<PersonDetail> CREATOR = new Creator<PersonDetail>() {
        @Override
        public PersonDetail createFromParcel(Parcel in) {
            // The reads must follow the write order in writeToParcel; swapping readString and
            // readInt would misread the parcel.
            PersonDetail detail = new PersonDetail();
            detail.name = in.readString();
            detail.age = in.readInt();
            return detail;
        }

        @Override
        public PersonDetail[] newArray(int size) {
            return new PersonDetail[size];
        }
    };

    private String name;
    private int age;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public int describeContents() {
        // Only a string and an int are written, with no file descriptors, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(age);
    }

    @Override
    public String toString() {
        return "PersonDetail{name='" + name + "', age=" + age + '}';
    }
}
