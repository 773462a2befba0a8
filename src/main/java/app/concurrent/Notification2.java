package app.concurrent;

import java.util.concurrent.Executor;

/**
 * Where a listener's notifications are delivered: each one is handed over as a Runnable.
 */
public interface Notification2 extends Executor {
}
