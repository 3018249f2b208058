package com.calrorex.speech;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The store behind ContextPreferencesProvider. Persistent contexts are kept in the shared
 * preferences "sp_speech_context"; the others live in memory as long as this pool. A key holds
 * one context: setting it in one store removes it from the other.
 */
public class DefaultSpeechContextPool {

    private static final String PREFERENCES_NAME = "sp_speech_context";

    private final SharedPreferences mPreferences;
    private final Map<String, String> mMemoryContexts = new HashMap<>();

    public DefaultSpeechContextPool(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void insert(String key, String context, boolean persistent) {
        if (persistent) {
            mMemoryContexts.remove(key);
            mPreferences.edit().putString(key, context).commit();
        } else {
            mPreferences.edit().remove(key).commit();
            mMemoryContexts.put(key, context);
        }
    }

    public synchronized String getContext(String key) {
        String context = mMemoryContexts.get(key);
        return context != null ? context : mPreferences.getString(key, null);
    }

    public synchronized Map<String, String> getContexts() {
        Map<String, String> contexts = new HashMap<>();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            contexts.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        contexts.putAll(mMemoryContexts);
        return contexts;
    }

    public synchronized void unsetContext(String key) {
        mMemoryContexts.remove(key);
        mPreferences.edit().remove(key).commit();
    }
}
