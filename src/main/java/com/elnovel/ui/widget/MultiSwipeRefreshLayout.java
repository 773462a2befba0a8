/*
 * Lets a callback decide, touch by touch, whether a pull should refresh. onInterceptTouchEvent
 * records each incoming event before the parent handles it. canChildScrollUp then hands that
 * recorded event to the callback, or falls back to the parent's check when no callback is set.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pull-to-refresh container over several scrolling children: a callback tells whether the one
 * on screen can still scroll up, in which case the pull scrolls it instead of refreshing.
 */
public class MultiSwipeRefreshLayout extends CXSwipeRefreshLayout {

    /** Tells whether the visible child can scroll up, for the touch being handled. */
    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp(MotionEvent event);
    }

    private CanChildScrollUpCallback canChildScrollUpCallback;
    private MotionEvent lastEvent;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        this.canChildScrollUpCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stored before calling super, so any canChildScrollUp call made during super's handling
        // sees this touch. Until the first touch, the stored event is null.
        lastEvent = event;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean canChildScrollUp() {
        if (canChildScrollUpCallback != null) {
            return canChildScrollUpCallback.canSwipeRefreshChildScrollUp(lastEvent);
        }
        return super.canChildScrollUp();
    }
}
