/*
 * Takes one value and returns nothing; ListenerList.forEach hands it each listener.
 */
package com.calrorex.async;

public interface Consumer<T> {

    void accept(T t);
}
