package app.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.lang.reflect.Method;

public class ViewUtil {

    /**
     * Determines if the {@link AdapterView} can be scrolled further to the
     * top.
     *
     * @param adapterView {@link AdapterView} instance to check
     * @return true if the {@link AdapterView} can scroll up, false otherwise.
     */
    public static boolean canScrollUp(AbsListView adapterView) {
        boolean canScrollUp = false;

        // A null or empty list always reports false.
        if (adapterView != null && adapterView.getChildCount() > 0) {
            if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                // A direction of -1 asks whether the view can scroll toward the top.
                canScrollUp = ViewCompat.canScrollVertically(adapterView, -1);
            } else {
                // The list counts as scrolled when the first item is not at the top or is partly
                // shifted off it.
                canScrollUp = adapterView.getFirstVisiblePosition() != 0
                        || adapterView.getChildAt(0).getTop() != 0;
            }
        }

        return canScrollUp;
    }

    /**
     * Returns View.isHardwareAccelerated(), looked up via reflection.
     *
     * Returns false if the method cannot be called.
     */
    public static boolean isHardwareAccelerated(View view) {
        try {
            // Looked up by name so a missing method lands in the catch. A null view also ends
            // there and yields false.
            Method method = View.class.getMethod("isHardwareAccelerated");
            return (Boolean)method.invoke(view);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Set the overscroll color of an {@link android.widget.AdapterView} by tinting the
     * platform's overscroll drawables.
     */
    public static void setOverscrollColor(AdapterView adapterView, int color) {
        // On these platform versions the method returns without changing anything.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // Nothing is done on Lollipop and later.
            return;
        }
        try {
            Resources resources = adapterView.getResources();

            String[] edgeGlowDrawables = {
                    "overscroll_edge", "overscroll_glow"
            };

            for (String drawable : edgeGlowDrawables) {
                // getIdentifier returns 0 when the platform has no drawable of that name, and such
                // names are skipped.
                int resId = resources.getIdentifier(drawable, "drawable", "android");
                if (resId > 0) {
                    Drawable edgeGlowDrawable = resources.getDrawable(resId);

                    if (edgeGlowDrawable != null) {
                        // SRC_ATOP keeps the drawable's alpha shape and replaces its colour with
                        // the given one.
                        edgeGlowDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        } catch (Exception e) {
            // Failures only affect the glow colour, so they are logged and ignored.
            AppLog.debugWithThrowable("ViewUtil", e.getMessage(), e);
        }
    }

    /**
     * Sets the background of the given view to the given drawable.
     * @param view The View to set the background of.
     * @param background Drawable to set as the background for the given view.
     *
     * Note:
     * Methods for setting different backgrounds were deprecated and replaced between certain API
     * levels. This method handles calling the appropriate method to set the background.
     */
    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable background) {
        // The SuppressLint is acceptable because the newer call only runs at JELLY_BEAN or later.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Cleans up a view hierarchy: clears the drawable callbacks of the background
     * of every view and removes all child views from every view group.
     * Should not be used on views that are still in use.
     * @param root Base of view tree to remove views.
     */
    public static void releaseView(View root) {
        if (root == null)
            return;
        Drawable bg = root.getBackground();
        if (bg != null)
            bg.setCallback(null);
        if (root instanceof ViewGroup) {
            // Children are released depth-first before removeAllViews. Removing views inside the
            // loop would shift the indices.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                releaseView(((ViewGroup)root).getChildAt(i));
            ((ViewGroup)root).removeAllViews();
        }
    }
}
