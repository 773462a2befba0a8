/*
 * Re-exports the colorControlHighlight and selectableItemBackground theme attribute ids for use
 * from this package.
 */
package app.core;

/**
 * Theme attribute resource ids, taken from the R that aapt generates.
 */
public final class AttrResources {
    public static final int colorControlHighlight = com.elnovel.R.attr.colorControlHighlight;
    public static final int selectableItemBackground = com.elnovel.R.attr.selectableItemBackground;
}
