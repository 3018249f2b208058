package com.velrerix.cruzr.media_sdk.manager;

/**
 * Told of the status of the video that the media player plays.
 */
public interface VideoStatusListener {

    void onVideoStart();

    void onVideoStop();

    void onVideoComplete();
}
