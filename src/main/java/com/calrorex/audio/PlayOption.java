package com.calrorex.audio;

import android.net.Uri;

/**
 * What to play: the audio that a URI names, and its content type as
 * {@link android.media.AudioAttributes} counts it (2 is {@code CONTENT_TYPE_MUSIC}).
 */
public class PlayOption {

    private final Uri mUri;
    private final int mContentType;

    private PlayOption(Builder builder) {
        mUri = builder.mUri;
        mContentType = builder.mContentType;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getContentType() {
        return mContentType;
    }

    public static class Builder {

        private final Uri mUri;
        private final int mContentType;

        public Builder(Uri uri, int contentType) {
            mUri = uri;
            mContentType = contentType;
        }

        public PlayOption build() {
            return new PlayOption(this);
        }
    }
}
