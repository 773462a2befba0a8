package app.concurrent;

import com.app.concurrent.Notifications;

/**
 * Delivery targets for listener notifications.
 */
public final class Schedulers {

    private Schedulers() {
    }

    /** See {@link Notifications#mainThread()}. */
    public static Notification2 mainThread() {
        return Notifications.mainThread();
    }
}
