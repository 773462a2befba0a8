/*
 * Fans each touch action out to the registered gesture recognizers in the order they were added.
 * Down and move actions reach only recognizers that no other registered one blocks, while cancel
 * and up actions reach every recognizer. An enabled flag is returned from every dispatch and
 * pushed into the recognizers, which the pan, pinch and swipe recognizers check when touches move.
 */
package app.gesture;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GestureDispatcher {

    private final List<GestureRecognizer> recognizers = new ArrayList<>();

    private boolean enabled = true;

    public boolean onTouchEvent(View view, MotionEvent event) {

        // Masking strips the pointer index bits, so extra fingers match the POINTER cases; any
        // other action dispatches nothing but still returns the flag.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Check to see if this gesture is blocked by another.
                final int count = recognizers.size();
                // States are read as the loop runs, so a pan added before a pinch that turns BEGAN
                // on this move already blocks the pinch on the same move.
                for (int i = 0; i < count; i++) {
                    GestureRecognizer recognizer = recognizers.get(i);
                    boolean blocked = false;
                    for (int j = 0; j < count; j++) {
                        if (i != j) {
                            GestureRecognizer recognizer2 = recognizers.get(j);
                            if (recognizer.isBlockedBy(recognizer2)) {
                                blocked = true;
                                break;
                            }
                        }
                    }
                    if (!blocked) {
                        if ((event.getAction() & MotionEvent.ACTION_MASK) ==
                                MotionEvent.ACTION_MOVE) {
                            recognizer.onTouchesMoved(view, event);
                        } else {
                            recognizer.onTouchesBegan(view, event);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < recognizers.size(); i++) {
                    GestureRecognizer recognizer = recognizers.get(i);
                    recognizer.onTouchesCancelled(view, event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < recognizers.size(); i++) {
                    GestureRecognizer recognizer = recognizers.get(i);
                    recognizer.onTouchesEnded(view, event);
                }
                break;
        }

        return enabled;
    }

    public void addRecognizer(GestureRecognizer recognizer) {
        recognizers.add(recognizer);
    }

    /**
     * Only recognizers registered at this point receive the value; ones added later keep their own
     * setting.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (int i = 0; i < recognizers.size(); i++) {
            GestureRecognizer recognizer = recognizers.get(i);
            recognizer.setEnabled(enabled);
        }
    }
}
