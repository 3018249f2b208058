/*
 * A condition made of a name and a parameter group, which can be sent through a Parcel. Instances
 * come either from the Builder, which turns a null name into "" and null groups into
 * ParameterGroup.DEFAULT, or from a parcel. A second, extra parameter group is kept in memory
 * only: it is not parcelled and takes no part in equals or hashCode, though toString shows it.
 */
package com.calrorex.policy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A condition identified by its name, with parameters.
 */
public class SimpleCondition implements Condition, Parcelable {

    public static final Creator<SimpleCondition> CREATOR = new Creator<SimpleCondition>() {

        @Override
        public SimpleCondition createFromParcel(Parcel in) {
            return new SimpleCondition(in);
        }

        @Override
        public SimpleCondition[] newArray(int size) {
            return new SimpleCondition[size];
        }
    };

    private String name;
    private ParameterGroup parameterGroup;
    /**
     * Transient and never written to a parcel, so it is null on any instance created from a
     * parcel.
     */
    private transient ParameterGroup extraParameterGroup;

    private SimpleCondition(String name) {
        this.name = null == name ? "" : name;
    }

    private SimpleCondition(Parcel in) {
        name = in.readString();
        // Reads fields in the order writeToParcel writes them: the name first, then the group. The
        // group is read with ParameterGroup's class loader.
        parameterGroup = in.readParcelable(ParameterGroup.class.getClassLoader());
    }

    @Override
    public String getType() {
        // Every instance reports the fixed type "simple", whatever its name.
        return "simple";
    }

    public String getName() {
        return name;
    }

    public ParameterGroup getParameterGroup() {
        return parameterGroup;
    }

    public ParameterGroup getExtraParameterGroup() {
        return this.extraParameterGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // This write order must match the reads in the Parcel constructor.
        dest.writeParcelable(parameterGroup, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleCondition that = (SimpleCondition) o;

        // Equality uses only the name and parameterGroup. Two conditions that differ only in their
        // extra group are equal and share a hash code.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return parameterGroup != null ?
                parameterGroup.equals(that.parameterGroup) : that.parameterGroup == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (parameterGroup != null ? parameterGroup.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SimpleCondition{" +
                "name='" + name + '\'' +
                ", parameterGroup=" + parameterGroup +
                ", extraParameterGroup=" + extraParameterGroup +
                '}';
    }

    public Builder toBuilder() {
        // The new builder holds the same group references, not copies. Building from it yields a
        // condition equal to this one.
        Builder builder = new Builder(name);
        builder.parameterGroup = parameterGroup;
        builder.extraParameterGroup = extraParameterGroup;
        return builder;
    }

    public static class Builder {

        private final String name;
        private ParameterGroup parameterGroup;
        private ParameterGroup extraParameterGroup;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setParameterGroup(ParameterGroup parameterGroup) {
            this.parameterGroup = parameterGroup;
            return this;
        }

        public Builder setExtraParameterGroup(ParameterGroup parameterGroup) {
            this.extraParameterGroup = parameterGroup;
            return this;
        }

        /**
         * Null groups become ParameterGroup.DEFAULT, and the private constructor turns a null name
         * into "". For example, new Builder(null).build() has name "" and two empty groups.
         */
        public SimpleCondition build() {
            SimpleCondition condition = new SimpleCondition(name);
            condition.parameterGroup =
                    parameterGroup == null ? ParameterGroup.DEFAULT : parameterGroup;
            condition.extraParameterGroup =
                    extraParameterGroup == null ? ParameterGroup.DEFAULT : extraParameterGroup;
            return condition;
        }
    }
}
