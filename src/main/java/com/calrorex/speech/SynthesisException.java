package com.calrorex.speech;

/**
 * Failure of a synthesis: a code and the engine's own extended code.
 */
public class SynthesisException extends Exception {

    private final int mCode;
    private final int mExtCode;

    public SynthesisException(int code, String message, int extCode) {
        super(message);
        mCode = code;
        mExtCode = extCode;
    }

    public int getCode() {
        return mCode;
    }

    public int getExtCode() {
        return mExtCode;
    }
}
