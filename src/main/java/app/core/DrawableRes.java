/*
 * Re-exports the creator placeholder drawable id for this package.
 */
package app.core;

/**
 * Drawable resource ids, taken from the R that aapt generates.
 */
public final class DrawableRes {
    public static final int ic_creator_placeholder = com.elnovel.R.drawable.ic_creator_placeholder;
}
