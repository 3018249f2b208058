/*
 * Test helpers that settle a Promise by polling while running the main looper, and that copy a
 * Parcelable through marshalled bytes. done and failure both use settle, which records the outcome
 * as a two-element array of a Boolean flag and the result or failure; each then checks the flag
 * and casts the value.
 */
package com.calrorex.testutil;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.async.Promise;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for promises, idling the main looper meanwhile, and round-trips Parcelables.
 */
public final class Await {

    private Await() {
    }

    /**
     * Returns the result, or throws an AssertionError carrying the failure as its cause; the
     * identity check works because settle stores Boolean.TRUE itself.
     */
    public static <D> D done(Promise<D, ?> promise) {
        Object[] outcome = settle(promise);
        if (outcome[0] != Boolean.TRUE) {
            throw new AssertionError("Promise failed", (Throwable) outcome[1]);
        }
        @SuppressWarnings("unchecked")
        D result = (D) outcome[1];
        return result;
    }

    /**
     * If the promise succeeded instead, the assertion message shows what it gave.
     */
    public static <F extends Exception> F failure(Promise<?, F> promise) {
        Object[] outcome = settle(promise);
        assertEquals("Promise should fail, it gave " + outcome[1], Boolean.FALSE, outcome[0]);
        @SuppressWarnings("unchecked")
        F failure = (F) outcome[1];
        return failure;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object[] settle(Promise promise) {
        // Callbacks may fire on another thread, so the outcome goes through an AtomicReference.
        final AtomicReference<Object[]> outcome = new AtomicReference<>();
        promise.done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                outcome.set(new Object[]{Boolean.TRUE, result});
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                outcome.set(new Object[]{Boolean.FALSE, result});
            }
        });
        // The deadline is wall-clock time, not looper time: the loop gives up after 10 real
        // seconds.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (outcome.get() == null) {
            if (System.nanoTime() > end) {
                fail("Promise did not settle");
            }
            // Runs pending main-looper work on each round so that callbacks posted there can
            // settle the promise; yield gives other threads a turn between polls.
            idleMain();
            Thread.yield();
        }
        return outcome.get();
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Marshalling to bytes and unmarshalling into a new parcel makes the copy come only from what
     * writeToParcel wrote.
     */
    public static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end, so it is reset to read from the start.
        in.setDataPosition(0);
        T copy = creator.createFromParcel(in);
        in.recycle();
        return copy;
    }
}
