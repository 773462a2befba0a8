/*
 * Re-exports the drawable ids of the navigation icons, from creators through wish list, and of a
 * checkable list selector, as constants of this package so callers need not refer to the generated
 * R class.
 */
package app.core;

/**
 * Drawable resource ids, taken from the R that aapt generates.
 */
public final class DrawableIds {
    public static final int ic_navigation_creators = com.elnovel.R.drawable.ic_navigation_creators;
    public static final int ic_navigation_featured = com.elnovel.R.drawable.ic_navigation_featured;
    public static final int ic_navigation_genres = com.elnovel.R.drawable.ic_navigation_genres;
    public static final int ic_navigation_my_books = com.elnovel.R.drawable.ic_navigation_my_books;
    public static final int ic_navigation_publishers = com.elnovel.R.drawable.ic_navigation_publishers;
    public static final int ic_navigation_series = com.elnovel.R.drawable.ic_navigation_series;
    public static final int ic_navigation_smart_lists = com.elnovel.R.drawable.ic_navigation_smart_lists;
    public static final int ic_navigation_story_arcs = com.elnovel.R.drawable.ic_navigation_story_arcs;
    public static final int ic_navigation_unarchive = com.elnovel.R.drawable.ic_navigation_unarchive;
    public static final int ic_navigation_unlimited = com.elnovel.R.drawable.ic_navigation_unlimited;
    public static final int ic_navigation_wish_list = com.elnovel.R.drawable.ic_navigation_wish_list;
    /**
     * DrawableResources re-exports this same R field too, so both constants always hold the same
     * id.
     */
    public static final int list_selector_storecells_checkable = com.elnovel.R.drawable.list_selector_storecells_checkable;
}
