/*
 * Abstract base for skills that stores the skill's name. It implements event subscription by
 * forwarding subscribe and unsubscribe to the master's IPC callable, which it obtains from
 * Unsafe.get() on each call.
 */
package com.calrorex.skill;

import android.os.Parcelable;

import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.master.Unsafe;

/**
 * Base of a skill: a robot context with the skill's name.
 */
public abstract class BaseSkill implements RobotContext {

    private final String mName;

    protected BaseSkill(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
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
