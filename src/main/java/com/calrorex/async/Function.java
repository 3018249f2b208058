/*
 * Maps one value to another and may throw the failure type F.
 */
package com.calrorex.async;

public interface Function<I, O, F extends Exception> {

    O apply(I input) throws F;
}
