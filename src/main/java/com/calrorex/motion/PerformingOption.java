/*
 * Immutable holder of the URI of a motion file to perform; Builder takes the URI up front, so
 * build() needs no further calls.
 */
package com.calrorex.motion;

import android.net.Uri;

/**
 * What to perform: the motion file that a URI names.
 */
public class PerformingOption {

    private final Uri mUri;

    private PerformingOption(Builder builder) {
        mUri = builder.mUri;
    }

    public Uri getUri() {
        return mUri;
    }

    public static class Builder {

        private final Uri mUri;

        public Builder(Uri uri) {
            mUri = uri;
        }

        public PerformingOption build() {
            return new PerformingOption(this);
        }
    }
}
