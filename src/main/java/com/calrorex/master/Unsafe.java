/*
 * Holds the process-wide connection to the master as a singleton. setUp creates it once, and get
 * returns it, throwing IllegalStateException if setUp has not run. Both methods are synchronized
 * on the class, so two threads calling setUp at the same time still create only one instance.
 */
package com.calrorex.master;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.call.IPCByMasterCallable;

/**
 * The SDK's own connection to the master, set up by Robot.initialize.
 */
public class Unsafe {

    private static Unsafe sInstance;

    private final IPCByMasterCallable mIpcByMasterCallable;
    private final Handler mHandlerOnMainThread;
    private final Context mAppContext;

    private Unsafe(Context context) {
        mAppContext = context;
        // The handler is bound to the main looper no matter which thread calls setUp, and the IPC
        // connection receives this same handler.
        mHandlerOnMainThread = new Handler(Looper.getMainLooper());
        mIpcByMasterCallable = new IPCByMasterCallable(context, mHandlerOnMainThread);
    }

    public static synchronized void setUp(Context context) {
        // Later calls are ignored, so the context from the first call stays in use even if a
        // different context is passed afterwards.
        if (sInstance == null) {
            sInstance = new Unsafe(context);
        }
    }

    public static synchronized Unsafe get() {
        if (sInstance == null) {
            throw new IllegalStateException("Robot is not initialized.");
        }
        return sInstance;
    }

    public IPCByMasterCallable getIpcByMasterCallable() {
        return mIpcByMasterCallable;
    }

    public Handler getHandlerOnMainThread() {
        return mHandlerOnMainThread;
    }

    public Context getAppContext() {
        return mAppContext;
    }
}
