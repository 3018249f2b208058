package com.calrorex.speech;

/**
 * Told the whole new configuration each time the speech settings change.
 */
public interface SpeechConfigurationListener {

    void onConfigurationChanged(SpeechConfiguration speechConfiguration);
}
