/*
 * Adds a third kind of callback, for progress values, kept in its own list under the same monitor
 * as the parent's state. The list is cleared together with the done and fail lists when the object
 * settles.
 */
package com.calrorex.async;

import java.util.ArrayList;
import java.util.List;

/**
 * The producer's side of a progressive promise. Progress is delivered only while it is pending.
 */
public class ProgressiveDeferredObject<D, F extends Exception, P> extends DeferredObject<D, F>
        implements ProgressivePromise<D, F, P> {

    private final List<ProgressCallback<P>> mProgressCallbacks = new ArrayList<>();

    public void notifyProgress(P progress) {
        List<ProgressCallback<P>> callbacks;
        synchronized (this) {
            // isPending re-enters the monitor already held here; the copy is then delivered
            // outside the lock.
            if (!isPending()) {
                return;
            }
            callbacks = new ArrayList<>(mProgressCallbacks);
        }
        for (ProgressCallback<P> callback : callbacks) {
            callback.onProgress(progress);
        }
    }

    @Override
    protected void clearCallbacks() {
        super.clearCallbacks();
        // Runs under the parent's lock at settle time, so progress callbacks are dropped together
        // with done and fail callbacks.
        mProgressCallbacks.clear();
    }

    @Override
    public ProgressivePromise<D, F, P> promise() {
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> done(DoneCallback<D> callback) {
        super.done(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> fail(FailCallback<F> callback) {
        super.fail(callback);
        return this;
    }

    @Override
    public synchronized ProgressivePromise<D, F, P> progress(ProgressCallback<P> callback) {
        // A progress callback added after settling is dropped without being called, unlike done
        // and fail, which run at once.
        if (isPending()) {
            mProgressCallbacks.add(callback);
        }
        return this;
    }
}
