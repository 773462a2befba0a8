/*
 * Gives a single static entry point that returns the main-thread executor by handing off to
 * Notifications.
 */
package app.concurrent;

import com.app.concurrent.Notifications;

import java.util.concurrent.Executor;

/**
 * Delivery targets for listener notifications.
 */
public final class Schedulers {

    private Schedulers() {
    }

    /** See {@link Notifications#mainThread()}. */
    public static Executor mainThread() {
        return Notifications.mainThread();
    }
}
