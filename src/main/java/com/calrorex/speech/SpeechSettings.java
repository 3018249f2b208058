package com.calrorex.speech;

/**
 * The speech app's own settings.
 */
public interface SpeechSettings {

    SpeechConfiguration getConfiguration();

    void setConfiguration(SpeechConfiguration configuration);

    /**
     * The listener is told on the main thread after each change.
     */
    void registerListener(SpeechConfigurationListener listener);

    void unregisterListener(SpeechConfigurationListener listener);
}
