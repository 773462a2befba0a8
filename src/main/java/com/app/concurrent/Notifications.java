/*
 * Supplies an Executor that posts each task to a handler on the main looper, so listeners run on
 * the main thread in posting order.
 */
package com.app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The delivery targets for listener notifications.
 */
public final class Notifications {

    private Notifications() {
    }

    /** Delivers each notification on the main thread, through the main looper's queue. */
    public static Executor mainThread() {
        // Each call makes a new Handler, but every returned executor targets the same main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
