/*
 * Callback that receives the notifying recognizer itself, with no other payload.
 */
package app.gesture;

public interface GestureListener {
    void onGesture(GestureRecognizer recognizer);
}
