/*
 * Copies nineteen generated layout ids into constants under their R names, so code in app.core can
 * inflate them without importing the generated R class. They cover activities, fragments, a
 * dialog, list and grid items and refine views. Each constant is only the int id the build
 * assigned, and a layout renamed or removed in the resources makes this class fail to compile, so
 * the list has to follow the layout files.
 */
package app.core;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class LayoutResources {
    /**
     * Like every field here this is a plain int with no resource-type annotation, so passing it
     * where another kind of resource id is expected still compiles.
     */
    public static final int activity_archived_books = com.elnovel.R.layout.activity_archived_books;
    public static final int activity_creators_lists = com.elnovel.R.layout.activity_creators_lists;
    public static final int activity_publishers = com.elnovel.R.layout.activity_publishers;
    public static final int activity_search = com.elnovel.R.layout.activity_search;
    public static final int activity_series = com.elnovel.R.layout.activity_series;
    public static final int dialog_browse_pages = com.elnovel.R.layout.dialog_browse_pages;
    public static final int fragment_feedback = com.elnovel.R.layout.fragment_feedback;
    public static final int fragment_my_books_grid = com.elnovel.R.layout.fragment_my_books_grid;
    public static final int fragment_mylists_showsinglelist_gridview = com.elnovel.R.layout.fragment_mylists_showsinglelist_gridview;
    public static final int fragment_rtl_instruction = com.elnovel.R.layout.fragment_rtl_instruction;
    public static final int fragment_search = com.elnovel.R.layout.fragment_search;
    public static final int fragment_search_refine = com.elnovel.R.layout.fragment_search_refine;
    public static final int fragment_series_list = com.elnovel.R.layout.fragment_series_list;
    public static final int grid_item_page_browser = com.elnovel.R.layout.grid_item_page_browser;
    public static final int list_item_archived_book = com.elnovel.R.layout.list_item_archived_book;
    public static final int list_item_series_summary = com.elnovel.R.layout.list_item_series_summary;
    public static final int reader_overlay = com.elnovel.R.layout.reader_overlay;
    public static final int view_refine_category = com.elnovel.R.layout.view_refine_category;
    public static final int view_refine_radio_button = com.elnovel.R.layout.view_refine_radio_button;
}
