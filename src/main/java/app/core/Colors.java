/*
 * Re-exports one colour id, eightyPercentBlack, for this package.
 */
package app.core;

/**
 * Colour resource ids, taken from the R that aapt generates.
 */
public final class Colors {
    public static final int eightyPercentBlack = com.elnovel.R.color.eightyPercentBlack;
}
