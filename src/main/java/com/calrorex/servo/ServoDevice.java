/*
 * Identifies one servo by its id string.
 */
package com.calrorex.servo;

public class ServoDevice {

    private final String mId;

    public ServoDevice(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
