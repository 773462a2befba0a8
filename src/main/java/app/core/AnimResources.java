/*
 * Re-exports the slide-in, slide-out and vertical show and hide animation ids as constants of this
 * package, so callers use them without referring to the generated R class.
 */
package app.core;

/**
 * Animation resource ids, taken from the R that aapt generates.
 */
public final class AnimResources {
    public static final int slide_in_left = com.elnovel.R.anim.slide_in_left;
    public static final int slide_in_right = com.elnovel.R.anim.slide_in_right;
    public static final int slide_out_left = com.elnovel.R.anim.slide_out_left;
    public static final int slide_out_right = com.elnovel.R.anim.slide_out_right;
    public static final int vertical_hide_anim = com.elnovel.R.anim.vertical_hide_anim;
    public static final int vertical_show_animation = com.elnovel.R.anim.vertical_show_animation;
}
