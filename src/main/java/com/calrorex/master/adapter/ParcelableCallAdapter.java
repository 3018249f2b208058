/*
 * Gives typed calls to the paths of one named service. Each call overload wraps its param as a
 * ParcelableParam, or passes null when there is none, and sends it through a single ServiceProxy.
 * adapt() then turns the returned Promise<Param, CallException> into a promise of the caller's
 * result and failure types. Results and progress are unwrapped by read(), and every failure,
 * whether from the transport or from an unreadable reply, goes through the caller's FConverter.
 * Cancelling the returned promise cancels the underlying call.
 */
package com.calrorex.master.adapter;

import android.os.Parcelable;

import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.context.RobotContext;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.service.ServiceProxy;
import com.calrorex.service.ServiceProxyImpl;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;

/**
 * Calls the paths of one service with Parcelable params and results, over a ServiceProxyImpl.
 */
public class ParcelableCallAdapter implements CallAdapter {

    private final ServiceProxy mServiceProxy;

    public ParcelableCallAdapter(RobotContext robotContext, String serviceName) {
        // The proxy is built once, and every call made through this adapter shares it.
        mServiceProxy = new ServiceProxyImpl.Builder(serviceName, robotContext).build();
    }

    public <F extends Exception> Promise<Void, F> call(String path, FConverter<F> converter) {
        // With no result class given, adapt resolves with null and never reads the reply.
        return adapt(mServiceProxy.call(path, null), null, null, converter);
    }

    public <F extends Exception> Promise<Void, F> call(String path, Parcelable param,
                                                       FConverter<F> converter) {
        return adapt(mServiceProxy.call(path, ParcelableParam.create(param)), null, null,
                converter);
    }

    public <T extends Parcelable, F extends Exception> Promise<T, F> call(
            String path, Class<T> resultClass, FConverter<F> converter) {
        return adapt(mServiceProxy.call(path, null), resultClass, null, converter);
    }

    public <T extends Parcelable, F extends Exception> Promise<T, F> call(
            String path, Parcelable param, Class<T> resultClass, FConverter<F> converter) {
        return adapt(mServiceProxy.call(path, ParcelableParam.create(param)), resultClass, null,
                converter);
    }

    public <T extends Parcelable, P extends Parcelable, F extends Exception>
    ProgressivePromise<T, F, P> callStickily(String path, Parcelable param, Class<T> resultClass,
                                             Class<P> progressClass, FConverter<F> converter) {
        // This is the only overload that passes a progressClass. That is why the cast to
        // ProgressivePromise in adapt applies only to the promise that callStickily returns.
        return adapt(mServiceProxy.callStickily(path, ParcelableParam.create(param)), resultClass,
                progressClass, converter);
    }

    /**
     * Reads the result (none when resultClass is null) and each progress (only when
     * progressClass is given) as their classes; a reply that can't be read fails the call.
     */
    private <T, P, F extends Exception> ProgressivePromise<T, F, P> adapt(
            final Promise<Param, CallException> source, final Class<? extends Parcelable> resultClass,
            final Class<? extends Parcelable> progressClass, final FConverter<F> converter) {
        // cancel is overridden so that cancelling the caller's promise reaches the transport call.
        final ProgressiveDeferredObject<T, F, P> deferred = new ProgressiveDeferredObject<T, F, P>() {
            @Override
            public void cancel() {
                source.cancel();
            }
        };
        // The non-sticky overloads pass a null progressClass, so for them no progress callback is
        // registered and no cast is made.
        if (progressClass != null) {
            ((ProgressivePromise<Param, CallException, Param>) source).progress(
                    new ProgressCallback<Param>() {
                        @Override
                        public void onProgress(Param progress) {
                            try {
                                // Each progress is read as progressClass. An unreadable progress
                                // rejects the whole promise with the converted code -104 error.
                                deferred.notifyProgress(ParcelableCallAdapter.<P>read(progress,
                                        progressClass));
                            } catch (CallException e) {
                                deferred.reject(converter.convertFail(e));
                            }
                        }
                    });
        }
        source.done(new DoneCallback<Param>() {
            @Override
            public void onDone(Param result) {
                try {
                    // For example, the void call overloads pass a null resultClass, so the promise
                    // resolves with null whatever the reply holds.
                    deferred.resolve(resultClass == null ? null
                            : ParcelableCallAdapter.<T>read(result, resultClass));
                } catch (CallException e) {
                    // A reply that can be received but not read as resultClass fails the promise
                    // instead of resolving it.
                    deferred.reject(converter.convertFail(e));
                }
            }
        }).fail(new FailCallback<CallException>() {
            @Override
            public void onFail(CallException e) {
                // Transport failures reach the converter with their original code, for example
                // -100 when the target is not registered.
                deferred.reject(converter.convertFail(e));
            }
        });
        return deferred;
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Param param, Class<? extends Parcelable> cls) throws CallException {
        try {
            // The cast is unchecked, so the caller's T must be cls or one of its supertypes.
            return (T) ParcelableParam.from(param, cls).getParcelable();
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            // A reply that cannot be read becomes code -104, which
            // CallExceptionTranslator.translate maps to DispatchException.CODE_INTERNAL_ERROR. The
            // parse error's message is kept after the prefix.
            throw new CallException(CallExceptionTranslator.CODE_TRANSPORT_INTERNAL_ERROR,
                    "Unreadable reply. " + e.getMessage());
        }
    }
}
