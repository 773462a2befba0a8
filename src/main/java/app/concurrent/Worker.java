/*
 * Runs a daemon thread that waits on a private lock until notifyWork sets the woken flag. It then
 * clears the flag, calls doWork outside the lock and waits again. Interrupting the thread while it
 * waits ends run.
 */
package app.concurrent;

/**
 * A thread that sleeps until it is woken, then runs {@link #doWork()} once per wake-up. Wake-ups
 * that arrive while it works are merged into one more round.
 */
public abstract class Worker extends Thread {

    private final Object lock = new Object();
    private boolean woken;

    protected Worker(String name) {
        super(name);
        setDaemon(true);
    }

    /** Wakes the worker; it works once more after any round in progress. */
    public void notifyWork() {
        synchronized (lock) {
            woken = true;
            lock.notifyAll();
        }
    }

    /** Same as {@link #notifyWork()}. */
    public void signal() {
        notifyWork();
    }

    /** Same as {@link #notifyWork()}. */
    public void wakeUp() {
        notifyWork();
    }

    @Override
    public final void run() {
        while (true) {
            synchronized (lock) {
                while (!woken) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Clearing the flag before working means calls made during doWork set it again;
                // for example, three calls within one round yield exactly one more round.
                woken = false;
            }
            doWork();
        }
    }

    /** One round of work, on this thread. By default it runs {@link #onSignal()}. */
    protected void doWork() {
        onSignal();
    }

    protected void onSignal() {
    }
}
