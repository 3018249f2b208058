/*
 * Holds one outcome and the callbacks waiting for it; resolve and reject settle it, while done and
 * fail either queue a callback or run it at once. State changes happen under the object's monitor,
 * but queued callbacks are copied out and run after the lock is released, so a callback may call
 * back into this object. mSettled guards everything: once it is true, the outcome fields are not
 * written again and done and fail no longer add to the lists.
 */
package com.calrorex.async;

import java.util.ArrayList;
import java.util.List;

/**
 * The producer's side of a promise. Only the first resolve or reject counts; callbacks run on the
 * thread that settles it, or at once on the caller's thread when it has already settled.
 */
public class DeferredObject<D, F extends Exception> implements Promise<D, F> {

    private final List<DoneCallback<D>> mDoneCallbacks = new ArrayList<>();
    private final List<FailCallback<F>> mFailCallbacks = new ArrayList<>();
    /**
     * Tells done from failed only once mSettled is true; a rejected object has mSettled true and
     * mResolved false.
     */
    private boolean mSettled;
    private boolean mResolved;
    private D mResult;
    private F mFailure;

    public void resolve(D result) {
        List<DoneCallback<D>> callbacks;
        synchronized (this) {
            if (mSettled) {
                return;
            }
            mSettled = true;
            mResolved = true;
            mResult = result;
            // The copy lets the callbacks run outside the lock, and clearing drops every queued
            // callback of both kinds once the outcome is fixed.
            callbacks = new ArrayList<>(mDoneCallbacks);
            clearCallbacks();
        }
        for (DoneCallback<D> callback : callbacks) {
            callback.onDone(result);
        }
    }

    public void reject(F failure) {
        List<FailCallback<F>> callbacks;
        synchronized (this) {
            if (mSettled) {
                return;
            }
            mSettled = true;
            mFailure = failure;
            callbacks = new ArrayList<>(mFailCallbacks);
            clearCallbacks();
        }
        for (FailCallback<F> callback : callbacks) {
            callback.onFail(failure);
        }
    }

    /**
     * Called under the lock from resolve and reject; a subclass that keeps its own callback lists
     * extends it to clear them too.
     */
    protected void clearCallbacks() {
        mDoneCallbacks.clear();
        mFailCallbacks.clear();
    }

    public synchronized boolean isPending() {
        return !mSettled;
    }

    public Promise<D, F> promise() {
        return this;
    }

    @Override
    public Promise<D, F> done(DoneCallback<D> callback) {
        synchronized (this) {
            if (!mSettled) {
                mDoneCallbacks.add(callback);
                return this;
            }
        }
        // Reached only after settling, so a done callback added to a rejected object is dropped
        // without being called.
        if (mResolved) {
            callback.onDone(mResult);
        }
        return this;
    }

    @Override
    public Promise<D, F> fail(FailCallback<F> callback) {
        synchronized (this) {
            if (!mSettled) {
                mFailCallbacks.add(callback);
                return this;
            }
        }
        // Mirror of done: a fail callback added to a resolved object is dropped without being
        // called.
        if (!mResolved) {
            callback.onFail(mFailure);
        }
        return this;
    }

    /**
     * Nothing to stop here; producers that can stop their work override this.
     */
    @Override
    public void cancel() {
    }
}
