/*
 * Carries a Parcelable as the bytes that Parcel.marshall produced, so the receiver rebuilds its
 * own object from them instead of sharing the sender's. create() writes the object into a pooled
 * Parcel and keeps both the bytes and the original object. wrap() keeps only bytes received from
 * elsewhere. from() takes a generic Param, unmarshals its bytes with the target class's loader and
 * checks the result's class. getParcelable() unmarshals on first use and caches the result, so
 * only its first successful call pays for the unmarshalling.
 */
package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.transport.message.Param;

/**
 * A Parcelable marshalled to bytes, so it crosses the master as it would cross processes. The
 * receiving side gets it back with from(), which unmarshals the bytes.
 */
public class ParcelableParam<T extends Parcelable> implements Param {

    /**
     * The marshalled form; getBytes() hands it out as is, and a param built by from() shares this
     * same array.
     */
    private final byte[] mBytes;
    /**
     * Null for a wrapped param until getParcelable() fills it, which is why it is not final.
     */
    private T mParcelable;

    private ParcelableParam(byte[] bytes, T parcelable) {
        mBytes = bytes;
        mParcelable = parcelable;
    }

    public static <T extends Parcelable> ParcelableParam<T> create(T parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable records the class name before the object's fields, which is what
            // later lets readParcelable find the right CREATOR.
            parcel.writeParcelable(parcelable, 0);
            // marshall() copies the data out before the finally block recycles the Parcel, so the
            // byte array outlives the Parcel.
            return new ParcelableParam<>(parcel.marshall(), parcelable);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * @throws InvalidParcelableParamException for a null param, one that is not a
     *                                         ParcelableParam, or one holding another class
     */
    public static <T extends Parcelable> ParcelableParam<T> from(Param param, Class<T> cls)
            throws InvalidParcelableParamException {
        if (!(param instanceof ParcelableParam)) {
            throw new InvalidParcelableParamException("Param is not a parcelable param: " + param);
        }
        byte[] bytes = ((ParcelableParam<?>) param).mBytes;
        // Reading with cls's own class loader lets the class name written by create() resolve to
        // that class.
        Parcelable parcelable = read(bytes, cls.getClassLoader());
        // This also rejects a null result, because isInstance(null) is false.
        if (!cls.isInstance(parcelable)) {
            throw new InvalidParcelableParamException("Param does not hold a " + cls.getName());
        }
        return new ParcelableParam<>(bytes, cls.cast(parcelable));
    }

    private static Parcelable read(byte[] bytes, ClassLoader classLoader)
            throws InvalidParcelableParamException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it must be rewound to 0
            // before readParcelable can read anything.
            parcel.setDataPosition(0);
            return parcel.readParcelable(classLoader);
        } catch (RuntimeException e) {
            // Any runtime failure while unmarshalling or finding the class becomes the checked
            // exception, keeping the original message.
            throw new InvalidParcelableParamException("Bad parcelable param. " + e.getMessage());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * A param received from the master as bytes, read when asked for.
     */
    public static ParcelableParam<Parcelable> wrap(byte[] bytes) {
        return new ParcelableParam<>(bytes, null);
    }

    public byte[] getBytes() {
        return mBytes;
    }

    @SuppressWarnings("unchecked")
    public T getParcelable() {
        if (mParcelable == null) {
            try {
                // Uses this class's loader, so a payload whose class that loader cannot see fails
                // to read. The cast is unchecked, so a wrong T only surfaces where the caller uses
                // the result.
                mParcelable = (T) read(mBytes, ParcelableParam.class.getClassLoader());
            } catch (InvalidParcelableParamException e) {
                // A failed read returns null and leaves the cache empty, so the next call tries
                // again.
                return null;
            }
        }
        return mParcelable;
    }

    public static class InvalidParcelableParamException extends Exception {

        public InvalidParcelableParamException(String message) {
            super(message);
        }
    }
}
