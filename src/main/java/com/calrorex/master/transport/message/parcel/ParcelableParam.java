package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.transport.message.Param;

/**
 * A Parcelable marshalled to bytes, so it crosses the master as it would cross processes. The
 * receiving side gets it back with from(), which unmarshals the bytes.
 */
public class ParcelableParam<T extends Parcelable> implements Param {

    private final byte[] mBytes;
    private final T mParcelable;

    private ParcelableParam(byte[] bytes, T parcelable) {
        mBytes = bytes;
        mParcelable = parcelable;
    }

    public static <T extends Parcelable> ParcelableParam<T> create(T parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(parcelable, 0);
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
        Parcel parcel = Parcel.obtain();
        Parcelable parcelable;
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            parcelable = parcel.readParcelable(cls.getClassLoader());
        } catch (RuntimeException e) {
            throw new InvalidParcelableParamException("Bad parcelable param. " + e.getMessage());
        } finally {
            parcel.recycle();
        }
        if (!cls.isInstance(parcelable)) {
            throw new InvalidParcelableParamException("Param does not hold a " + cls.getName());
        }
        return new ParcelableParam<>(bytes, cls.cast(parcelable));
    }

    public T getParcelable() {
        return mParcelable;
    }

    public static class InvalidParcelableParamException extends Exception {

        public InvalidParcelableParamException(String message) {
            super(message);
        }
    }
}
