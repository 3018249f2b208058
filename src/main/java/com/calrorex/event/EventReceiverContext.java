/*
 * Lets an event receiver subscribe or unsubscribe receivers while it is handling an event, through
 * the same master connection that the rest of the SDK uses.
 */
package com.calrorex.event;

import android.os.Parcelable;

import com.calrorex.context.RobotContext;
import com.calrorex.master.Unsafe;

/**
 * The robot context handed to an event receiver with each event.
 */
public class EventReceiverContext implements RobotContext {

    @Override
    public <T extends Parcelable> void subscribe(EventReceiver<T> receiver, Class<T> eventClass,
                                                 String action) {
        // Unsafe.get() throws IllegalStateException here if Unsafe.setUp has not run.
        Unsafe.get().getIpcByMasterCallable().subscribe(receiver, eventClass, action);
    }

    @Override
    public void unsubscribe(EventReceiver<?> receiver) {
        Unsafe.get().getIpcByMasterCallable().unsubscribe(receiver);
    }
}
