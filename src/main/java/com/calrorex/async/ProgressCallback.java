/*
 * Callback that a ProgressivePromise's progress method takes to receive its progress values.
 */
package com.calrorex.async;

public interface ProgressCallback<P> {

    /**
     * P is the same progress type as the promise's third parameter.
     */
    void onProgress(P progress);
}
