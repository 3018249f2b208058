package com.calrorex.event;

import android.os.Parcelable;

import com.calrorex.context.RobotContext;

/**
 * Receives the events of the actions it is subscribed to, on the main thread.
 */
public interface EventReceiver<T extends Parcelable> {

    void onReceive(RobotContext robotContext, String action, T event);
}
