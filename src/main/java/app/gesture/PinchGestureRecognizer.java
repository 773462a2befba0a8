/*
 * Recognizes a pinch. The scale is the current distance between the first two pointers divided by
 * the span measured when counting began, times the scale carried over from before, and the gesture
 * turns BEGAN once the scale differs from 1 by more than 0.02. The listener is notified at BEGAN,
 * CHANGED and ENDED, and a scale rate per second is kept from successive moves. While POSSIBLE it
 * is blocked by a pan recognizer that is BEGAN or CHANGED.
 */
package app.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A gesture recognizer for pinch gestures. Use <tt>getScale()</tt> to receive the current scale.
 */
public final class PinchGestureRecognizer extends GestureRecognizer {

    private final PointF centroid = new PointF();

    private float scale;
    private float previousScale;
    private float velocity;
    private float previousVelocity;
    private float initialSpan;
    private float startScale;
    private long timestamp;
    private long previousTimestamp;

    public PinchGestureRecognizer(GestureListener listener) {
        super(listener);
    }

    @Override
    boolean isContinuous() {
        return true;
    }

    @Override
    boolean isBlockedBy(GestureRecognizer gestureRecognizer) {
        final GestureState state = getState();
        final GestureState state2 = gestureRecognizer.getState();

        if (state == GestureState.POSSIBLE &&
                (gestureRecognizer instanceof PanGestureRecognizer) &&
                (state2 == GestureState.BEGAN || state2 == GestureState.CHANGED)) {
            return true;
        }

        return false;
    }

    @Override
    void onTouchesBegan(View view, MotionEvent event) {
        final int count = event.getPointerCount();
        // A finger landing mid-gesture rebases the ratio on the current scale so the scale does
        // not jump: at scale 1.5 with a new span of 200, a later span of 300 gives 1.5 * 300 / 200
        // = 2.25.
        if (getTouchCount() > 0) {
            if (count >= 2) {
                startScale = scale;
                initialSpan = distance(event);
                previousTimestamp = timestamp;
                timestamp = System.currentTimeMillis();
            }
            return;
        }

        setState(GestureState.POSSIBLE, "Gesture possible in touchesBegan");
        storeTouches(event);
        centroid(event, null, centroid);
        startScale = 1;
        // With only one pointer, distance() returns 0, so a single-finger down leaves the span at
        // zero until the first two-finger move fills it in.
        initialSpan = distance(event);
        scale = 1;
        previousScale = 1;
        velocity = 0;
        previousVelocity = 0;
        previousTimestamp = System.currentTimeMillis();
        timestamp = previousTimestamp;
    }

    @Override
    void onTouchesMoved(View view, MotionEvent event) {
        final GestureState state = getState();

        if (state == GestureState.FAILED) {
            return;
        }

        if (!isEnabled()) {
            setState(GestureState.FAILED, "Gesture disabled in touchesMoved");
            return;
        }

        storeTouches(event);

        final int count = event.getPointerCount();
        if (state == GestureState.POSSIBLE) {
            if (count < 2) {
                return;
            }
            if (initialSpan == 0) {
                initialSpan = distance(event);
            }
        }

        final long currentTime = System.currentTimeMillis();
        float scale = this.scale;
        float velocity = this.velocity;

        // A zero span, from two pointers at one spot, would divide by zero, so in that case the
        // scale and rate carry over unchanged.
        if ((count >= 2) && (initialSpan > 0)) {
            final float dist = distance(event);
            // Example: a start scale of 1, an initial span of 100 and a current distance of 130
            // give a scale of 1.3.
            final float newScale = startScale * (dist / initialSpan);
            final float duration = (float) (currentTime - previousTimestamp) / 1000;

            if (duration > 0) {
                // previousScale and previousTimestamp lag two moves behind, so the rate spans the
                // last two moves: scales of 1.00, 1.05 and 1.10 at 0, 20 and 40 ms give (1.10 -
                // 1.00) / 0.04 = 2.5 per second.
                velocity = (newScale - previousScale) / duration;
            } else {
                velocity = previousVelocity;
            }
            scale = newScale;
        }

        previousScale = this.scale;
        previousTimestamp = timestamp;
        previousVelocity = this.velocity;
        this.scale = scale;
        timestamp = currentTime;
        this.velocity = velocity;

        if (state == GestureState.POSSIBLE) {
            // Check to see if gesture is recognized.
            if (Math.abs(scale - 1) > 0.02f) {
                // A scale of 1.03 begins the gesture, while 0.99 stays POSSIBLE because |0.99 - 1|
                // = 0.01.
                setState(GestureState.BEGAN, "Gesture recognized in touchesMoved");
                notifyListener();
            }
        } else if (state == GestureState.BEGAN || state == GestureState.CHANGED) {
            setState(GestureState.CHANGED, "Gesture changed in touchesMoved");
            notifyListener();
        }
    }

    @Override
    void onTouchesEnded(View view, MotionEvent event) {
        final GestureState state = getState();

        // As with pan, only the last finger lifting, with a pointer count of one, ends or fails
        // the gesture.
        if (event.getPointerCount() == 1) {
            if (state == GestureState.POSSIBLE) {
                setState(GestureState.FAILED, "Gesture not recognized prior to touchesEnded");
            } else if (state == GestureState.BEGAN || state == GestureState.CHANGED) {
                setState(GestureState.ENDED, "Gesture completed in touchesEnded");
                notifyListener();
            }

            resetTouches();
        }
    }

    @Override
    void onTouchesCancelled(View view, MotionEvent event) {
        setState(GestureState.FAILED, "Touch was cancelled");
        resetTouches();
    }

    public float getScale() {
        return scale;
    }
}
