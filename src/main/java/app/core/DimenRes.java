/*
 * Re-exports the catalog list item side margin dimension id here.
 */
package app.core;

/**
 * Dimension resource ids, taken from the R that aapt generates.
 */
public final class DimenRes {
    public static final int catalog_list_item_side_margin = com.elnovel.R.dimen.catalog_list_item_side_margin;
}
