package com.calrorex.servo;

import java.util.List;
import java.util.Map;

/**
 * Hears rotations of the servos it is registered for, on the main thread.
 */
public interface RotationListener {

    void onRotationBegan(List<ServoDevice> servoDevices);

    void onRotating(Map<ServoDevice, RotationProgress> progressMap);

    void onRotationEnded(List<ServoDevice> servoDevices);
}
