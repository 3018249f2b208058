/*
 * The package-private constructor leaves creation to code in this package, such as
 * FwLoggerFactory, and each instance keeps its tag for life.
 */
package com.calrorex.ulog;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag.
 */
public class Logger {

    private final String mTag;

    Logger(String tag) {
        mTag = tag;
    }

    public void i(String message) {
        Log.i(mTag, message);
    }

    public void e(String message) {
        Log.e(mTag, message);
    }
}
