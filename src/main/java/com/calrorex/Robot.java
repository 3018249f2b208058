package com.calrorex;

import android.content.Context;

import com.calrorex.context.GlobalContext;
import com.calrorex.master.Unsafe;

/**
 * Entry of the SDK: initialize it once with any context of the app.
 */
public class Robot {

    private static Context sAppContext;
    private static GlobalContext sGlobalContext;

    private Robot() {
    }

    /**
     * Only the first call counts; it keeps the application context and connects to the master.
     */
    public static synchronized void initialize(Context context) {
        if (sAppContext != null) {
            return;
        }
        sAppContext = context.getApplicationContext();
        sGlobalContext = new GlobalContext();
        Unsafe.setUp(sAppContext);
    }

    public static synchronized GlobalContext globalContext() {
        if (sGlobalContext == null) {
            throw new IllegalStateException("Robot is not initialized.");
        }
        return sGlobalContext;
    }
}
