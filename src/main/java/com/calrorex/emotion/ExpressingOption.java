/*
 * Bundles a URI that names an emotion, a loop count and a sticky flag into an immutable option,
 * built through its Builder.
 */
package com.calrorex.emotion;

import android.net.Uri;

/**
 * What to express: the emotion that a URI names, how many times, and whether it is sticky.
 */
public class ExpressingOption {

    private final Uri mUri;
    private final int mLoops;
    private final boolean mSticky;

    private ExpressingOption(Builder builder) {
        mUri = builder.mUri;
        mLoops = builder.mLoops;
        mSticky = builder.mSticky;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getLoops() {
        return mLoops;
    }

    public boolean isSticky() {
        return mSticky;
    }

    public static class Builder {

        private final Uri mUri;
        /**
         * If the setters are not called, loops stay 0 and sticky stays false. The builder checks
         * nothing, so a null URI or a negative loop count passes straight into the option.
         */
        private int mLoops;
        private boolean mSticky;

        public Builder(Uri uri) {
            mUri = uri;
        }

        public Builder setLoops(int loops) {
            mLoops = loops;
            return this;
        }

        public Builder setSticky(boolean sticky) {
            mSticky = sticky;
            return this;
        }

        public ExpressingOption build() {
            return new ExpressingOption(this);
        }
    }
}
