/*
 * Builds a progressive promise that follows another one through two mapping functions. Progress
 * values pass through the progress function into notifyProgress, and the final value passes
 * through the done function by way of PromiseOperators.settleMapped.
 */
package com.calrorex.async;

public class ProgressivePromiseOperators {

    private ProgressivePromiseOperators() {
    }

    /**
     * Maps both the done value and each progress value. A function that throws rejects the
     * mapped promise. Cancelling the mapped promise cancels the source.
     */
    public static <D, D2, F extends Exception, P, P2> ProgressivePromise<D2, F, P2> mapDoneProgress(
            final ProgressivePromise<D, F, P> promise,
            final Function<D, D2, F> doneFunction,
            final Function<P, P2, F> progressFunction) {
        final ProgressiveDeferredObject<D2, F, P2> mapped =
                new ProgressiveDeferredObject<D2, F, P2>() {
                    @Override
                    public void cancel() {
                        promise.cancel();
                    }
                };
        promise.progress(new ProgressCallback<P>() {
            @Override
            public void onProgress(P progress) {
                P2 output;
                try {
                    output = progressFunction.apply(progress);
                } catch (Exception e) {
                    // A checked throw rejects the mapped promise, which then ignores later
                    // progress and the source's final value; castFailure rethrows a runtime
                    // exception into the source's progress delivery instead.
                    mapped.reject(PromiseOperators.<F>castFailure(e));
                    return;
                }
                mapped.notifyProgress(output);
            }
        });
        PromiseOperators.settleMapped(promise, doneFunction, mapped);
        return mapped;
    }
}
