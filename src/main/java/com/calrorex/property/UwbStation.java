/*
 * Holds one UWB station reading (id, distance, battery, info, position index, signal, extension)
 * that can be passed across Android processes as a Parcelable. Callers assemble it through the
 * nested Builder, which calls the private id constructor and then the public setters.
 * writeToParcel and the Parcel constructor serialize the same seven fields in the same fixed
 * order, and the CREATOR turns a parcel back into an instance through that constructor.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

public class UwbStation implements Parcelable {

    /**
     * The id is fixed at construction; unlike the other fields it has no setter.
     */
    private String id;
    //厘米
    private float distance;
    //百分比
    private int battery;

    private String info;

    //UWB的位置索引：0,1,2,3等顺时针方向
    private int uwbIndex;
    //UWB信号强度
    private int signal;

    private String extension;

    /**
     * Fields left unset keep Java defaults, so numbers become 0 and strings null in the built
     * station.
     */
    public static final class Builder {
        private String id;
        //厘米
        private float distance;
        //百分比
        private int battery;

        private String info;

        //UWB的位置索引：0,1,2,3等顺时针方向
        private int uwbIndex;
        //UWB信号强度
        private int signal;

        //扩展
        private String extension;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public Builder setBattery(int battery) {
            this.battery = battery;
            return this;
        }

        public Builder setInfo(String info) {
            this.info = info;
            return this;
        }

        public Builder setExtension(String extension) {
            this.extension = extension;
            return this;
        }

        public Builder setUwbIndex(int uwbIndex) {
            this.uwbIndex = uwbIndex;
            return this;
        }

        public Builder setSignal(int signal) {
            this.signal = signal;
            return this;
        }

        /**
         * Each call creates a fresh station from the builder's current values, so one builder can
         * produce several independent instances.
         */
        public UwbStation build() {
            UwbStation uwbStation = new UwbStation(id);
            uwbStation.setBattery(battery);
            uwbStation.setDistance(distance);
            uwbStation.setInfo(info);
            uwbStation.setUwbIndex(uwbIndex);
            uwbStation.setSignal(signal);
            uwbStation.setExtension(extension);
            return uwbStation;
        }
    }

    /**
     * Private, so outside code can only get an instance through the Builder or the CREATOR.
     */
    private UwbStation(String id) {
        this.id = id;
    }

    /**
     * Reads must match the order in writeToParcel exactly: string, float, int, string, int, int,
     * string; any reordering shifts every later field.
     */
    protected UwbStation(Parcel in) {
        id = in.readString();
        distance = in.readFloat();
        battery = in.readInt();
        info = in.readString();
        uwbIndex = in.readInt();
        signal = in.readInt();
        extension = in.readString();
    }

    /**
     * Android needs this public static CREATOR field to rebuild UwbStation objects from a Parcel,
     * including inside typed lists.
     */
    public static final Creator<UwbStation> CREATOR = new Creator<UwbStation>() {
        @Override
        public UwbStation createFromParcel(Parcel in) {
            return new UwbStation(in);
        }

        @Override
        public UwbStation[] newArray(int size) {
            return new UwbStation[size];
        }
    };

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getUwbIndex() {
        return uwbIndex;
    }

    public void setUwbIndex(int uwbIndex) {
        this.uwbIndex = uwbIndex;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getId() {
        return id;
    }

    public float getDistance() {
        return distance;
    }

    public int getBattery() {
        return battery;
    }

    public String getInfo() {
        return info;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeFloat(distance);
        dest.writeInt(battery);
        dest.writeString(info);
        dest.writeInt(uwbIndex);
        dest.writeInt(signal);
        dest.writeString(extension);
    }
}
