/*
 * Re-exports the catalog margin, refine scroll spacing and series filter height dimension ids;
 * DimenRes re-exports the same margin from the same R field.
 */
package app.core;

/**
 * Dimension resource ids, taken from the R that aapt generates.
 */
public final class DimenResources {
    public static final int catalog_list_item_side_margin = com.elnovel.R.dimen.catalog_list_item_side_margin;
    public static final int refine_first_item_scroll_spacing = com.elnovel.R.dimen.refine_first_item_scroll_spacing;
    public static final int series_cu_filter_view_height = com.elnovel.R.dimen.series_cu_filter_view_height;
}
