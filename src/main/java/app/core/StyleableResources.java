/*
 * Re-exports the BookItemView styleable array and the index of its showReadButton attribute within
 * that array.
 */
package app.core;

/**
 * Styleable resource ids, taken from the R that aapt generates.
 */
public final class StyleableResources {
    public static final int[] BookItemView = com.elnovel.R.styleable.BookItemView;
    public static final int BookItemView_showReadButton = com.elnovel.R.styleable.BookItemView_showReadButton;
}
