package com.calrorex.orchestration;

/**
 * One track of an orchestration: its type ("motion", "audio", "emotion", "locomotion"...) and the
 * segment tree that it plays.
 */
public class Track {

    private final String mType;
    private final String mDescription;
    private final Segment mSegment;

    protected Track(Builder<?> builder) {
        mType = builder.mType;
        mDescription = builder.mDescription;
        mSegment = builder.mSegment;
    }

    public String getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public Segment getSegment() {
        return mSegment;
    }

    /**
     * Self-typed, as {@code ComponentInfo.Builder}, so that a subclass's builder keeps its own
     * type through the setters.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {

        private final String mType;
        private final Segment mSegment;
        private String mDescription;

        public Builder(String type, Segment segment) {
            mType = type;
            mSegment = segment;
        }

        public T setDescription(String description) {
            mDescription = description;
            return (T) this;
        }

        public Track build() {
            return new Track(this);
        }
    }
}
