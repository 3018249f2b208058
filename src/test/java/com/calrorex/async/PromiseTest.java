package com.calrorex.async;

import com.calrorex.testutil.Await;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PromiseTest {

    @Test
    public void settlesOnceAndRunsLateCallbacksAtOnce() {
        final List<String> seen = new ArrayList<>();
        DeferredObject<String, Exception> deferred = new DeferredObject<>();
        deferred.done(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                seen.add("early " + result);
            }
        });
        deferred.resolve("a");
        deferred.resolve("b");
        deferred.reject(new Exception("late"));
        deferred.done(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                seen.add("late " + result);
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                seen.add("fail");
            }
        });
        assertEquals("[early a, late a]", seen.toString());
    }

    @Test
    public void mappingRejectsWhenTheFunctionThrowsAndPassesProgressOn() {
        DeferredObject<String, Exception> source = new DeferredObject<>();
        Promise<Integer, Exception> mapped = PromiseOperators.mapDone(source,
                new Function<String, Integer, Exception>() {
                    @Override
                    public Integer apply(String input) throws Exception {
                        throw new Exception("bad " + input);
                    }
                });
        source.resolve("x");
        assertEquals("bad x", Await.failure(mapped).getMessage());

        final List<Integer> progress = new ArrayList<>();
        ProgressiveDeferredObject<String, Exception, String> sticky =
                new ProgressiveDeferredObject<>();
        ProgressivePromise<Integer, Exception, Integer> lengths =
                ProgressivePromiseOperators.mapDoneProgress(sticky, new Length(), new Length());
        lengths.progress(new ProgressCallback<Integer>() {
            @Override
            public void onProgress(Integer value) {
                progress.add(value);
            }
        });
        sticky.notifyProgress("ab");
        sticky.resolve("abcd");
        sticky.notifyProgress("abc");
        assertEquals("[2]", progress.toString());
        assertEquals(Integer.valueOf(4), Await.done(lengths));
    }

    private static class Length implements Function<String, Integer, Exception> {
        @Override
        public Integer apply(String input) {
            return input.length();
        }
    }
}
