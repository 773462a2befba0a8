/*
 * Recognizes a drag that must begin with one finger. The first down records the start centroid,
 * the first move far enough from it turns the state BEGAN, and later moves add to the translation
 * and report CHANGED, with the listener notified at BEGAN, CHANGED and ENDED. The centroids and
 * millisecond timestamps of the last two moves feed the translation and velocity getters. While
 * POSSIBLE it is blocked by a pinch recognizer that is BEGAN or CHANGED, and a cancel or a lift
 * before recognition leaves it FAILED without notifying.
 */
package app.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A gesture recognizer for pan gestures.
 */
public final class PanGestureRecognizer extends GestureRecognizer {

    /**
     * Scratch points shared by all pan instances; every use writes and reads them within one call.
     * sharedPointA is never written, so it stays (0,0).
     */
    private static final PointF sharedPointA = new PointF();
    private static final PointF sharedPointB = new PointF();
    private static final PointF sharedPointC = new PointF();

    private int touchCount;
    private final PointF startLocation = new PointF();
    private final PointF translation = new PointF();
    private final PointF currentLocation = new PointF();
    private final PointF previousLocation = new PointF();
    /**
     * Both stay zero until recognition and are set equal at BEGAN, so velocity reads (0,0) until
     * the first CHANGED move.
     */
    private long timestamp;
    private long previousTimestamp;

    public PanGestureRecognizer(GestureListener listener) {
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
                (gestureRecognizer instanceof PinchGestureRecognizer) &&
                (state2 == GestureState.BEGAN || state2 == GestureState.CHANGED)) {
            return true;
        }

        return false;
    }

    @Override
    void onTouchesBegan(View view, MotionEvent event) {
        // Fingers that land while touches are stored do not restart the gesture, so the start
        // point stays that of the first down.
        if (getTouchCount() > 0) {
            return;
        }

        setState(GestureState.POSSIBLE, "Gesture possible in touchesBegan");
        storeTouches(event);
        centroid(event, null, startLocation);
        translation.set(0, 0);
        currentLocation.set(0, 0);
        previousLocation.set(0, 0);
        touchCount = event.getPointerCount();
        previousTimestamp = 0;
        timestamp = 0;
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

        final PointF result = centroid(event, null, sharedPointB);
        storeTouches(event);
        final int touchCount = event.getPointerCount();

        if (state == GestureState.POSSIBLE) {
            // Check to see if gesture is recognized.
            if (touchCount > 1) {
                setState(GestureState.FAILED, "More than one touch in touchesMoved");
                return;
            }

            float distance = squaredDistance(result, startLocation);
            // The threshold applies to squared distance: moving 3 px right and 1 px down gives 9 +
            // 1 = 10 and recognizes, while 3 px straight gives 9 and does not.
            if (distance >= 10) {
                // Translation starts at zero from the recognition point, so the travel needed to
                // reach it is not counted.
                currentLocation.set(result);
                previousLocation.set(result);
                translation.set(0, 0);
                this.touchCount = touchCount;
                timestamp = System.currentTimeMillis();
                previousTimestamp = timestamp;
                setState(GestureState.BEGAN, "Gesture recognized in touchesMoved");
                notifyListener();
            }
        } else if (state != GestureState.FAILED) {
            // Handle continuing/recognized.
            if (touchCount != this.touchCount) {
                // We have added or removed a touch. reset current pointer location so that
                // the translation is not modified.
                currentLocation.set(result);
                this.touchCount = touchCount;
            }
            float translationX = translation.x;
            float translationY = translation.y;
            // Each move adds the centroid step: a current location of (100,50) and a new centroid
            // of (104,47) add (4,-3) to the translation.
            translationX += (result.x - currentLocation.x);
            translationY += (result.y - currentLocation.y);
            translation.x = translationX;
            translation.y = translationY;
            // The previous values must be copied before the current ones are overwritten, because
            // velocity uses the difference between the two.
            previousLocation.set(currentLocation);
            previousTimestamp = timestamp;
            currentLocation.set(result);
            timestamp = System.currentTimeMillis();
            setState(GestureState.CHANGED, "Gesture changed in touchesMoved");
            notifyListener();
        }
    }

    @Override
    void onTouchesEnded(View view, MotionEvent event) {
        final GestureState state = getState();

        // On a pointer-up the event still counts the lifting finger, so only the last finger
        // leaving, with a count of one, ends or fails the gesture and clears the touches for the
        // next down.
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

    public PointF getTranslation(View view, PointF result) {
        if (result == null) {
            result = new PointF();
        }

        // The origin comes from sharedPointA, which stays (0,0), so the result equals the
        // accumulated translation; the view passes through copyPoint without affecting the value.
        final PointF originViewPoint = copyPoint(sharedPointA, view, sharedPointB);
        final PointF translationViewPoint = copyPoint(translation, view, result);
        translationViewPoint.x -= originViewPoint.x;
        translationViewPoint.y -= originViewPoint.y;
        return translationViewPoint;
    }

    public PointF getVelocity(View view, PointF result) {
        if (result == null) {
            result = new PointF();
        }
        // Seconds between the last two moves: 16 ms gives 0.016, and a 4 px step then gives 250
        // px/s. Two moves in the same millisecond give a zero duration and a (0,0) result.
        float duration = (float) (timestamp - previousTimestamp) / 1000;
        if (duration > 0) {
            final PointF currentViewPoint = copyPoint(currentLocation, view, sharedPointB);
            final PointF previousViewPoint = copyPoint(previousLocation, view, sharedPointC);
            result.x = (currentViewPoint.x - previousViewPoint.x) / duration;
            result.y = (currentViewPoint.y - previousViewPoint.y) / duration;
        } else {
            result.set(0, 0);
        }
        return result;
    }
}
