/*
 * Runs the book selection action mode over the my books grid, with the selection held by the
 * SeriesListAdapter instead of the list's checked positions. The constructor turns on adapter
 * selection, routes item clicks here and seeds selectedIds from the adapter. Each click or select
 * toggle rereads the adapter's selection, rewrites the title and calls refreshMenuItems. Other
 * menu actions go to the parent; on destroy the adapter gets the BookItemView click listeners back
 * and selection is switched off before the parent tears down.
 */
package com.elnovel.ui.mybooks.grid.multiselect;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.resources.StringResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import com.google.common.collect.Sets;

import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.mybooks.grid.SeriesListAdapter;
import com.elnovel.ui.smartlists.fragments.BookItemsActionModeCallback;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.smartlists.views.BookItemView;
import com.elnovel.ui.widget.CXSwipeRefreshLayout;

/**
 * ActionMode callback for selecting books in the my books grid.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SelectableBookGrid extends BookItemsActionModeCallback {

  /**
   * Only DEVICE adds the storage size text to the title.
   */
  private ContentType section;

  public SelectableBookGrid(AbsListView listView, CXSwipeRefreshLayout swipeLayout,
      ModeFinishListener finishListener, BookList bookList, String location, String listTitle,
      ContentType section, @NonNull ConnectivityMonitor connectivityMonitor) {
    super(listView, swipeLayout, finishListener, bookList, location, connectivityMonitor);
    this.section = section;
    this.listTitle = listTitle;

    selectionRestored = true;
    // selectedIds starts from whatever the adapter already has selected.
    refreshSelectedItems();
    getGridAdapter().setSelectionEnabled(true);
    getGridAdapter().setItemClickListener(this);
    // Long clicks stay off while the mode is active; onDestroyActionMode restores them.
    getGridAdapter().setItemLongClickListener(null);
  }

  /**
   * Requires the list's adapter to be a SeriesListAdapter; any other adapter makes this cast
   * throw.
   */
  private SeriesListAdapter getGridAdapter() {
    return (SeriesListAdapter) listView.getAdapter();
  }

  private void refreshSelectedItems() {
    // A copy, reflecting the adapter only as of this call.
    selectedIds = Sets.newHashSet(getGridAdapter().getSelectedItems());
  }

  @Override
  public void updateSelectionTitle() {
    if (actionMode != null) {
      // Count is the number of selected ids.
      int count = selectedIds.size();
      String totalOccupancy = null;
      String storageOccupancy = null;
      // If in My Device, get the total occupancy of the selected items
      if (section == ContentType.DEVICE) {
        totalOccupancy = AppServices.getBookStorage(context).calculateSizeLabel(selectedIds);

        // An empty size label leaves storageOccupancy null, so the n_selected count is shown
        // instead.
        if (!TextUtils.isEmpty(totalOccupancy)) {
          storageOccupancy = context.getString(
              StringResources2.storage_occupancy,
              count,
              totalOccupancy
          );
        }
      }
      // With no listTitle the text becomes the title and the subtitle is cleared; otherwise it
      // goes to the subtitle.
      if (TextUtils.isEmpty(listTitle)) {
        if (!TextUtils.isEmpty(storageOccupancy)) {
          actionMode.setTitle(storageOccupancy);
        } else {
          actionMode.setTitle(
              listView.getResources().getQuantityString(
                  StringResources.n_selected,
                  count,
                  count
              )
          );
        }
        actionMode.setSubtitle(null);
      } else {
        if (!TextUtils.isEmpty(storageOccupancy)) {
          actionMode.setSubtitle(storageOccupancy);
        } else {
          actionMode.setSubtitle(
              listView.getResources().getQuantityString(
                  StringResources.n_selected,
                  count,
                  count
              )
          );
        }
      }
      // Compares selected ids with list rows: with 5 rows and 5 ids selected the toggle offers
      // select none.
      int total = listView.getCount();
      selectItem.setTitle(count == total
          ? StringResources2.option_select_none
          : StringResources2.option_select_all);
    }
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    if (item.getItemId() == ViewIds.select) {
      Resources r = listView.getResources();
      // If the toggle currently reads select all, the adapter selects everything; otherwise its
      // selection is cleared.
      boolean select = item.getTitle().equals(r.getString(StringResources2.option_select_all));
      if (select) {
        getGridAdapter().selectAll();
      } else {
        getGridAdapter().clearSelection();
      }
      refreshSelectedItems();
      selectItem.setTitle(select
          ? StringResources2.option_select_none
          : StringResources2.option_select_all);
      updateSelectionTitle();
      refreshMenuItems();
      return true;
    } else {
      return super.onActionItemClicked(mode, item);
    }
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Default BookItemView listeners are restored and adapter selection disabled before the parent
    // tears down the mode.
    getGridAdapter().setItemClickListener(BookItemView.getOnItemClickListener());
    getGridAdapter().setItemLongClickListener(BookItemView.getOnItemLongClickListener());
    getGridAdapter().setSelectionEnabled(false);
    super.onDestroyActionMode(mode);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int id, long position) {
    // The view state is flipped, then selectedIds is reread from the adapter, not from the list's
    // checked positions.
    view.setSelected(!view.isSelected());
    refreshSelectedItems();
    updateSelectionTitle();
    refreshMenuItems();
  }
}
