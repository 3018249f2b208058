/*
 * Builds a new Logger bound to the given tag on every call.
 */
package com.calrorex.ulog;

public class FwLoggerFactory {

    private FwLoggerFactory() {
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }
}
