package com.calrorex.async;

/**
 * An interruptible task that also reports progress while it runs.
 */
public abstract class InterruptibleProgressiveAsyncTask<D, F extends Exception, P>
        extends InterruptibleAsyncTask<D, F> {

    protected void report(P progress) {
        mHelper.report(mId, progress);
    }
}
