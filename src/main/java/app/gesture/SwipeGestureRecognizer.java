/*
 * Recognizes a discrete swipe made with exactly the configured number of touches in the configured
 * direction. From POSSIBLE it goes straight to ENDED and notifies the listener once, when the
 * touch centroid has moved at least 16 px from its start along the swipe axis and at most 16 px
 * across it. A wrong touch count, disabling, a lift before recognition or a cancel leaves it
 * FAILED, and other recognizers never block it.
 */
package app.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A gesture recognizer for swipes in one direction with a required number of touches.
 */
public final class SwipeGestureRecognizer extends GestureRecognizer {
    public enum SwipeDirection {
        LEFT, RIGHT, UP, DOWN
    }

    /**
     * Scratch points shared by all swipe instances, written and read within a single move.
     */
    private static final PointF sharedPointA = new PointF();
    private static final PointF sharedPointB = new PointF();

    private final PointF startLocation = new PointF();
    private final int requiredTouches;
    private final SwipeDirection direction;

    public SwipeGestureRecognizer(GestureListener listener,
                                  SwipeDirection direction, int requiredTouches) {
        super(listener);
        this.direction = direction;
        this.requiredTouches = requiredTouches;
    }

    @Override
    boolean isContinuous() {
        return false;
    }

    @Override
    boolean isBlockedBy(GestureRecognizer gestureRecognizer) {
        return false;
    }

    @Override
    void onTouchesBegan(View view, MotionEvent event) {
        final int count = event.getPointerCount();
        if (getTouchCount() > 0) {
            return;
        }
        // With two required touches, the first down has one pointer and fails here without storing
        // touches. The second finger's down, with two pointers, then passes the guard above and
        // resets the state to POSSIBLE.
        if (count != requiredTouches) {
            // Fail if the number of touches doesn't match the required count.
            setState(GestureState.FAILED, "Wrong number of touches in touchesBegan");
            return;
        }
        setState(GestureState.POSSIBLE, "Gesture possible in touchesBegan");
        storeTouches(event);
        centroid(event, null, startLocation);
    }

    @Override
    void onTouchesMoved(View view, MotionEvent event) {
        final GestureState state = getState();
        final int count = event.getPointerCount();
        // After ENDED or FAILED, later moves are ignored, so the listener hears one ENDED per
        // gesture.
        if (state != GestureState.POSSIBLE) {
            return;
        } else if (count != requiredTouches) {
            // Eliminate the gesture from consideration if the number of touches changes.
            setState(GestureState.FAILED, "Wrong number of touches in touchesMoved");
            return;
        }

        if (!isEnabled()) {
            setState(GestureState.FAILED, "Gesture disabled in touchesMoved");
            return;
        }

        // Check to see if gesture is recognized.
        final float thispixelTollerance = 16.0f;
        // copyPoint and centroid ignore the view, so the comparison uses event coordinates.
        final PointF startViewPoint = copyPoint(startLocation, view, sharedPointA);
        final PointF currentViewPoint = centroid(event, view, sharedPointB);

        if ((direction == SwipeDirection.LEFT) || (direction == SwipeDirection.RIGHT)) {
            // Both bounds are inclusive: a start of (100,200) and a centroid of (84,210) move 16
            // px across and 10 px down, which counts as LEFT.
            if ((Math.abs(startViewPoint.x - currentViewPoint.x) >= thispixelTollerance) &&
                    (Math.abs(startViewPoint.y - currentViewPoint.y) <= thispixelTollerance)) {
                final SwipeDirection currentDirection =
                        startViewPoint.x < currentViewPoint.x ?
                                SwipeDirection.RIGHT : SwipeDirection.LEFT;
                // Moving the other way leaves the state POSSIBLE, so the finger can reverse and
                // still match later, measured from the same start.
                if (currentDirection == direction) {
                    setState(GestureState.ENDED, "Gesture recognized in touchesMoved");
                    notifyListener();
                }
            }
        } else {
            if ((Math.abs(startViewPoint.y - currentViewPoint.y) >= thispixelTollerance) &&
                    (Math.abs(startViewPoint.x - currentViewPoint.x) <= thispixelTollerance)) {
                // Screen y grows downward, so a larger current y means DOWN.
                final SwipeDirection currentDirection =
                        startViewPoint.y < currentViewPoint.y ?
                                SwipeDirection.DOWN : SwipeDirection.UP;
                if (currentDirection == direction) {
                    setState(GestureState.ENDED, "Gesture recognized in touchesMoved");
                    notifyListener();
                }
            }
        }
    }

    @Override
    void onTouchesEnded(View view, MotionEvent event) {
        if (getState() == GestureState.POSSIBLE) {
            // Point was lifted before gesture was recognized. Fail the gesture.
            setState(GestureState.FAILED, "Gesture not recognized prior to touchesEnded");
        }
        // Any lift, even a pointer-up with fingers still down, clears the stored touches, so the
        // next down starts a fresh attempt with its own count check.
        resetTouches();
    }

    @Override
    void onTouchesCancelled(View view, MotionEvent event) {
        setState(GestureState.FAILED, "Touch was cancelled");
        resetTouches();
    }

    public SwipeDirection getDirection() {
        return direction;
    }
}
