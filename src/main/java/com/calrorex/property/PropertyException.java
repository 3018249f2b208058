package com.calrorex.property;

/**
 * Failure of a property or ROS operation: the translated code, the service's sub code and its
 * message.
 */
public class PropertyException extends Exception {

    private final int mCode;
    private final int mSubCode;

    public PropertyException(int code, int subCode, String message) {
        super(message);
        mCode = code;
        mSubCode = subCode;
    }

    public int getCode() {
        return mCode;
    }

    public int getSubCode() {
        return mSubCode;
    }
}
