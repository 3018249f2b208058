package com.velrerix.cruzr.media_sdk.manager;

/**
 * Told of the status of the music that the media player plays.
 */
public interface MusicStatusListener {

    void onMusicStart();

    void onMusicStop();

    void onMusicComplete();
}
