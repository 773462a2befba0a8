/*
 * Re-exports the grid book item width dimension id for this package.
 */
package app.core;

/**
 * Dimension resource ids, taken from the R that aapt generates.
 */
public final class Dimens {
    public static final int mylists_gridview_bookitem_width = com.elnovel.R.dimen.mylists_gridview_bookitem_width;
}
