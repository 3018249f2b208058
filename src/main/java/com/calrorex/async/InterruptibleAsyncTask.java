package com.calrorex.async;

/**
 * A task that {@link InterruptibleTaskHelper} runs on its receivers. It settles through resolve
 * or reject; the helper calls onInterrupt when a newer task takes one of its receivers and
 * onCancel when its promise is cancelled.
 */
public abstract class InterruptibleAsyncTask<D, F extends Exception> {

    InterruptibleTaskHelper mHelper;
    String mId;

    protected abstract void onStart();

    protected void onInterrupt() {
    }

    protected void onCancel() {
    }

    protected void resolve(D result) {
        mHelper.resolve(mId, result);
    }

    protected void reject(F failure) {
        mHelper.reject(mId, failure);
    }
}
