/*
 * Turns each call through IPCByMasterCallable into a progressive promise. A call gets a random
 * UUID id, a ResultReceiver that sorts the reply codes, and a deferred whose cancel sends that id
 * to the master. Replies reach the receiver on whatever thread delivers them and are reposted to
 * the handler given here, so every settle and progress notice runs on that handler. call and
 * callStickily send the same request; call only narrows the return type.
 */
package com.calrorex.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;

import java.util.UUID;

/**
 * Calls of one target through the master, settled on the handler. Cancelling a call's promise
 * asks the target to cancel it.
 */
public class BaseConvenientStickyCallable {

    private final IPCByMasterCallable mIpcByMasterCallable;
    private final Handler mHandler;
    private final ParcelRequestContext mRequestContext;
    /**
     * build() is called once per request, so each call gets its own config from the builder's
     * settings at that moment.
     */
    private final ParcelRequestConfig.Builder mConfigBuilder;

    public BaseConvenientStickyCallable(IPCByMasterCallable ipcByMasterCallable, Handler handler,
                                        ParcelRequestContext requestContext,
                                        ParcelRequestConfig.Builder configBuilder) {
        mIpcByMasterCallable = ipcByMasterCallable;
        mHandler = handler;
        mRequestContext = requestContext;
        mConfigBuilder = configBuilder;
    }

    public Promise<Param, CallException> call(String path, Param param) {
        return callStickily(path, param);
    }

    /**
     * Like call, and the progress that the target reports before it answers reaches the promise.
     */
    public ProgressivePromise<Param, CallException, Param> callStickily(String path, Param param) {
        final String callId = UUID.randomUUID().toString();
        final ProgressiveDeferredObject<Param, CallException, Param> deferred =
                new ProgressiveDeferredObject<Param, CallException, Param>() {
                    @Override
                    public void cancel() {
                        // Only sends the id to the master; the deferred stays pending until a
                        // reply settles it.
                        mIpcByMasterCallable.cancel(callId);
                    }
                };
        // With a null handler, onReceiveResult runs on the delivering thread; the post below moves
        // the work onto mHandler.
        ResultReceiver replyTo = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read for every code: the final value, a progress value, or the extra
                        // data of a failure; null when the reply has no param bytes.
                        Param param = IPCByMasterCallable.getParam(resultData);
                        if (resultCode == IPCByMasterCallable.RESULT_SUCCESS) {
                            // Once settled, the deferred ignores later replies for this call, and
                            // progress after settling is dropped.
                            deferred.resolve(param);
                        } else if (resultCode == IPCByMasterCallable.RESULT_PROGRESS) {
                            deferred.notifyProgress(param);
                        } else {
                            // Any code other than success or progress, including RESULT_FAILURE,
                            // rejects the promise; a missing int key reads as 0 and a missing
                            // message as null.
                            deferred.reject(new CallException(
                                    resultData.getInt(IPCByMasterCallable.KEY_CODE),
                                    resultData.getString(IPCByMasterCallable.KEY_MESSAGE),
                                    resultData.getInt(IPCByMasterCallable.KEY_SUB_CODE), param));
                        }
                    }
                });
            }
        };
        mIpcByMasterCallable.call(callId, mRequestContext, mConfigBuilder.build(), path, param,
                replyTo);
        return deferred;
    }
}
