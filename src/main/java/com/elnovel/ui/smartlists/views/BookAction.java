/*
 * Lists the actions on a book, each tied to an int id; BookListAdapter compares the actionType
 * extra of change broadcasts with the ARCHIVE and RETURNBOOK ids to decide which books leave a
 * list.
 */
package com.elnovel.ui.smartlists.views;

import app.resources.ViewIds;

/**
 * What can be done to a book. id is the menu item id of the action in the book's popup menu, as
 * BookItemView broadcasts the clicked item's id; ADD_TO_IN_PROGRESS has no menu item.
 */
public enum BookAction {
    DETAIL(ViewIds.book_detail),
    MARK_DOWNLOADED(ViewIds.download),
    REMOVE(ViewIds.remove_from_device),
    ARCHIVE(ViewIds.archive),
    RETURNBOOK(ViewIds.return_book),
    ADD_TO_CART(ViewIds.add_to_cart),
    REMOVE_FROM_CART(ViewIds.remove_from_cart),
    ADD_TO_WISHLIST(ViewIds.add_to_wishlist),
    REMOVE_FROM_WISHLIST(ViewIds.remove_from_wishlist),
    MARK_READ(ViewIds.mark_as_read),
    MARK_UNREAD(ViewIds.mark_as_unread),
    ADD_TO_IN_PROGRESS(1);

    public final int id;

    BookAction(int id) {
        this.id = id;
    }
}
