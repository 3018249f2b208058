/*
 * Holds the shared description of an app component and parcels it for subclasses. The name,
 * package and class name are fixed at construction, while label, description, icon resource and
 * the system-package flag are optional. A subclass is built either from a parcel, read in the same
 * order writeToParcel writes, or from a self-typed Builder whose chained setters return the
 * subclass's own builder type.
 */
package com.calrorex.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What describes an app component of the robot: its name, the class that implements it in its
 * package, and how it is shown.
 */
public abstract class ComponentInfo implements Parcelable {

    private final String name;
    private final String packageName;
    private final String className;
    private String label;
    private String description;
    private int iconResource;
    private boolean systemPackage;

    /**
     * Reads the seven values in exactly the order writeToParcel writes them. After this
     * constructor returns, the parcel's position is just past the system-package byte.
     */
    protected ComponentInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        className = in.readString();
        label = in.readString();
        description = in.readString();
        iconResource = in.readInt();
        // The flag travels as one byte, and any nonzero value reads as true.
        systemPackage = 0 != in.readByte();
    }

    /**
     * Fields not set here keep their defaults: label and description are null, the icon resource
     * is 0 and systemPackage is false.
     */
    protected ComponentInfo(String name, String packageName, String className) {
        this.name = name;
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * Delegates to the three-argument constructor because the required fields are final, then
     * copies the optional values from the builder.
     */
    protected ComponentInfo(Builder<?> builder) {
        this(builder.name, builder.packageName, builder.className);
        label = builder.label;
        description = builder.description;
        iconResource = builder.iconResource;
        systemPackage = builder.systemPackage;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public int getIconResource() {
        return iconResource;
    }

    public boolean isSystemPackage() {
        return systemPackage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeInt(iconResource);
        // true is written as 1 and false as 0, which is what the parcel constructor reads back.
        dest.writeByte((byte) (systemPackage ? 1 : 0));
    }

    /**
     * T is the concrete builder, as in a class X that extends Builder<X>. The unchecked (T) this
     * casts in the setters hold only when a subclass declares itself that way.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {

        private final String name;
        private final String packageName;
        private final String className;
        private String label;
        private String description;
        private int iconResource;
        private boolean systemPackage;

        public Builder(String name, String packageName, String className) {
            this.name = name;
            this.packageName = packageName;
            this.className = className;
        }

        public T setLabel(String label) {
            this.label = label;
            return (T) this;
        }

        public T setDescription(String description) {
            this.description = description;
            return (T) this;
        }

        public T setIconResource(int iconResource) {
            this.iconResource = iconResource;
            return (T) this;
        }

        public T setSystemPackage(boolean systemPackage) {
            this.systemPackage = systemPackage;
            return (T) this;
        }

        /**
         * Each concrete builder creates its own ComponentInfo subclass.
         */
        public abstract ComponentInfo build();
    }
}
