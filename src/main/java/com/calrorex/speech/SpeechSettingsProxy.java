/*
 * Reads and writes three speech settings in shared preferences, building a fresh
 * SpeechConfiguration on each read. The constructor registers a preference change listener. Each
 * notification rebuilds the full configuration once and hands that same object to every registered
 * listener, through a ListenerList bound to the main looper. setConfiguration writes all three
 * keys in one asynchronous edit.
 */
package com.calrorex.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.ListenerList;

/**
 * The speech settings kept in the SharedPreferences "speech_settings" of the given context. Every
 * change, from this proxy or another one on the same context, is handed to the listeners.
 */
public class SpeechSettingsProxy implements SpeechSettings {

    private static final String PREFERENCES_NAME = "speech_settings";
    private static final String KEY_SPEAKING_VOICE_ID = "speaking_voice_id";
    private static final String KEY_SPEAKING_SPEED = "speaking_speed";
    private static final String KEY_SPEAKING_VOLUME = "speaking_volume";

    private final SharedPreferences mPreferences;
    private final ListenerList<SpeechConfigurationListener> mListeners =
            new ListenerList<>(new Handler(Looper.getMainLooper()));
    /**
     * Kept in a field: SharedPreferences holds its change listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // Runs once per changed key, so one setConfiguration that changes all three
                    // values can notify listeners up to three times, each with the full current
                    // settings.
                    final SpeechConfiguration configuration = getConfiguration();
                    mListeners.forEach(new Consumer<SpeechConfigurationListener>() {
                        @Override
                        public void accept(SpeechConfigurationListener listener) {
                            listener.onConfigurationChanged(configuration);
                        }
                    });
                }
            };

    public SpeechSettingsProxy(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mPreferences.registerOnSharedPreferenceChangeListener(mChangeListener);
    }

    @Override
    public SpeechConfiguration getConfiguration() {
        // Unset keys read as an empty voice id, speed 0 and volume 0, which SpeechConfiguration's
        // rules count as unset.
        return new SpeechConfiguration(
                mPreferences.getString(KEY_SPEAKING_VOICE_ID, ""),
                mPreferences.getFloat(KEY_SPEAKING_SPEED, 0F),
                mPreferences.getInt(KEY_SPEAKING_VOLUME, 0));
    }

    @Override
    public void setConfiguration(SpeechConfiguration configuration) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getConfiguration right after already sees the new values.
        mPreferences.edit()
                .putString(KEY_SPEAKING_VOICE_ID, configuration.getSpeakingVoiceId())
                .putFloat(KEY_SPEAKING_SPEED, configuration.getSpeakingSpeed())
                .putInt(KEY_SPEAKING_VOLUME, configuration.getSpeakingVolume())
                .apply();
    }

    @Override
    public void registerListener(SpeechConfigurationListener listener) {
        mListeners.register(listener);
    }

    @Override
    public void unregisterListener(SpeechConfigurationListener listener) {
        mListeners.unregister(listener);
    }
}
