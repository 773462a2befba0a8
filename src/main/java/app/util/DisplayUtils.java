/*
 * Reads screen dimensions and configuration from Android's Resources, WindowManager and
 * Configuration, and changes an activity's orientation lock or a view's system UI flags.
 * getScreenSize uses the display metrics, which can leave out system bars. getRealScreenSize
 * measures the full display and is used by isScreenAtLeast and getDisplay; getDisplay also calls
 * getScreenSizeCategory. All methods are static and keep no state.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen and system UI helpers.
 */
public class DisplayUtils {

    /** A screen size in pixels. */
    public static class ScreenSize {
        /**
         * Width and height are in pixels, not density-independent units, and follow the current
         * orientation, so they swap on rotation.
         */
        private final int width;
        private final int height;

        public ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The screen size classes of {@link Configuration#screenLayout}, smallest first. */
    public enum ScreenSizeCategory {
        /**
         * The order must stay as it is: getScreenSizeCategory picks a constant by its ordinal,
         * which matches Configuration's SCREENLAYOUT_SIZE values 0 to 4.
         */
        UNDEFINED, SMALL, NORMAL, LARGE, XLARGE
    }

    /** The size of the app's display area, in the current orientation. */
    @NonNull
    public static ScreenSize getScreenSize(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    /** The size of the whole screen, system bars included, in the current orientation. */
    @NonNull
    public static ScreenSize getRealScreenSize(@NonNull Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize fills the Point with the display's full size, system bars included.
        windowManager.getDefaultDisplay().getRealSize(size);
        return new ScreenSize(size.x, size.y);
    }

    /**
     * Whether the whole screen holds at least {@code longSide} by {@code shortSide} pixels, in
     * either orientation.
     */
    public static boolean isScreenAtLeast(@NonNull Context context, int longSide, int shortSide) {
        ScreenSize size = getRealScreenSize(context);
        // Comparing the longer side with longSide and the shorter with shortSide gives the same
        // answer in both orientations: 1920x1080 and 1080x1920 both pass for (1920, 1080), while
        // 1280x800 fails.
        return Math.max(size.getWidth(), size.getHeight()) >= longSide
                && Math.min(size.getWidth(), size.getHeight()) >= shortSide;
    }

    @NonNull
    public static ScreenSizeCategory getScreenSizeCategory(@NonNull Context context) {
        // Only the size bits of screenLayout are kept; other bits, such as the long and
        // layout-direction flags, are masked off.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        ScreenSizeCategory[] categories = ScreenSizeCategory.values();
        // For example, SCREENLAYOUT_SIZE_LARGE, which is 3, gives categories[3], LARGE; a value of
        // 5 or more, past the end of the enum, is reported as XLARGE instead of throwing.
        return size < categories.length ? categories[size] : ScreenSizeCategory.XLARGE;
    }

    /** One of {@link Configuration#ORIENTATION_PORTRAIT} and its siblings. */
    public static int getOrientation(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** Describes the screen for feedback reports, e.g. "1080x1920 px, 420 dpi, NORMAL". */
    @NonNull
    public static String getDisplay(@NonNull Context context) {
        ScreenSize size = getRealScreenSize(context);
        // This is the real size, bars included, so it can differ from getScreenSize on the same
        // device.
        return size.getWidth() + "x" + size.getHeight() + " px, "
                + context.getResources().getDisplayMetrics().densityDpi + " dpi, "
                + getScreenSizeCategory(context);
    }

    /** Keeps the activity in its current orientation, or lets it rotate again. */
    public static void setOrientationLocked(@NonNull Activity activity, boolean locked) {
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation is current; UNSPECIFIED hands the
        // choice back to the system.
        activity.setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Hides the status bar and dims the navigation bar, or shows both again. */
    public static void setSystemUiHidden(@NonNull View view, boolean hidden) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so showing clears every system UI flag set on the view, not
        // just these two.
        view.setSystemUiVisibility(hidden
                ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
