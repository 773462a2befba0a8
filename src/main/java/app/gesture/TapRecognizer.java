package app.gesture;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture recognizer for tap gestures. Supports one or two taps with a configurable number
 * of touches.
 */
public final class TapRecognizer extends GestureRecognizer {
  /**
   * Runs 300 ms after each accepted touch-down. If exactly requiredTaps taps have completed by
   * then, the gesture ends and the listener fires; otherwise it fails. Either way the count and
   * the pending task are cleared.
   */
  private class TapTimeoutTask implements Runnable {
    @Override
    public void run() {
      if (tapCount == requiredTaps) {
        setState(GestureState.ENDED, "Gesture recognized in TapRecognizerTask");
        notifyListener();
      } else {
        setState(GestureState.FAILED, "Gesture failed in TapRecognizerTask");
      }
      resetTouches();
    }
  }

  private final int requiredTaps;
  private final int requiredTouches;

  private int tapCount;
  private final Handler handler;
  private final TapTimeoutTask tapTask;

  // mutable PointF used only to avoid allocating a new PointF for every call
  // to currentCentroid
  private static final PointF scratchPoint = new PointF();

  /**
   * Create a new TapRecognizer.
   * @param gestureListener
   *     Callback for downstream event handlers.
   * @param requiredTaps
   *     The number of taps required for this recognizer to succeed.  Must be 1 or 2.
   * @param requiredTouches
   *     The number of finger touches required for this recognizer to succeed.
   */
  public TapRecognizer(GestureListener gestureListener, int requiredTaps, int requiredTouches) {
    super(gestureListener);

    // Only 1 or 2 taps are accepted; any other value throws here, at construction.
    if (requiredTaps < 1 || requiredTaps > 2) {
      throw new IllegalArgumentException("numberOfTapsRequired must be 1 or 2 (for now)");
    }

    if (requiredTouches < 1) {
      throw new IllegalArgumentException("numberOfTouchesRequired must be >= 1");
    }

    this.requiredTaps = requiredTaps;
    this.requiredTouches = requiredTouches;
    this.tapCount = 0;
    // A Handler built without a Looper argument binds to the constructing thread's Looper. The
    // recognizer must therefore be created on a thread that has one, and the timeout task runs
    // there.
    this.handler = new Handler();
    this.tapTask = new TapTimeoutTask();
  }

  @Override
  void resetTouches() {
    // Clear the local tap count and remove the tapTask regardless of the
    // success of the last tap.
    super.resetTouches();
    this.tapCount = 0;
    // Without this removal, a timeout left over from an earlier sequence could end or fail the
    // next gesture.
    this.handler.removeCallbacks(this.tapTask);
  }

  /**
   * Tap gestures are discrete, not continuous.
   */
  @Override
  boolean isContinuous() {
    return false;
  }

  /**
   * Tap gestures are never blocked by another recognizer.
   */
  @Override
  boolean isBlockedBy(GestureRecognizer otherRecognizer) {
    return false;
  }

  @Override
  void onTouchesBegan(View view, MotionEvent touches) {

    final int numberOfTaps = this.tapCount;
    if (numberOfTaps > this.requiredTaps) {
      // We have more taps during the touchesBegan event than our gesture
      // can handle.  Remove the pending tap task here and fail the gesture.
      this.handler.removeCallbacks(this.tapTask);
      setState(GestureState.FAILED, "Tap count exceeds number of taps required in touchesBegan");
      return;
    }

    // During a multitap gesture, we might get multiple touchesBegan events in a row, but
    // only want to recognize the first one.  If numberOfTaps >= 2, we don't want to
    // reset the gestureState to GestureState.Possible, so return early here (but not before
    // the above check for too many taps).
    if (numberOfTaps > 1) {
      return;
    }

    // We need to ensure that the user is tapping on the screen with the correct number
    // of fingers.  If not, the gesture is failed.
    int touchHistorySize = touches.getPointerCount();
    // The pointer count is checked on every accepted begin event. For example, with
    // requiredTouches 2, a begin event carrying one pointer fails at once.
    int touchCount = touchHistorySize;
    if (touchCount != this.requiredTouches) {
      setState(GestureState.FAILED, "Wrong number of touches in touchesBegan");
      return;
    }

    // If we've made it this far, then the gesture is possible - but we might
    // still fail if the touch(es) end too far from the start point.  We'll
    // check for that in touchesEnded.
    this.setState(GestureState.POSSIBLE, "Gesture possible in touchesBegan");
    storeTouches(touches);

    // Check back in 300ms to see if this tap is the final tap in the sequence, i.e.
    // if tap count == required taps, begin recognition.
    this.handler.postDelayed(this.tapTask, 300L);  // 300ms threshold.
  }

  @Override
  void onTouchesMoved(View view, MotionEvent touches) {
    // We will instead discard touches that move "too far" from their original position
    // during the touchesEnded event.
  }

  @Override
  void onTouchesCancelled(View view, MotionEvent touches) {
    this.setState(GestureState.FAILED, "Touch was cancelled");
    this.resetTouches();
  }

  @Override
  void onTouchesEnded(View view, MotionEvent event) {
    final GestureState gestureState = this.getState();
    // The count rises before the state check, so every touch-up is counted, even in a non-POSSIBLE
    // state. The resetTouches calls below then zero it again.
    this.tapCount++;

    if (gestureState != GestureState.POSSIBLE) {
      this.resetTouches(); // Force reset here to reset tap number and task queue.
      return;
    }

    if (!this.isEnabled()) {
      this.setState(GestureState.FAILED, "Gesture disabled in touchesEnded");
      this.resetTouches();
      return;
    }

    int pointerCount = event.getPointerCount();
    int eventCount = pointerCount;

    // The number of touches must still equal requiredTouches when the touches end.
    if (eventCount != this.requiredTouches) {
      this.setState(GestureState.FAILED, "Wrong number of touches in touchesEnded");
      this.resetTouches();
      return;
    }

    // Check that the centroid of the final touches of this event hasn't strayed
    // too far from the start centroid.
    float eventCentroidX = 0.0f, eventCentroidY = 0.0f;
    for (int ii = 0; ii < eventCount; ii++) {
      eventCentroidX += event.getX(ii);
      eventCentroidY += event.getY(ii);
    }
    // The centroid is the floored mean. For example, pointers at x 10 and 15 give floor(12.5) =
    // 12.
    eventCentroidX = (float) Math.floor(eventCentroidX / eventCount);
    eventCentroidY = (float) Math.floor(eventCentroidY / eventCount);

    // The returned point is the static scratchPoint shared by all instances. Read it before any
    // other recognizer calls currentCentroid.
    PointF startCentroid = currentCentroid(null, scratchPoint);
    float dx = startCentroid.x - eventCentroidX, dy = startCentroid.y - eventCentroidY;
    float distSquared = dx * dx + dy * dy;
    // 800 squared pixels allows a drift of about 28.3 px (sqrt 800 ≈ 28.28). Passing this check
    // leaves the state POSSIBLE; only the timeout task ends the gesture.
    if (distSquared > 800.0f) {  // squared distance (saves computing a square root)
      this.setState(GestureState.FAILED, "Touch(es) ended too far from origin in touchesEnded (distsq=" + distSquared + ")");
      this.resetTouches();
      return;
    }
  }

  public int getRequiredTaps() {
    return this.requiredTaps;
  }
}
