/*
 * Re-exports the refine text backgrounds, normal and selected, the no-connection icon, a loading
 * square and the checkable list selector that DrawableIds also re-exports.
 */
package app.core;

/**
 * Drawable resource ids, taken from the R that aapt generates.
 */
public final class DrawableResources {
    public static final int bg_refine_text = com.elnovel.R.drawable.bg_refine_text;
    public static final int bg_refine_text_selected = com.elnovel.R.drawable.bg_refine_text_selected;
    public static final int ic_no_connection_light = com.elnovel.R.drawable.ic_no_connection_light;
    public static final int list_selector_storecells_checkable = com.elnovel.R.drawable.list_selector_storecells_checkable;
    public static final int loading_square_dark = com.elnovel.R.drawable.loading_square_dark;
}
