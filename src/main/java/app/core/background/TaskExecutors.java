/*
 * Supplies listeners with the executor from Notifications.mainThread(); getDefault and getExecutor
 * give the same one, and the private constructor keeps the class from being instantiated.
 */
package app.core.background;

import com.app.concurrent.Notifications;

import java.util.concurrent.Executor;

/**
 * Executors on which listeners hear about task and library changes.
 */
public final class TaskExecutors {

    private TaskExecutors() {
    }

    /** The main thread, where listeners may update views. */
    public static Executor getDefault() {
        return Notifications.mainThread();
    }

    /** Same as {@link #getDefault()}. */
    public static Executor getExecutor() {
        return getDefault();
    }
}
