/*
 * Copies eleven generated layout ids into constants under their R names, so code in app.core need
 * not import the generated R class. They cover an activity container, several fragments, library
 * book and series items in grid and list form, and My Books headers and groups. Removing one of
 * these layouts from the resources makes this class fail to compile.
 */
package app.core;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class Layouts {
    public static final int activity_container = com.elnovel.R.layout.activity_container;
    public static final int fragment_lap_login = com.elnovel.R.layout.fragment_lap_login;
    public static final int fragment_my_books_issues_list = com.elnovel.R.layout.fragment_my_books_issues_list;
    public static final int grid_item_library_book = com.elnovel.R.layout.grid_item_library_book;
    public static final int grid_item_library_series = com.elnovel.R.layout.grid_item_library_series;
    public static final int list_item_library_book = com.elnovel.R.layout.list_item_library_book;
    public static final int list_item_library_series = com.elnovel.R.layout.list_item_library_series;
    public static final int list_item_my_books_group = com.elnovel.R.layout.list_item_my_books_group;
    public static final int list_item_section_grid_row = com.elnovel.R.layout.list_item_section_grid_row;
    public static final int list_item_section_header = com.elnovel.R.layout.list_item_section_header;
    public static final int view_my_books_header = com.elnovel.R.layout.view_my_books_header;
}
