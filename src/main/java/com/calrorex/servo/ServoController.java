/*
 * Interface for turning servos, by one option or by a series run in order, with progress reported
 * as RotationProgress. It also checks whether a servo is rotating, releases one or several servos,
 * and registers listeners for the rotations of chosen servo ids.
 */
package com.calrorex.servo;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.Collection;
import java.util.List;

/**
 * Rotates and releases the robot's servos, and tells listeners about rotations.
 */
public interface ServoController {

    ProgressivePromise<Void, ServoException, RotationProgress> rotate(RotationOption option);

    /**
     * Runs the options one after another.
     */
    ProgressivePromise<Void, ServoException, RotationProgress> rotateSerially(
            List<RotationOption> optionSeries);

    boolean isRotating(String servoId);

    Promise<Void, ServoException> release(String servoId);

    Promise<Void, ServoException> release(List<String> servoIds);

    void registerRotationListener(RotationListener rotationListener,
                                  Collection<String> servoIdList);

    void unregisterRotationListener(RotationListener rotationListener);
}
