/*
 * Both getters return Notifications.mainThread(), so listeners given either executor run their
 * commands through the same main-thread executor; the class cannot be instantiated.
 */
package app.listeners;

import com.app.concurrent.Notifications;

import java.util.concurrent.Executor;

/**
 * Thread helpers for listener delivery.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /** Runs each command on the main thread. */
    public static Executor getMainExecutor() {
        return Notifications.mainThread();
    }

    /** Same as {@link #getMainExecutor()}. */
    public static Executor mainExecutor() {
        return getMainExecutor();
    }
}
