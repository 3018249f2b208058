package com.calrorex.orchestration;

/**
 * Why an orchestration could not be parsed: -40 when the document is not found, -60 when its
 * format is illegal or reading it is not permitted.
 */
public class ParseException extends Exception {

    private final int mCode;

    public ParseException(int code, String message) {
        super(message);
        mCode = code;
    }

    public ParseException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
