/*
 * Checked exception that carries a numeric code, an optional sub code and an optional Param
 * alongside the message and cause. The shorter constructors delegate to the five-argument one,
 * defaulting the sub code to 0 and the param and cause to null.
 */
package com.calrorex.transport.message;

public class CallException extends Exception {

    private final int mCode;
    private final int mSubCode;
    /**
     * Transient, so Java serialization leaves the Param out and it reads back as null.
     */
    private final transient Param mParam;

    public CallException(int code, String message) {
        this(code, message, 0, null, null);
    }

    public CallException(int code, String message, Throwable cause) {
        this(code, message, 0, null, cause);
    }

    public CallException(int code, String message, int subCode, Param param) {
        this(code, message, subCode, param, null);
    }

    public CallException(int code, String message, int subCode) {
        this(code, message, subCode, null, null);
    }

    public CallException(int code, String message, int subCode, Param param, Throwable cause) {
        super(message, cause);

        mCode = code;
        mSubCode = subCode;
        mParam = param;
    }

    public int getCode() {
        return mCode;
    }

    public int getSubCode() {
        return mSubCode;
    }

    public Param getParam() {
        return mParam;
    }
}
