/*
 * Drives the window's system bar flags from a single navigation-visible flag.
 * setNavigationVisibility stores the flag and reapplies the flags. refreshImmersiveMode can be
 * called again whenever something resets the bars.
 */
package com.elnovel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A full-screen layout whose system bars follow its navigation: shown while the navigation is
 * visible, hidden (immersive, a swipe brings them back for a while) while it is not.
 */
public class ImmersiveRelativeLayout extends RelativeLayout {

    /** Told when the content under the layout changes. */
    public interface Listener {
        void onContentChanged();
    }

    /**
     * Always applied, so content lays out behind the bars with stable insets whether the bars show
     * or not.
     */
    private static final int LAYOUT_FLAGS = SYSTEM_UI_FLAG_LAYOUT_STABLE
            | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private static final int HIDDEN_FLAGS = SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Starts true, so the bars are shown until the layout is told otherwise.
     */
    private boolean navigationVisible = true;

    public ImmersiveRelativeLayout(Context context) {
        super(context);
    }

    public ImmersiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationVisibility(boolean visible) {
        navigationVisible = visible;
        refreshImmersiveMode();
    }

    /** Applies the system bar flags for the current navigation visibility again. */
    public void refreshImmersiveMode() {
        // When visible, only the layout flags are set. When hidden, the hide flags are added on
        // top, so the layout flags are always present.
        setSystemUiVisibility(navigationVisible ? LAYOUT_FLAGS : LAYOUT_FLAGS | HIDDEN_FLAGS);
    }

    /** New content can reset the system bars, so the flags are applied again. */
    protected void handleContentChanged() {
        refreshImmersiveMode();
    }
}
