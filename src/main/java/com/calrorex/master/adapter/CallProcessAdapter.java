package com.calrorex.master.adapter;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.transport.message.CallException;

/**
 * Answers an incoming call from the promise of the work that it starts.
 */
public interface CallProcessAdapter {

    interface ProgressiveCallable<D, F extends Exception, P> {

        ProgressivePromise<D, F, P> call() throws CallException;
    }

    /**
     * Turns the work's failure into the call's failure.
     */
    interface FConverter<F extends Exception> {

        CallException convertFail(F e);
    }
}
