/*
 * Immutable rotation event made through the nested Builder. The state is fixed when the builder is
 * created. The servo list and the progress map are optional and stay null when unset. Both are
 * stored as the same references that were passed in, not copies.
 */
package com.calrorex.servo;

import java.util.List;
import java.util.Map;

/**
 * A rotation event: its state (0 began, 1 rotating, 2 ended) and the servos or their progress.
 */
public class ServoEvent {

    private final int mState;
    private final List<ServoDevice> mServoDeviceList;
    private final Map<ServoDevice, RotationProgress> mRotationProgressMap;

    private ServoEvent(Builder builder) {
        mState = builder.mState;
        mServoDeviceList = builder.mServoDeviceList;
        mRotationProgressMap = builder.mRotationProgressMap;
    }

    public int getState() {
        return mState;
    }

    public List<ServoDevice> getServoDeviceList() {
        return mServoDeviceList;
    }

    public Map<ServoDevice, RotationProgress> getRotationProgressMap() {
        return mRotationProgressMap;
    }

    public static class Builder {

        private final int mState;
        private List<ServoDevice> mServoDeviceList;
        private Map<ServoDevice, RotationProgress> mRotationProgressMap;

        public Builder(int state) {
            mState = state;
        }

        public Builder setServoDeviceList(List<ServoDevice> servoDeviceList) {
            mServoDeviceList = servoDeviceList;
            return this;
        }

        public Builder setRotationProgressMap(Map<ServoDevice, RotationProgress> progressMap) {
            mRotationProgressMap = progressMap;
            return this;
        }

        /**
         * Each build makes a new event that shares the builder's current list and map references.
         */
        public ServoEvent build() {
            return new ServoEvent(this);
        }
    }
}
