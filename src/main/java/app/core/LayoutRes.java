/*
 * Re-exports the four list_item_catalog layout ids under their R names, so code in app.core refers
 * to them without importing the generated R class.
 */
package app.core;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class LayoutRes {
    public static final int list_item_catalog = com.elnovel.R.layout.list_item_catalog;
    public static final int list_item_catalog_book = com.elnovel.R.layout.list_item_catalog_book;
    public static final int list_item_catalog_header = com.elnovel.R.layout.list_item_catalog_header;
    public static final int list_item_catalog_overview = com.elnovel.R.layout.list_item_catalog_overview;
}
