// Stands in for the robot's servo hardware driver: an AbstractServoController subclass that turns
// its servos over time on the main looper and reports progress and rotation events.
package com.calrorex.stubs;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.servo.AbstractServoController;
import com.calrorex.servo.RotationOption;
import com.calrorex.servo.RotationProgress;
import com.calrorex.servo.ServoDevice;
import com.calrorex.servo.ServoException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each servo starts at angle 0. A rotation moves one servo of the series at a time in steps of
 * {@link #STEP_MILLIS}; releasing a servo lets it go limp until it rotates again.
 */
public class StubServoDriver extends AbstractServoController {

    public static final long STEP_MILLIS = 100;
    public static final int CODE_NO_SERVO = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ServoDevice> mDevices = new HashMap<>();
    private final Map<String, Integer> mAngles = new HashMap<>();
    private final Set<String> mReleased = new HashSet<>();
    private final Map<String, Rotation> mRotations = new HashMap<>();

    public StubServoDriver(String... servoIds) {
        for (String servoId : servoIds) {
            mDevices.put(servoId, new ServoDevice(servoId));
            mAngles.put(servoId, 0);
        }
    }

    public synchronized int getAngle(String servoId) {
        return mAngles.get(servoId);
    }

    public synchronized boolean isReleased(String servoId) {
        return mReleased.contains(servoId);
    }

    @Override
    protected synchronized void startRotating(String taskId, List<RotationOption> optionSeries) {
        Rotation rotation = new Rotation(taskId, optionSeries);
        mRotations.put(taskId, rotation);
        mHandler.post(rotation);
    }

    @Override
    protected void stopRotating(String taskId) {
        Rotation rotation;
        synchronized (this) {
            rotation = mRotations.remove(taskId);
        }
        if (rotation != null) {
            mHandler.removeCallbacks(rotation);
            if (rotation.mStep > 0) {
                notifyRotationEnded(rotation.currentDevice());
            }
        }
    }

    @Override
    protected synchronized void doRelease(List<String> servoIds) throws ServoException {
        for (String servoId : servoIds) {
            if (!mDevices.containsKey(servoId)) {
                throw new ServoException(CODE_NO_SERVO, "No servo " + servoId);
            }
        }
        mReleased.addAll(servoIds);
    }

    private final class Rotation implements Runnable {

        final String mTaskId;
        final List<RotationOption> mSeries;
        int mIndex;
        int mStep;
        int mFrom;

        Rotation(String taskId, List<RotationOption> series) {
            mTaskId = taskId;
            mSeries = series;
        }

        List<ServoDevice> currentDevice() {
            return Collections.singletonList(mDevices.get(mSeries.get(mIndex).getServoId()));
        }

        @Override
        public void run() {
            RotationOption option = mSeries.get(mIndex);
            String servoId = option.getServoId();
            ServoDevice device = mDevices.get(servoId);
            if (device == null) {
                synchronized (StubServoDriver.this) {
                    mRotations.remove(mTaskId);
                }
                rejectRotating(mTaskId, new ServoException(CODE_NO_SERVO, "No servo " + servoId));
                return;
            }
            int steps = (int) Math.max(1, option.getDuration() / STEP_MILLIS);
            if (mStep == 0) {
                synchronized (StubServoDriver.this) {
                    mFrom = mAngles.get(servoId);
                    mReleased.remove(servoId);
                }
                notifyRotationBegan(currentDevice());
            } else {
                int angle = mFrom + (option.getAngle() - mFrom) * mStep / steps;
                synchronized (StubServoDriver.this) {
                    mAngles.put(servoId, angle);
                }
                RotationProgress progress = new RotationProgress(servoId, angle);
                reportRotatingProgress(mTaskId, progress);
                notifyRotating(Collections.singletonMap(device, progress));
            }
            if (mStep < steps) {
                mStep++;
                mHandler.postDelayed(this, STEP_MILLIS);
                return;
            }
            notifyRotationEnded(currentDevice());
            mStep = 0;
            if (++mIndex < mSeries.size()) {
                mHandler.post(this);
                return;
            }
            synchronized (StubServoDriver.this) {
                mRotations.remove(mTaskId);
            }
            resolveRotating(mTaskId);
        }
    }
}
