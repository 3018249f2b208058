/*
 * Serves one incoming call from the ProgressivePromise of the work it starts. It links the call's
 * cancellation to the work, then relays each progress, the success and any failure through the
 * Responder.
 */
package com.calrorex.master.adapter;

import android.os.Parcelable;

import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallCancelListener;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Responder;

/**
 * Answers calls from work that reports Parcelable progress.
 */
public class ParcelableCallProcessAdapter implements CallProcessAdapter {

    /**
     * Starts the work: each progress is sent stickily, then success with no param, or the
     * converted failure. Cancelling the call cancels the work.
     */
    public <F extends Exception, P extends Parcelable> void onVoidReturnCall(
            final Responder responder, ProgressiveCallable<Void, F, P> callable,
            final FConverter<F> converter) {
        final ProgressivePromise<Void, F, P> promise;
        // If the work cannot even start, the failure is sent once and no cancel listener or
        // callbacks are registered.
        try {
            promise = callable.call();
        } catch (CallException e) {
            responder.respondFailure(e);
            return;
        }
        // The listener is set before the callbacks are attached, so a cancel that arrives while
        // the work runs reaches the promise.
        responder.setCallCancelListener(new CallCancelListener() {
            @Override
            public void onCancel() {
                promise.cancel();
            }
        });
        promise.progress(new ProgressCallback<P>() {
            @Override
            public void onProgress(P progress) {
                // Each progress is wrapped as a ParcelableParam and sent stickily, so the caller
                // receives it before the final reply.
                responder.respondStickily(ParcelableParam.create(progress));
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                // The work's result is Void, so success is reported with no param.
                responder.respondSuccess();
            }
        }).fail(new FailCallback<F>() {
            @Override
            public void onFail(F e) {
                // The converter decides which CallException, and so which code, the caller sees
                // for the work's failure.
                responder.respondFailure(converter.convertFail(e));
            }
        });
    }
}
