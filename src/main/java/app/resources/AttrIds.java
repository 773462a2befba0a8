/*
 * Holds a theme attribute id, which is resolved against a theme rather than read as a value.
 */
package app.resources;

/**
 * Theme attribute resource ids, taken from the R that aapt generates.
 */
public final class AttrIds {
    public static final int selectableItemBackground = com.elnovel.R.attr.selectableItemBackground;
}
