package com.calrorex.servo;

/**
 * One rotation: a servo turns to an angle in degrees over a duration in milliseconds.
 */
public class RotationOption {

    private final String mServoId;
    private final int mAngle;
    private final long mDuration;

    public RotationOption(String servoId, int angle, long duration) {
        mServoId = servoId;
        mAngle = angle;
        mDuration = duration;
    }

    public String getServoId() {
        return mServoId;
    }

    public int getAngle() {
        return mAngle;
    }

    public long getDuration() {
        return mDuration;
    }
}
