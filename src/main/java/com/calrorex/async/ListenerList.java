package com.calrorex.async;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners that are called on the handler given at construction.
 */
public class ListenerList<T> {

    private final Handler mHandler;
    private final List<T> mListeners = new ArrayList<>();

    public ListenerList(Handler handler) {
        mHandler = handler;
    }

    public synchronized void register(T listener) {
        mListeners.add(listener);
    }

    public synchronized void unregister(T listener) {
        mListeners.remove(listener);
    }

    /**
     * Posts the consumer to the handler once for each listener registered now.
     */
    public synchronized void forEach(final Consumer<T> consumer) {
        for (final T listener : mListeners) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    consumer.accept(listener);
                }
            });
        }
    }
}
