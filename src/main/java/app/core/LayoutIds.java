/*
 * Copies eight generated layout ids into constants under their R names, so code in app.core can
 * name these layouts without importing the generated R class. Each value is whatever the build
 * assigned, and renaming or removing one of these layouts in the resources stops this class
 * compiling instead of failing at run time.
 */
package app.core;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class LayoutIds {
    public static final int activity_story_arcs = com.elnovel.R.layout.activity_story_arcs;
    public static final int fragment_my_books_display = com.elnovel.R.layout.fragment_my_books_display;
    public static final int fragment_mylists_showlists = com.elnovel.R.layout.fragment_mylists_showlists;
    public static final int fragment_unlimited = com.elnovel.R.layout.fragment_unlimited;
    public static final int list_item_navigation = com.elnovel.R.layout.list_item_navigation;
    public static final int list_item_navigation_aux = com.elnovel.R.layout.list_item_navigation_aux;
    public static final int list_item_navigation_subheader = com.elnovel.R.layout.list_item_navigation_subheader;
    public static final int list_item_storyline_summary = com.elnovel.R.layout.list_item_storyline_summary;
}
