/*
 * Backs a grid with one cell per series, each showing the series label, its book count and a menu
 * button. Tapping the button builds a popup, works out in the background which actions apply to
 * that series, and shows the popup once that work finishes. The chosen item is mapped to a
 * SeriesAction and sent as a local broadcast with the series attached. setReadOnly disables every
 * menu button and redraws the cells.
 */
package com.elnovel.ui.mybooks.grid;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.async.BackgroundTask;
import app.network2.ConnectivityMonitor;
import app.resources.IdResources;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.subscription.SubscriptionManager;

import com.elnovel.R;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.grid.multiselect.BookItemsActionModeCallback.LoadSelectionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * My Books as a grid of series: one cell per series, with its title, its number of books and a
 * menu of the series' actions, whose choice is broadcast as ACTION_SERIES_OPTION_SELECTED.
 */
public class SeriesGridAdapter extends BaseAdapter {

  /**
   * Replaced as a whole by setSeriesList; getCount and getItem read it directly, so it must not be
   * null.
   */
  private List<SortableList<String, String>> seriesList;
  private boolean readOnly;

  public SeriesGridAdapter(List<SortableList<String, String>> seriesList,
      LibraryManager libraryStore, SubscriptionManager inventoryCache,
      ConnectivityMonitor connectivityMonitor) {
    this.seriesList = seriesList;
  }

  public void setSeriesList(List<SortableList<String, String>> seriesList) {
    this.seriesList = seriesList;
    notifyDataSetChanged();
  }

  /** While read-only (multi-select), the cells' menus are off. */
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return seriesList.size();
  }

  @Override public SortableList<String, String> getItem(int position) {
    return seriesList.get(position);
  }

  @Override public long getItemId(int position) {
    // The position serves as the id, so ids change whenever a new list is set.
    return position;
  }

  @Override public View getView(int position, View view, ViewGroup parent) {
    // Recycled cells are reused as they are, and every field below is reset so a reused cell shows
    // only this series.
    if (view == null) {
      view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.grid_item_my_books_series, parent, false);
    }
    // In the subtitle, series.size() is passed twice: once to pick the plural form and once as the
    // number shown, so 1 picks the singular wording and 5 the plural.
    SortableList<String, String> series = getItem(position);
    ((TextView) view.findViewById(ViewIds.title)).setText(series.getLabel());
    ((TextView) view.findViewById(ViewIds.subtitle)).setText(parent.getResources()
        .getQuantityString(StringResources.n_books, series.size(), series.size()));
    View menu = view.findViewById(ViewIds.menu);
    // A disabled button does not fire its click listener in read-only mode. The listener is still
    // replaced on every bind so it points at this cell's series.
    menu.setEnabled(!readOnly);
    menu.setOnClickListener(v -> showMenu(v, series));
    return view;
  }

  private void showMenu(View anchor, SortableList<String, String> series) {
    PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
    popup.inflate(IdResources.my_books_series);
    // Drops the select entry from the shared menu resource, since this popup acts on the series
    // directly.
    popup.getMenu().removeItem(ViewIds.select);
    popup.setOnMenuItemClickListener(item -> sendAction(anchor, series, item));
    // The series' actions are the ones the select mode offers for it.
    new BackgroundTask<Void, Void, LoadSelectionState>() {
      @Override protected LoadSelectionState doInBackground(Void... params) {
        // The series is passed as a one-item selection with empty sets, so the state reflects this
        // series alone.
        return LoadSelectionState.of(anchor.getContext(),
            Collections.<SortableList>singletonList(series), new HashSet<>(), new ArrayList<>());
      }

      // The popup appears only after its items have been set up here, on the main thread, so
      // nothing shows until the background load finishes.
      @Override protected void onPostExecute(LoadSelectionState state) {
        state.show(popup.getMenu());
        popup.show();
      }
    }.execute();
  }

  private boolean sendAction(View anchor, SortableList<String, String> series, MenuItem item) {
    int id = item.getItemId();
    // Any item id outside these five maps to null, and the popup is told the click was not
    // handled.
    SeriesAction action = id == ViewIds.series_detail ? SeriesAction.SERIES_DETAIL
        : id == ViewIds.download ? SeriesAction.DOWNLOAD
        : id == ViewIds.remove_from_device ? SeriesAction.REMOVE_FROM_DEVICE
        : id == ViewIds.archive ? SeriesAction.ARCHIVE
        : id == ViewIds.return_book ? SeriesAction.RETURN_BOOK : null;
    if (action == null) {
      return false;
    }
    Intent intent = new Intent("ACTION_SERIES_OPTION_SELECTED");
    // The cast requires the series object to be Parcelable at run time.
    intent.putExtra("seriesSummary", (Parcelable) series);
    intent.putExtra("action", action);
    // Goes through the local broadcast manager, so only receivers registered in this app's process
    // for this action hear it.
    LocalBroadcastManager.getInstance(anchor.getContext()).sendBroadcast(intent);
    return true;
  }
}
