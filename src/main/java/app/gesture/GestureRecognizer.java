package app.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract gesture recognizer. MotionEvents are passed to the GestureRecognizer from the View.
 * The touchesBegan, touchesMoved, touchesEnded, and touchesCancelled methods are given a
 * reference to the recognizer's View for this purpose.
 */
public abstract class GestureRecognizer {

    /** An enum that describes the recognizer's gesture states. */
    public enum GestureState {
        /** Gesture is not yet recognized. Has not become BEGAN. */
        POSSIBLE,

        /** Gesture has just been recognized. */
        BEGAN,

        /** Gesture has changed. */
        CHANGED,

        /** Gesture ended and has been recognized. */
        ENDED,

        /** Gesture was canceled for some reason. */
        CANCELLED,

        /**
         * Set when recognition fails or touches are cancelled. Moves are then ignored until a new
         * touch sequence begins with no stored touches.
         */
        FAILED,
    }

    private boolean enabled;
    private final GestureListener listener;
    private GestureState state;
    /**
     * Pointer positions from the last stored event. They are emptied when a sequence ends, and
     * subclasses treat an empty list as the start of a new sequence.
     */
    private List<PointF> touchPoints = new ArrayList<>();

    /**
     * notifyListener calls the listener without a check, so one is required here.
     */
    public GestureRecognizer(GestureListener listener) {
        Preconditions.checkNotNull(listener, "Listener must be non-null");

        // Set up defaults.
        enabled = true;
        state = GestureState.POSSIBLE;
        this.listener = listener;
    }

    // Notify the listener of the gesture's state change. Listener gets no payload and will have
    // to get location information from the recognizer.
    void notifyListener() {
        listener.onGesture(this);
    }

    // Store current touches for later use.
    void storeTouches(MotionEvent event) {
        // Replaces the snapshot rather than adding to it, so the list always matches the latest
        // event's pointer count.
        touchPoints.clear();
        for (int i = 0; i < event.getPointerCount(); i++) {
            float x = event.getX(i);
            float y = event.getY(i);
            touchPoints.add(new PointF(x, y));
        }
    }

    void resetTouches() {
        touchPoints.clear();
    }

    // Number of currently stored touches.
    final int getTouchCount() {
        return touchPoints.size();
    }

    /**
     * Uses only the first two pointers and returns 0 with fewer than two. Pointers at (0,0) and
     * (3,4) give 25, and distance() gives 5.
     */
    static float squaredTouchDistance(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return ((x * x) + (y * y));
        }
        return 0;
    }

    static float distance(MotionEvent event) {
        return (float) Math.sqrt(squaredTouchDistance(event));
    }

    // Get the current gesture state.
    public GestureState getState() {
        return state;
    }

    // Get the current number of touches.
    public int getNumberOfTouches() {
        // Continuous gestures report no touches once FAILED or ENDED. Discrete gestures report
        // touches only while ENDED.
        if (isContinuous() &&
                (state == GestureState.FAILED || state == GestureState.ENDED)) {
            return 0;
        } else if (!isContinuous() && state != GestureState.ENDED) {
            return 0;
        } else {
            return touchPoints.size();
        }
    }

    // Get the location of the gesture: the centroid of the stored touch points, or NaN if the
    // gesture has no valid location.
    public PointF getLocation(View view, PointF result) {
        // Discrete gestures have a location only in ENDED. Continuous gestures have one in every
        // state except FAILED and ENDED.
        if (!isContinuous() || state == GestureState.FAILED || state == GestureState.ENDED) {
            // recognized state for non-continuous
            if (!isContinuous() && state == GestureState.ENDED) {
                return currentCentroid(view, result);
            } else {
                if (result == null) {
                    result = new PointF();
                }
                result.set(Float.NaN, Float.NaN);
                return result;
            }
        }
        return currentCentroid(view, result);
    }

    final PointF currentCentroid(View view, PointF result) {
        if (result == null) {
            result = new PointF();
        }
        int count = touchPoints.size();
        if (count > 0) {
            float x = 0;
            float y = 0;
            for (int i = 0; i < count; i++) {
                PointF point = touchPoints.get(i);
                x += point.x;
                y += point.y;
            }
            // Coordinates are floored: touches at (10,5) and (13,6) give (11,5), not (11.5,5.5).
            result.set((float) Math.floor(x / count), (float) Math.floor(y / count));
        } else {
            result.set(Float.NaN, Float.NaN);
        }
        return result;
    }

    // Get the centroid of the given event.
    public final static PointF centroid(MotionEvent event, View view, PointF result) {
        if (result == null) {
            result = new PointF();
        }
        int count = event.getPointerCount();
        if (count > 0) {
            float x = 0;
            float y = 0;
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            result.set((float) Math.floor(x / count), (float) Math.floor(y / count));
        } else {
            result.set(Float.NaN, Float.NaN);
        }
        return result;
    }

    // Returns whether the gesture is enabled.
    public boolean isEnabled() {
        return enabled;
    }

    // Set whether the gesture is enabled.
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Writes into result, allocating one only when null, so callers can reuse a preallocated
     * point.
     */
    static PointF copyPoint(PointF viewPoint, View view, PointF result) {
        if (result == null) {
            result = new PointF();
        }
        result.set(viewPoint);
        return result;
    }

    static float squaredDistance(PointF point1, PointF point2) {
        float x = point1.x - point2.x;
        float y = point1.y - point2.y;
        return ((x * x) + (y * y));
    }

    /**
     * True when this recognizer must not get down or move events because the other one holds the
     * gesture. The dispatcher checks this before each such event.
     */
    abstract boolean isBlockedBy(GestureRecognizer gestureRecognizer);

    abstract boolean isContinuous();

    abstract void onTouchesBegan(View view, MotionEvent event);

    abstract void onTouchesMoved(View view, MotionEvent event);

    abstract void onTouchesEnded(View view, MotionEvent event);

    abstract void onTouchesCancelled(View view, MotionEvent event);

    void setState(GestureState state, String reason) {
        this.state = state;
    }
}
