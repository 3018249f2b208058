/*
 * Immutable segment values filled in through the mutable Builder, whose fields build() copies into
 * a new Segment. The constructor is protected and takes a Builder so that SegmentGroup can reuse
 * it with its builder subclass. getOption returns the option untyped, so a reader must cast it to
 * the class that fits the track type.
 */
package com.calrorex.orchestration;

/**
 * A leaf of a track's segment tree: played {@code loops} times for {@code duration} ms with its
 * option, the option class depending on the track type. A blank segment plays nothing.
 */
public class Segment {

    private final boolean mBlank;
    private final String mName;
    private final String mDescription;
    /**
     * Unset loops and duration stay 0; the builder applies no default and no range check.
     */
    private final int mLoops;
    private final long mDuration;
    private final Object mOption;

    protected Segment(Builder builder) {
        mBlank = builder.mBlank;
        mName = builder.mName;
        mDescription = builder.mDescription;
        mLoops = builder.mLoops;
        mDuration = builder.mDuration;
        mOption = builder.mOption;
    }

    public boolean isBlank() {
        return mBlank;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLoops() {
        return mLoops;
    }

    public long getDuration() {
        return mDuration;
    }

    public Object getOption() {
        return mOption;
    }

    /**
     * Each setter returns this so that calls chain. build() can be called more than once, and each
     * call gives a fresh Segment with the values current at that moment; unset strings stay null.
     */
    public static class Builder {

        private boolean mBlank;
        private String mName;
        private String mDescription;
        private int mLoops;
        private long mDuration;
        private Object mOption;

        public Builder setBlank(boolean blank) {
            mBlank = blank;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setLoops(int loops) {
            mLoops = loops;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setOption(Object option) {
            mOption = option;
            return this;
        }

        public Segment build() {
            return new Segment(this);
        }
    }
}
