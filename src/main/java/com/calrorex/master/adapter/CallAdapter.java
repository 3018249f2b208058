package com.calrorex.master.adapter;

import com.calrorex.transport.message.CallException;

/**
 * Calls a service and hands back typed results and failures.
 */
public interface CallAdapter {

    /**
     * Turns a call's failure into the caller's own failure type.
     */
    interface FConverter<F extends Exception> {

        F convertFail(CallException e);
    }
}
