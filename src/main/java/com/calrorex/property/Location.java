/*
 * Parcelable of three floats, written and read in the order x, y, w. Instances are made only
 * through Builder, whose constructor takes all three values at once. Location has no getters, so
 * the values are reached only through the parcel.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position on the map (x, y) and a heading (w), sent to ROS.
 */
public class Location implements Parcelable {

    private final float mX;
    private final float mY;
    private final float mW;

    private Location(float x, float y, float w) {
        mX = x;
        mY = y;
        mW = w;
    }

    protected Location(Parcel in) {
        mX = in.readFloat();
        mY = in.readFloat();
        mW = in.readFloat();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor. All three values are untagged floats, so
        // swapping two lines would silently swap coordinates.
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        dest.writeFloat(mW);
    }

    public static final class Builder {

        private final float mX;
        private final float mY;
        private final float mW;

        public Builder(float x, float y, float w) {
            mX = x;
            mY = y;
            mW = w;
        }

        public Location build() {
            return new Location(mX, mY, mW);
        }
    }
}
