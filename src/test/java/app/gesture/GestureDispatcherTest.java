/*
 * Feeds synthetic touch events to a GestureDispatcher and checks each registered recognizer's
 * final state and which ones reach the shared listener. send builds a MotionEvent with one pointer
 * per x,y pair and hands it to the dispatcher. The tap timeout runs on the main looper's clock, so
 * tests advance it with idleFor. Competing recognizers are registered together to check that only
 * one of them ends while the others fail, and that an active pinch keeps a pan from being
 * reported.
 */
package app.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.gesture.GestureRecognizer.GestureState;
import app.gesture.SwipeGestureRecognizer.SwipeDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureDispatcherTest {

    /**
     * Every recognizer that notifies the listener is appended, so the list shows both which ones
     * fired and how often.
     */
    private final List<GestureRecognizer> heard = new ArrayList<>();
    private final GestureListener listener = heard::add;
    private final GestureDispatcher dispatcher = new GestureDispatcher();
    private View view;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
    }

    private void send(int action, float... xy) {
        // Two values give one pointer and four give two, with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        dispatcher.onTouchEvent(view, event);
        // The event is recycled as soon as the dispatcher returns.
        event.recycle();
    }

    private static int pointer(int action, int index) {
        // Puts the pointer index into the action's index bits, so index 1 with ACTION_POINTER_DOWN
        // (5) gives 5 | 1 << 8 = 261.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private void waitPastTapTimeout() {
        // Advances the simulated clock by 350 ms and runs the delayed messages due in that time,
        // which takes it past the tap timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    @Test
    public void singleTapEndsAfterTimeoutAndDoubleTapRecognizerFails() {
        TapRecognizer single = new TapRecognizer(listener, 1, 1);
        TapRecognizer twice = new TapRecognizer(listener, 2, 1);
        dispatcher.addRecognizer(single);
        dispatcher.addRecognizer(twice);

        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(MotionEvent.ACTION_UP, 102, 101);
        // Nothing is reported yet, because a second tap could still follow.
        assertTrue(heard.isEmpty());
        waitPastTapTimeout();

        assertEquals(GestureState.ENDED, single.getState());
        assertEquals(GestureState.FAILED, twice.getState());
        // With no second tap before the timeout, the single tap ends and reaches the listener,
        // while the two-tap recognizer fails.
        assertEquals(List.of(single), heard);
    }

    @Test
    public void doubleTapEndsOnlyTheTwoTapRecognizer() {
        TapRecognizer single = new TapRecognizer(listener, 1, 1);
        TapRecognizer twice = new TapRecognizer(listener, 2, 1);
        dispatcher.addRecognizer(single);
        dispatcher.addRecognizer(twice);

        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(MotionEvent.ACTION_UP, 100, 100);
        // 100 ms is within the tap timeout, so the second tap counts toward the same gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        send(MotionEvent.ACTION_DOWN, 101, 100);
        send(MotionEvent.ACTION_UP, 101, 100);
        waitPastTapTimeout();

        assertEquals(GestureState.ENDED, twice.getState());
        assertEquals(GestureState.FAILED, single.getState());
        assertEquals(List.of(twice), heard);
    }

    @Test
    public void tapThatMovesTooFarFails() {
        TapRecognizer tap = new TapRecognizer(listener, 1, 1);
        dispatcher.addRecognizer(tap);

        send(MotionEvent.ACTION_DOWN, 100, 100);
        // A 30 px move between down and up is too far, while the 2 px by 1 px move in the first
        // test still counted as a tap.
        send(MotionEvent.ACTION_UP, 130, 100);
        waitPastTapTimeout();

        assertEquals(GestureState.FAILED, tap.getState());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void swipeIsRecognizedOnlyInItsDirection() {
        SwipeGestureRecognizer right = new SwipeGestureRecognizer(listener, SwipeDirection.RIGHT, 1);
        SwipeGestureRecognizer left = new SwipeGestureRecognizer(listener, SwipeDirection.LEFT, 1);
        dispatcher.addRecognizer(right);
        dispatcher.addRecognizer(left);

        send(MotionEvent.ACTION_DOWN, 100, 100);
        // A 20 px move to the right with 4 px of drift ends the right swipe on this move, before
        // the finger lifts.
        send(MotionEvent.ACTION_MOVE, 120, 104);
        assertEquals(GestureState.ENDED, right.getState());
        send(MotionEvent.ACTION_UP, 120, 104);

        // The left recognizer fails because the motion is to the right.
        assertEquals(GestureState.FAILED, left.getState());
        assertEquals(List.of(right), heard);
    }

    @Test
    public void panReportsTranslationAndEnds() {
        PanGestureRecognizer pan = new PanGestureRecognizer(listener);
        dispatcher.addRecognizer(pan);

        send(MotionEvent.ACTION_DOWN, 100, 50);
        send(MotionEvent.ACTION_MOVE, 110, 50);
        // The pan begins on the first move.
        assertEquals(GestureState.BEGAN, pan.getState());
        send(MotionEvent.ACTION_MOVE, 114, 47);
        assertEquals(GestureState.CHANGED, pan.getState());
        // 4 and -3 are the change from (110, 50), which is both where the pan began and the
        // previous event.
        PointF translation = pan.getTranslation(view, null);
        assertEquals(4f, translation.x, 0f);
        assertEquals(-3f, translation.y, 0f);
        send(MotionEvent.ACTION_UP, 114, 47);

        assertEquals(GestureState.ENDED, pan.getState());
        // Three listener calls, matching the began, changed and ended states seen.
        assertEquals(3, heard.size());
    }

    @Test
    public void pinchScalesAndBlocksPan() {
        PinchGestureRecognizer pinch = new PinchGestureRecognizer(listener);
        PanGestureRecognizer pan = new PanGestureRecognizer(listener);
        dispatcher.addRecognizer(pinch);
        dispatcher.addRecognizer(pan);

        send(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger at (200, 100) gives a starting span of 100 px between the two
        // pointers.
        send(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 100, 200, 100);
        send(MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        assertEquals(GestureState.BEGAN, pinch.getState());
        // Moving the second finger to 250 makes the span 150, so the scale is 150 / 100 = 1.5.
        assertEquals(1.5f, pinch.getScale(), 0.001f);
        send(MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        // At 300 the span is 200 and the scale 2, so the scale is measured against the starting
        // span, not the previous move.
        assertEquals(2f, pinch.getScale(), 0.001f);
        send(pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 100, 300, 100);
        send(MotionEvent.ACTION_UP, 100, 100);

        assertEquals(GestureState.ENDED, pinch.getState());
        // The pan registered alongside never reaches the listener while the pinch is in progress.
        assertFalse(heard.contains(pan));
    }
}
