/*
 * Immutable description of a performance, built with Builder. addTrackList appends tracks in call
 * order, and setMainTrackIndex picks one of them by position. The built object keeps the builder's
 * own list rather than a copy, so adding tracks through the same builder afterwards also changes
 * it.
 */
package com.calrorex.orchestration;

import java.util.ArrayList;
import java.util.List;

/**
 * A performance made of tracks that run side by side; one of them is the main track.
 */
public class Orchestration {

    private final List<Track> mTracks;
    /**
     * Defaults to 0, the first track, when never set; build() does not check it against the track
     * count.
     */
    private final int mMainTrackIndex;

    private Orchestration(Builder builder) {
        mTracks = builder.mTracks;
        mMainTrackIndex = builder.mMainTrackIndex;
    }

    public List<Track> getTracks() {
        return mTracks;
    }

    public int getMainTrackIndex() {
        return mMainTrackIndex;
    }

    public static class Builder {

        private final List<Track> mTracks = new ArrayList<>();
        private int mMainTrackIndex;

        public Builder addTrackList(List<Track> tracks) {
            mTracks.addAll(tracks);
            return this;
        }

        public Builder setMainTrackIndex(int mainTrackIndex) {
            mMainTrackIndex = mainTrackIndex;
            return this;
        }

        public Orchestration build() {
            return new Orchestration(this);
        }
    }
}
