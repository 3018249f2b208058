/*
 * Abstract RobotContext that keeps a name set from within its package. It hands event subscription
 * and unsubscription to the process-wide IPC object that Unsafe.get() returns.
 */
package com.calrorex.service;

import android.os.Parcelable;

import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.master.Unsafe;

/**
 * Base of a robot service: a robot context with the name its host gives it.
 */
public abstract class RobotService implements RobotContext {

    private String mName;

    public String getName() {
        return mName;
    }

    /**
     * Package-private, so only code in this package can name a service; getName returns null until
     * it does.
     */
    void setName(String name) {
        mName = name;
    }

    @Override
    public <T extends Parcelable> void subscribe(EventReceiver<T> receiver, Class<T> eventClass,
                                                 String action) {
        Unsafe.get().getIpcByMasterCallable().subscribe(receiver, eventClass, action);
    }

    @Override
    public void unsubscribe(EventReceiver<?> receiver) {
        Unsafe.get().getIpcByMasterCallable().unsubscribe(receiver);
    }
}
