/*
 * Hands out Notifications.mainThread() as the callback executor; the class has only static members
 * and a private constructor.
 */
package app.core.concurrent;

import com.app.concurrent.Notifications;

import java.util.concurrent.Executor;

/**
 * Delivery targets for callbacks.
 */
public final class CallbackExecutors {

    private CallbackExecutors() {
    }

    /** Callbacks update the UI, so by default they run on the main thread. */
    public static Executor getDefault() {
        return Notifications.mainThread();
    }
}
