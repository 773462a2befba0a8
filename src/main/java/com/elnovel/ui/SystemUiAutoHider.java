/*
 * Shows the system bars for a chromeless screen, then hides them after 2000 ms through a runnable
 * posted on the view. Single taps forwarded through handleTouchEvent toggle them, and each change
 * made through setSystemUiVisible cancels any pending hide and sends a local broadcast to
 * receivers added with registerVisibilityReceiver. A system UI listener keeps the visible flag in
 * step with changes the system makes itself.
 */
package com.elnovel.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.util.DeviceUtils;
import app.util.DisplayUtils;
import app.util.VersionUtils;

/**
 * A helper for a activities with chromeless UI. Automatically toggles the visibility of system UI
 * elements based on internal timeouts and triggers.
 */
public class SystemUiAutoHider {

    /**
     * Only sees events the host passes to handleTouchEvent, so taps toggle nothing unless the host
     * forwards its touches.
     */
    private final GestureDetector gestureDetector;
    private final View view;

    private boolean visible;
    /**
     * Flags from the previous system UI change, kept only on the pre-Jelly Bean path to detect
     * when the low-profile bit is cleared.
     */
    private int lastSystemUiFlags;

    /**
     * Runnable called after a certain amount of time to hide the UI.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setSystemUiVisible(false);
        }
    };


    @SuppressLint("NewApi")
    public SystemUiAutoHider(View view) {
        this.view = view;

        gestureDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        toggleVisible();
                        return true;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Needed for above onSingleTapUp to happen.
                        return true;
                    }
                });

        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                        // From Jelly Bean on, only the fullscreen bit sets the flag; no broadcast
                        // is sent and no hide is scheduled here.
                        visible = isNotFullscreen(i);
                    } else if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)
                            && !DeviceUtils.isAmazonDevice()) {
                        // Example: the last flags had LOW_PROFILE and the new ones lack it, so the
                        // XOR has the bit and the new value does not; the system showed the bars,
                        // and they are shown again through setSystemUiVisible. Adding the bit
                        // changes nothing.
                        if (((lastSystemUiFlags ^ i) & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0 &&
                                0 == (i & View.SYSTEM_UI_FLAG_LOW_PROFILE)) {
                            setSystemUiVisible(true);
                        }
                        lastSystemUiFlags = i;
                    }
                }
            });
        }

        // Showing first and then scheduling gives the bars 2000 ms on screen after construction.
        setSystemUiVisible(true);
        scheduleHide();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isNotFullscreen(int flags) {
        return (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    private void broadcastVisibility(boolean visible) {
        Intent intent = new Intent("notifySystemBarsVisibilityChanged");
        intent.putExtra("systemBarsVisibility", visible);
        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
    }

    /**
     * Show or hide the system UI elements.
     */
    @SuppressLint("NewApi")
    private void setSystemUiVisible(boolean visible) {
        // Cancel any pending hide.
        view.removeCallbacks(hideRunnable);

        DisplayUtils.setSystemUiHidden(view.getRootView(), !visible);

        // toggleVisible reads this flag to pick the next state.
        this.visible = visible;
        broadcastVisibility(visible);
    }

    /**
     * Toggle the visibility of the system UI elements.
     */
    private void toggleVisible() {
        setSystemUiVisible(!visible);
    }

    /** Schedule the UI to be hidden after a certain amount of time. */
    public void scheduleHide() {
        view.removeCallbacks(hideRunnable);

        // Because the earlier post is removed first, each call restarts the full 2000 ms
        // countdown.
        view.postDelayed(hideRunnable, 2000 /* delay_millis */);
    }

    public void handleTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
    }

    public void registerVisibilityReceiver(BroadcastReceiver receiver) {
        // The action must match the one broadcastVisibility sends; the boolean arrives under the
        // "systemBarsVisibility" extra.
        IntentFilter filter = new IntentFilter("notifySystemBarsVisibilityChanged");
        LocalBroadcastManager.getInstance(view.getContext()).
                registerReceiver(receiver, filter);
    }

    public void unregisterVisibilityReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(view.getContext()).
                unregisterReceiver(receiver);
    }
}
