/*
 * A checked servo failure carrying an int code with its message.
 */
package com.calrorex.servo;

public class ServoException extends Exception {

    private final int mCode;

    public ServoException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
