/*
 * Wraps a list of Module for parceling. writeTypedList writes the list's size and then each
 * element's fields, and createTypedArrayList rebuilds an ArrayList of them with Module.CREATOR.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The robot's modules, as the property service sends them.
 */
public class ModuleList implements Parcelable {

    private final List<Module> mModuleList;

    public ModuleList(List<Module> moduleList) {
        // Stores the caller's list itself, so later changes to that list show through
        // getModuleList.
        mModuleList = moduleList;
    }

    protected ModuleList(Parcel in) {
        // A list written as null comes back null, because writeTypedList records a size of -1 for
        // it.
        mModuleList = in.createTypedArrayList(Module.CREATOR);
    }

    public static final Creator<ModuleList> CREATOR = new Creator<ModuleList>() {
        @Override
        public ModuleList createFromParcel(Parcel in) {
            return new ModuleList(in);
        }

        @Override
        public ModuleList[] newArray(int size) {
            return new ModuleList[size];
        }
    };

    public List<Module> getModuleList() {
        return mModuleList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mModuleList);
    }
}
