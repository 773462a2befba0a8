/*
 * Re-exports the comics-unlimited overlay fragment layout id for this package.
 */
package app.comics;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class LayoutResources {
    public static final int fragment_comics_unlimited_overlay = com.elnovel.R.layout.fragment_comics_unlimited_overlay;
}
