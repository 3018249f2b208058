/*
 * Bundles a duration and a turning angle into an immutable movement option, built through its
 * Builder.
 */
package com.calrorex.locomotion;

/**
 * How to move: the turning angle and how long the move lasts.
 */
public class LocomotionOption {

    private final long mDuration;
    private final float mTurningAngle;

    private LocomotionOption(Builder builder) {
        mDuration = builder.mDuration;
        mTurningAngle = builder.mTurningAngle;
    }

    public long getDuration() {
        return mDuration;
    }

    public float getTurningAngle() {
        return mTurningAngle;
    }

    public static class Builder {

        /**
         * Both values stay 0 unless they are set. No range is checked, so negative values pass
         * through unchanged.
         */
        private long mDuration;
        private float mTurningAngle;

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setTurningAngle(float turningAngle) {
            mTurningAngle = turningAngle;
            return this;
        }

        public LocomotionOption build() {
            return new LocomotionOption(this);
        }
    }
}
