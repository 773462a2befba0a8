/*
 * Re-exports two layout resource ids as constants in this package, so code here can name them
 * directly.
 */
package app;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class LayoutIds {
    public static final int fragment_my_books_groups_list = com.elnovel.R.layout.fragment_my_books_groups_list;
    public static final int list_item_my_books_group_header = com.elnovel.R.layout.list_item_my_books_group_header;
}
