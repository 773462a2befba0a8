/*
 * Keeps listeners, each paired with an Executor, in a copy-on-write list, and delivers each
 * notification to every listener on that listener's own executor. add and remove are synchronized
 * and replace or drop entries by identity. Notifying takes no lock and walks a snapshot of the
 * list.
 */
package app.concurrent;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * A set of listeners, each with the executor its notifications are delivered on. A listener that
 * is removed before a notification is delivered does not receive it.
 *
 * @param <L> the listener type
 */
public class ListenerSet<L> {

    /** One notification, applied to each listener. */
    public interface Notifier<L> {
        void call(L listener);
    }

    /** A notification written as a class: override {@link #call} or {@link #invoke}. */
    public abstract static class ListenerSetCallback<L> implements Notifier<L> {
        @Override
        public void call(L listener) {
            invoke(listener);
        }

        /**
         * Does nothing by default, so a subclass that overrides neither call nor invoke delivers
         * nothing.
         */
        public void invoke(L listener) {
        }
    }

    private static final class Entry<L> {
        final L listener;
        final Executor executor;

        Entry(L listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }
    }

    private final CopyOnWriteArrayList<Entry<L>> entries = new CopyOnWriteArrayList<>();

    /** Adds the listener, or changes the executor of one added before. */
    public synchronized void add(L listener, Executor executor) {
        // Removing first keeps at most one entry per listener, and because the new Entry is a
        // different object, any deliveries still queued for the old entry lapse.
        remove(listener);
        entries.add(new Entry<>(listener, executor));
    }

    public synchronized void remove(L listener) {
        for (Entry<L> entry : entries) {
            if (entry.listener == listener) {
                entries.remove(entry);
            }
        }
    }

    /** Hands the notification to each listener on its executor. */
    public void notifyListeners(final Notifier<L> notifier) {
        for (final Entry<L> entry : entries) {
            entry.executor.execute(() -> {
                // contains compares Entry objects by identity, since Entry does not override
                // equals. For example, if L is added on E1, a notification is queued on E1, and
                // then add(L, E2) runs, the E1 task finds its old entry gone and skips L.
                if (entries.contains(entry)) {
                    notifier.call(entry.listener);
                }
            });
        }
    }

    /** Same as {@link #notifyListeners}. */
    public void dispatch(Notifier<L> notifier) {
        notifyListeners(notifier);
    }

    /** Same as {@link #notifyListeners}. */
    public void notify(Notifier<L> notifier) {
        notifyListeners(notifier);
    }
}
