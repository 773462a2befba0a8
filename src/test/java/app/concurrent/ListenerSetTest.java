/*
 * Checks that ListenerSet notifies only the listeners still registered, in the order they were
 * added. This holds both when notifyListeners delivers inline through a direct executor and when
 * dispatch queues delivery on the main thread.
 */
package app.concurrent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.concurrent.Notifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerSetTest {

    private final List<String> heard = new ArrayList<>();
    private final ListenerSet<String> listeners = new ListenerSet<>();

    @Test
    public void notifiesTheListenersAddedAndNotThoseRemoved() {
        // Runnable::run delivers on the calling thread, so heard is complete as soon as
        // notifyListeners returns.
        listeners.add("a", Runnable::run);
        listeners.add("b", Runnable::run);
        listeners.add("c", Runnable::run);
        listeners.remove("b");

        listeners.notifyListeners(heard::add);

        assertEquals(List.of("a", "c"), heard);
    }

    @Test
    public void aListenerRemovedBeforeDeliveryOnTheMainThreadIsNotNotified() {
        listeners.add("a", Notifications.mainThread());
        listeners.add("b", Notifications.mainThread());

        // dispatch only queues delivery on the main looper, so removing a right afterwards still
        // prevents its notification when the queue is idled.
        listeners.dispatch(heard::add);
        listeners.remove("a");
        assertEquals(List.of(), heard);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("b"), heard);
    }
}
