package app.core.concurrent;

import com.app.concurrent.Notifications;

import app.concurrent.Notification2;

/**
 * Delivery targets for callbacks.
 */
public final class CallbackExecutors {

    private CallbackExecutors() {
    }

    /** Callbacks update the UI, so by default they run on the main thread. */
    public static Notification2 getDefault() {
        return Notifications.mainThread();
    }
}
