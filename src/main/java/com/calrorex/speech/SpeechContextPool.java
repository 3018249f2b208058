package com.calrorex.speech;

import com.calrorex.async.Promise;

import java.util.Map;

/**
 * Speech contexts by key. A persistent context outlives the process that set it.
 */
public interface SpeechContextPool<K, V> {

    Promise<Void, SpeechContextException> setContext(K key, V context);

    Promise<Void, SpeechContextException> setPersistentContext(K key, V context);

    Promise<Void, SpeechContextException> unsetContext(K key);

    Promise<V, SpeechContextException> getContext(K key);

    Promise<Map<K, V>, SpeechContextException> getContexts();
}
