package com.calrorex.async;

public class PromiseOperators {

    private PromiseOperators() {
    }

    /**
     * Maps the done value of a promise; a function that throws rejects the mapped promise.
     * Cancelling the mapped promise cancels the source.
     */
    public static <I, O, F extends Exception> Promise<O, F> mapDone(
            final Promise<I, F> promise, final Function<I, O, F> function) {
        DeferredObject<O, F> mapped = new DeferredObject<O, F>() {
            @Override
            public void cancel() {
                promise.cancel();
            }
        };
        settleMapped(promise, function, mapped);
        return mapped;
    }

    /**
     * Settles the mapped deferred as the source settles, through the function when it is done.
     */
    static <I, O, F extends Exception> void settleMapped(
            Promise<I, F> source, final Function<I, O, F> function,
            final DeferredObject<O, F> mapped) {
        source.done(new DoneCallback<I>() {
            @Override
            public void onDone(I result) {
                O output;
                try {
                    output = function.apply(result);
                } catch (Exception e) {
                    mapped.reject(PromiseOperators.<F>castFailure(e));
                    return;
                }
                mapped.resolve(output);
            }
        }).fail(new FailCallback<F>() {
            @Override
            public void onFail(F failure) {
                mapped.reject(failure);
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <F extends Exception> F castFailure(Exception e) {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        return (F) e;
    }
}
