/*
 * Selection action mode for the recently purchased grid: it builds a RECENTLY_PURCHASED BookList
 * from the given location with fixed arguments and passes it to the parent with no swipe layout
 * and the label MyBooks_gridview.
 */
package com.elnovel.ui.mybooks.grid.multiselect;

import android.support.annotation.NonNull;
import android.widget.AbsListView;

import app.network2.ConnectivityMonitor;

import com.elnovel.ui.smartlists.fragments.BookItemsActionModeCallback;
import com.elnovel.ui.smartlists.models.BookList;

public class RecentlyPurchasedGrid extends BookItemsActionModeCallback {

  public RecentlyPurchasedGrid(AbsListView listView,
      BookItemsActionModeCallback.ModeFinishListener finishListener, String location,
      @NonNull ConnectivityMonitor connectivityMonitor) {
    super(listView, null, finishListener, new BookList(
        BookList.BookListType.RECENTLY_PURCHASED, location, -1, -1, 0
    ), "MyBooks_gridview", connectivityMonitor);
  }
}
