/*
 * A Parcelable pair of name and value strings with value equality. writeToParcel writes the name
 * and then the value, and CREATOR reads them back in that same order, so the two must change
 * together. equals and hashCode both use both fields and treat null as a value of its own.
 */
package com.calrorex.policy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named value of a condition.
 */
public class Parameter implements Parcelable {

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the name, which
            // matches the write order.
            return new Parameter(in.readString(), in.readString());
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    private final String name;
    private final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain Parameter, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Parameter that = (Parameter) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0. For example, name null and value "a" gives 31 * 0 +
        // "a".hashCode() = 97.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Parameter{name='" + name + "', value='" + value + "'}";
    }
}
