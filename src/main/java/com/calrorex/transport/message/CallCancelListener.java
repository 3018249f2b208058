package com.calrorex.transport.message;

/**
 * Told when the caller cancels a call that is still running.
 */
public interface CallCancelListener {

    void onCancel();
}
