/*
 * A checked failure of a speech context operation, with an int code and message.
 */
package com.calrorex.speech;

public class SpeechContextException extends Exception {

    private final int mCode;

    public SpeechContextException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
