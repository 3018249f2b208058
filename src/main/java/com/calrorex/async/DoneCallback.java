/*
 * Receives the value of a promise that settled as done.
 */
package com.calrorex.async;

public interface DoneCallback<D> {

    void onDone(D result);
}
