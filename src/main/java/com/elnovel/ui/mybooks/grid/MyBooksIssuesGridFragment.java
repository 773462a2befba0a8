/*
 * Shows one group of books as a swipe-to-refresh grid of tiles, and keeps the group and scroll
 * position when the fragment is recreated. newInstance stores the group and the start position in
 * the arguments. onCreate reads them back, preferring saved state, and onCreateView builds the
 * grid and calls setItemGroup to attach the adapter and scroll. displayList later swaps in a new
 * group and position, and onSaveInstanceState stores the current first visible position so a
 * rebuilt fragment reopens where the user was. Sync callbacks from the base class drive the
 * refresh spinner.
 */
package com.elnovel.ui.mybooks.grid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import app.core.LayoutResources;
import app.resources.ViewIds;
import app.util.ViewUtil;

import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.BaseMyBooksFragment;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.mybooks.MyBooksIssuesAdapter;
import com.elnovel.ui.mybooks.SortMode;
import com.elnovel.ui.smartlists.views.BookItemView;
import com.elnovel.ui.widget.MultiSwipeRefreshLayout;

/** The books of one group (a series, a letter, a month) as a grid of tiles. */
public class MyBooksIssuesGridFragment extends BaseMyBooksFragment {

  private MultiSwipeRefreshLayout swipeRefreshLayout;
  private GridView gridView;
  private SortableList<String, String> itemGroup;
  /**
   * Position the grid scrolls to whenever an adapter is attached; displayList never sets it below
   * 0.
   */
  private int bookIndex;

  /**
   * onCreate reads back only itemGroup and bookIndex from these arguments.
   */
  public static MyBooksIssuesGridFragment newInstance(SortableList<String, String> itemGroup,
      SortMode sortMode, SortOrder sortOrder, ContentType source, String groupIndex,
      int bookIndex) {
    MyBooksIssuesGridFragment fragment = new MyBooksIssuesGridFragment();
    Bundle args = new Bundle();
    args.putParcelable("itemGroup", itemGroup);
    args.putSerializable("sortMode", sortMode);
    args.putSerializable("sortDirection", sortOrder);
    args.putSerializable("source", source);
    args.putString("groupIndex", groupIndex);
    args.putInt("bookIndex", bookIndex);
    fragment.setArguments(args);
    return fragment;
  }

  public SortableList<String, String> getItemGroup() {
    return itemGroup;
  }

  /**
   * Stores the group even before the view exists, but attaches the adapter only once gridView is
   * built, which is why onCreateView calls this again. A null group leaves any current adapter in
   * place.
   */
  public void setItemGroup(SortableList<String, String> group) {
    itemGroup = group;
    if (gridView != null && group != null) {
      gridView.setAdapter(new MyBooksIssuesAdapter(group,
          MyBooksIssuesAdapter.DisplayStyle.GRID, "MyBooks_gridview"));
      // Scrolls to bookIndex each time a new adapter is set, so a position stored before the view
      // existed still takes effect.
      gridView.setSelection(bookIndex);
    }
  }

  @Override public void displayList(String title, int position,
      SortableList<String, String> items) {
    // A negative position, such as -1, is clamped to 0, so the grid scrolls to its first tile.
    bookIndex = Math.max(position, 0);
    // A null list keeps the current group but still re-attaches its adapter and applies the new
    // position.
    setItemGroup(items != null ? items : itemGroup);
  }

  @Override public int getEmptyStateResId() {
    // Reports the first visible tile while the grid exists, otherwise the last requested position;
    // onSaveInstanceState saves this value as bookIndex.
    return gridView != null ? gridView.getFirstVisiblePosition() : bookIndex;
  }

  @Override public String getTitleText() {
    return itemGroup != null ? itemGroup.getKey() : null;
  }

  @Override protected void onSyncStarted() {
    swipeRefreshLayout.setRefreshing(true);
  }

  @Override protected void onSyncStopped() {
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state wins over the arguments, so a recreated fragment keeps the group and position it
    // last had, not the ones it was created with.
    Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
    if (state != null) {
      itemGroup = state.getParcelable("itemGroup");
      bookIndex = state.getInt("bookIndex");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutResources.fragment_my_books_grid, container, false);
    swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(ViewIds.swipeRefreshLayout);
    // The refresh gesture starts only when the grid cannot scroll further up. gridView is read
    // when the callback runs, which is after it is assigned below.
    swipeRefreshLayout.setCanChildScrollUpCallback(event -> ViewUtil.canScrollUp(gridView));
    swipeRefreshLayout.setOnRefreshListener(this::requestResync);
    gridView = (GridView) view.findViewById(ViewIds.grid);
    gridView.setOnItemClickListener(BookItemView.getOnItemClickListener());
    gridView.setOnItemLongClickListener(BookItemView.getOnItemLongClickListener());
    ((ListView) view.findViewById(ViewIds.list)).setVisibility(View.GONE);
    // Attaches the adapter now that gridView exists, for a group restored in onCreate.
    setItemGroup(itemGroup);
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Brings the spinner in line with a sync that was already running before the view was created.
    swipeRefreshLayout.setRefreshing(syncOngoing);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("itemGroup", itemGroup);
    // Saves the current first visible position so that onCreate restores the scroll on recreation.
    outState.putInt("bookIndex", getEmptyStateResId());
  }
}
