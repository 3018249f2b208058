package com.calrorex.context;

import android.os.Parcelable;

import com.calrorex.event.EventReceiver;

/**
 * Where an app, skill or service talks to the robot from: it subscribes to the events that the
 * master publishes.
 */
public interface RobotContext {

    <T extends Parcelable> void subscribe(EventReceiver<T> receiver, Class<T> eventClass,
                                          String action);

    void unsubscribe(EventReceiver<?> receiver);
}
