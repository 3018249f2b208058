/*
 * Receives the failure of a promise that settled as failed.
 */
package com.calrorex.async;

public interface FailCallback<F> {

    void onFail(F result);
}
