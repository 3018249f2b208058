package com.calrorex.async;

/**
 * Result of an asynchronous operation: it settles once, either done with a value or failed with an
 * exception. Callbacks added after it settled run at once.
 */
public interface Promise<D, F extends Exception> {

    Promise<D, F> done(DoneCallback<D> callback);

    Promise<D, F> fail(FailCallback<F> callback);

    /**
     * Asks the producer to stop the work behind this promise.
     */
    void cancel();
}
