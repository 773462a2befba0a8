/*
 * Re-exports the refine radio-button tint, refine view background and selection colour ids as
 * constants of this package.
 */
package app.core;

/**
 * Colour resource ids, taken from the R that aapt generates.
 */
public final class ColorResources {
    public static final int refine_radio_button_tint_default = com.elnovel.R.color.refine_radio_button_tint_default;
    public static final int refine_view_background = com.elnovel.R.color.refine_view_background;
    public static final int selection_color = com.elnovel.R.color.selection_color;
}
