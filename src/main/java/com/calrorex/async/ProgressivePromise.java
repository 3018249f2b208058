package com.calrorex.async;

/**
 * A promise that also reports progress before it settles.
 */
public interface ProgressivePromise<D, F extends Exception, P> extends Promise<D, F> {

    @Override
    ProgressivePromise<D, F, P> done(DoneCallback<D> callback);

    @Override
    ProgressivePromise<D, F, P> fail(FailCallback<F> callback);

    ProgressivePromise<D, F, P> progress(ProgressCallback<P> callback);
}
