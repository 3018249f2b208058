/*
 * A Segment that also holds an ordered list of children. The inherited setters return
 * Segment.Builder, so call addChildren before them or keep a SegmentGroup.Builder reference;
 * build() is overridden, so it still yields a SegmentGroup.
 */
package com.calrorex.orchestration;

import java.util.ArrayList;
import java.util.List;

/**
 * A segment made of child segments, played in order.
 */
public class SegmentGroup extends Segment {

    private final List<Segment> mChildren;

    private SegmentGroup(Builder builder) {
        super(builder);
        // Keeps the builder's own list, so later addChildren calls on the same builder also show
        // up here.
        mChildren = builder.mChildren;
    }

    public List<Segment> getChildren() {
        return mChildren;
    }

    public static class Builder extends Segment.Builder {

        private final List<Segment> mChildren = new ArrayList<>();

        public Builder addChildren(List<Segment> children) {
            mChildren.addAll(children);
            return this;
        }

        @Override
        public SegmentGroup build() {
            return new SegmentGroup(this);
        }
    }
}
