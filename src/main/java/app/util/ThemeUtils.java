/*
 * Looks up the drawable that the context's theme sets for an attribute by reading a one-entry
 * styled-attribute array; getThemeDrawable only forwards to resolveDrawable.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Reads values of the context's theme.
 */
public class ThemeUtils {

    /** The drawable that the theme sets for the attribute, or null if it sets none. */
    @Nullable
    public static Drawable resolveDrawable(@NonNull Context context, @AttrRes int attr) {
        // The array holds just the requested attribute, so index 0 below is its value.
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        try {
            return values.getDrawable(0);
        } finally {
            // Recycling in finally returns the array to the framework even when getDrawable
            // throws.
            values.recycle();
        }
    }

    /** Same as {@link #resolveDrawable}. */
    @Nullable
    public static Drawable getThemeDrawable(@NonNull Context context, @AttrRes int attr) {
        return resolveDrawable(context, attr);
    }
}
