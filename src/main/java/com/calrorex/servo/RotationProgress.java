package com.calrorex.servo;

/**
 * The angle in degrees that a servo has reached during a rotation.
 */
public class RotationProgress {

    private final String mServoId;
    private final int mAngle;

    public RotationProgress(String servoId, int angle) {
        mServoId = servoId;
        mAngle = angle;
    }

    public String getServoId() {
        return mServoId;
    }

    public int getAngle() {
        return mAngle;
    }
}
