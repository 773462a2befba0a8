/*
 * Lists the navigation entries, each with a drawable id, a title string id and a row type.
 * NavigationAdapter uses the type to choose a row layout. It reads the title for every row, but
 * reads the icon only for ITEM rows. Entries are declared in groups: headers, section items, then
 * auxiliary entries.
 */
package com.elnovel.ui.navigation;

import app.core.DrawableIds;
import app.resources.StringResources2;

/**
 * Sections shown in the navigation list, each with an icon, a title and an item type.
 */
public enum NavigationItem {
    /**
     * An icon of -1 marks an entry without an icon. Header rows never draw one, because their
     * binder sets only text.
     */
    DISCOVER(-1, StringResources2.navigation_subheader_discover, ItemType.HEADER),
    LIBRARY(-1, StringResources2.navigation_subheader_library, ItemType.HEADER),
    BROWSE(-1, StringResources2.navigation_subheader_browse, ItemType.HEADER),

    FEATURED(DrawableIds.ic_navigation_featured, StringResources2.navigation_section_featured, ItemType.ITEM),
    UNLIMITED(DrawableIds.ic_navigation_unlimited, StringResources2.navigation_section_unlimited, ItemType.ITEM),
    PUBLISHERS(DrawableIds.ic_navigation_publishers, StringResources2.navigation_section_publishers, ItemType.ITEM),
    SERIES(DrawableIds.ic_navigation_series, StringResources2.navigation_section_series, ItemType.ITEM),
    GENRES(DrawableIds.ic_navigation_genres, StringResources2.navigation_section_genres, ItemType.ITEM),
    STORY_ARCS(DrawableIds.ic_navigation_story_arcs, StringResources2.navigation_section_story_arcs, ItemType.ITEM),
    CREATORS(DrawableIds.ic_navigation_creators, StringResources2.navigation_section_creators, ItemType.ITEM),

    WISH_LIST(DrawableIds.ic_navigation_wish_list, StringResources2.navigation_section_wish_list, ItemType.ITEM),
    SMART_LISTS(DrawableIds.ic_navigation_smart_lists, StringResources2.smart_lists, ItemType.ITEM),
    MY_BOOKS(DrawableIds.ic_navigation_my_books, StringResources2.activity_my_comics, ItemType.ITEM),
    /**
     * Shares its icon with MY_BOOKS and differs only in its title.
     */
    COLLECTIONS(DrawableIds.ic_navigation_my_books, StringResources2.activity_collections, ItemType.ITEM),
    ARCHIVED_BOOKS(DrawableIds.ic_navigation_unarchive, StringResources2.activity_archived_books, ItemType.ITEM),

    /**
     * Auxiliary icons are not read by the adapter, which sets only the title and spacer for these
     * rows.
     */
    MY_ACCOUNT(-1, StringResources2.navigation_section_my_account, ItemType.AUXILIARY),
    SETTINGS(-1, StringResources2.navigation_section_settings, ItemType.AUXILIARY),
    FEEDBACK(-1, StringResources2.navigation_section_feedback, ItemType.AUXILIARY),
    ABOUT(-1, StringResources2.navigation_section_about, ItemType.AUXILIARY),
    /**
     * Has no icon, title or type. Because its type is null, the adapter cannot compute a view type
     * for it if it appears in a list.
     */
    UNKNOWN(-1, -1, null),
    ;

    enum ItemType {
        HEADER,
        ITEM,
        AUXILIARY
    }

    public final int icon;
    public final int titleRes;
    /**
     * Picks the header, item or auxiliary layout. It is null only for UNKNOWN.
     */
    public final ItemType type;

    NavigationItem(int icon, int titleRes, ItemType type) {
        this.icon = icon;
        this.titleRes = titleRes;
        this.type = type;
    }
}
