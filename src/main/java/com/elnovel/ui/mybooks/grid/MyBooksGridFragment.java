/*
 * Shows the user's library either as a sectioned list of groups (listView, filled from groupMap)
 * or as a flat grid of series (gridView, filled from groupList, used when the sort mode is
 * SERIES). Raw grouped data comes in through restoreGroups or the fragment arguments; loadGroups
 * cancels any running loader and starts a SeriesLoadTask or a GroupLoadTask, whose onPreExecute
 * hides the content and whose onPostExecute calls showSeriesList or showGroupMap. Each show method
 * clears the other data field and its view's adapter, and updateContentVisibility uses whichever
 * field is non-null to pick the visible view. Multi-select mode (editMode) blocks reloads through
 * restoreGroups, and its scroll and selection state is saved with the instance state and resumed
 * in onActivityCreated.
 */
package com.elnovel.ui.mybooks.grid;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.resources.IdResources;
import app.core.LayoutResources;
import app.core.TipIds;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent.AnalyticsEventBuilder;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.async.BackgroundTask;
import app.task.CacheUserInventoryTask;
import app.util.VersionUtils;
import app.util.ViewUtil;
import com.google.common.collect.Lists;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.list.SectionGridAdapter;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.ShowTipsFragment;
import com.elnovel.ui.mybooks.BaseMyBooksFragment;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.mybooks.SortMode;
import com.elnovel.ui.mybooks.grid.multiselect.BookItemsActionModeCallback;
import com.elnovel.ui.mybooks.grid.multiselect.SelectableBookGrid;
import com.elnovel.ui.mybooks.tasks.FlattenGroupsTask;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.smartlists.views.BookAction;
import com.elnovel.ui.smartlists.views.BookItemView;
import com.elnovel.ui.widget.MultiSwipeRefreshLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Represents the "my books" view in a "grid-like" screen. */
public class MyBooksGridFragment extends BaseMyBooksFragment {

  /**
   * Its refresh spinner follows sync state through onSyncStarted and onSyncStopped, and its
   * can-scroll-up check defers to whichever of the grid or list is visible.
   */
  private MultiSwipeRefreshLayout swipeRefreshLayout;
  /**
   * Holds the flat series grid; the list view holds the sectioned groups, and each show method
   * sets the other view's adapter to null.
   */
  private GridView gridView;
  private ListView listView;

  /**
   * Only the latest loader of each kind is tracked; cancelLoaders cancels both before a new load
   * starts and again in onStop.
   */
  private GroupLoadTask groupTask;
  private SeriesLoadTask seriesTask;

  /**
   * Non-null only in list mode; set by showGroupMap, cleared by showSeriesList, and written to the
   * saved state as a Serializable.
   */
  private Map<String, SortableList<String, String>> groupMap;
  /**
   * Non-null only in grid mode; it is kept in the library cache under "currentSeriesGroups" across
   * state saves, and the bundle carries only a boolean flag.
   */
  private List<SortableList<String, String>> groupList;

  private SortMode sortMode;
  private ContentType source;

  /**
   * Key of the group to scroll to on show and the title used when no visible-group title applies;
   * set from arguments, saved state, clicks and displayList.
   */
  private String currentGroupKey;

  /** If true, the title follows the first visible group instead of the last selected one. */
  private boolean hasGroupSelection;

  /**
   * Attached to the grid only, so it handles taps on series cells; list rows use the BookItemView
   * listeners set in showGroupMap.
   */
  private final AdapterView.OnItemClickListener itemClickListener =
      new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Clearing the flag makes getTitleText return the clicked key rather than the first visible
      // group.
      hasGroupSelection = false;
      SortableList<String, String> items = (SortableList<String, String>) parent
          .getItemAtPosition(position);
      currentGroupKey = items.getKey();
      broadcastItemClicked(position, items);
    }

    private void broadcastItemClicked(int position, SortableList<String, String> itemGroup) {
      Intent intent = new Intent("notifySeriesItemClicked");
      // The extra is put as a Parcelable, so the clicked SortableList must implement Parcelable at
      // runtime or this cast throws.
      intent.putExtra("itemGroup", (Parcelable) itemGroup);
      intent.putExtra("position", position);
      LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
  };

  /**
   * A long press clicks the cell's menu view, so it opens the same menu as tapping that view, and
   * performClick's result tells the grid whether the long click was consumed.
   */
  private final AdapterView.OnItemLongClickListener itemLongClickListener =
      (parent, view, position, id) -> view.findViewById(ViewIds.menu).performClick();

  /**
   * Registered in onStart and unregistered in onStop for "BookItemView.ChangeEvent" broadcasts.
   */
  private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Only list mode redraws rows here; when the grid is showing, the list has no adapter and
      // the event is ignored.
      if (listView.getVisibility() != View.VISIBLE || listView.getAdapter() == null) {
        return;
      }

      // Only read and unread changes redraw the list rows, and an intent without an action type
      // yields -1.
      int beforeActionId = intent.getIntExtra("actionType", -1);
      if (beforeActionId == BookAction.MARK_READ.id
          || beforeActionId == BookAction.MARK_UNREAD.id) {
        ((SeriesListAdapter) listView.getAdapter()).notifyDataSetChanged();
      }
    }
  };

  /**
   * Taken from AppServices in onCreate and passed to the grid adapter, the series loader and both
   * multi-select modes.
   */
  private ConnectivityMonitor libraryManager;

  /**
   * True from the start of a multi-select action mode until its finish callback runs.
   */
  private boolean editMode;

  /**
   * Generates a new instance of the fragment with the given parameters.
   *
   * @param groupsKey The current value of the key that references the parent Map&lt;String,
   *     List&lt;SortableList&lt;String, String&gt;&gt;&gt; from which the list contains data.
   * @param mode The current sort mode used to group the current data.
   * @param source The source of this instance.
   * @return A new instance of this fragment.
   */
  public static MyBooksGridFragment newInstance(String groupsKey, SortMode mode, SortOrder order,
      ContentType source, String itemGroup) {
    MyBooksGridFragment fragment = new MyBooksGridFragment();

    Bundle extras = new Bundle();
    // The key names a cache entry of grouped lists, so only the key, not the data, goes into the
    // arguments; onActivityCreated reads these keys back when no earlier state is present.
    extras.putString("itemGroupsKey", groupsKey);
    extras.putSerializable("sortMode", mode);
    extras.putSerializable("sortDirection", order);
    extras.putSerializable("source", source);
    extras.putString("groupIndex", itemGroup);
    fragment.setArguments(extras);

    return fragment;
  }

  private void showGroupMap(Map<String, SortableList<String, String>> groups,
      SortMode mode, ContentType contentSource) {
    groupMap = groups;
    // Clearing groupList switches updateContentVisibility to the list view.
    groupList = null;
    sortMode = mode;
    source = contentSource;

    // Dropping the grid adapter makes getVisibleGroupKey and updateContentVisibility treat the
    // grid as inactive.
    gridView.setAdapter(null);
    // Fast scroll is switched off while the adapter is set or rebound and on again afterwards, so
    // the list's fast scroller is rebuilt from the current sections.
    listView.setFastScrollEnabled(false);

    ListAdapter itemAdapter = listView.getAdapter();
    // The first call builds the adapter; later calls rebind the same adapter to the new groups and
    // mode.
    if (itemAdapter == null) {
      SeriesListAdapter sectionAdapter = new SeriesListAdapter(groups, sortMode, listView);
      sectionAdapter.setItemClickListener(BookItemView.getOnItemClickListener());
      sectionAdapter.setItemLongClickListener(BookItemView.getOnItemLongClickListener());
      itemAdapter = sectionAdapter;
      listView.setAdapter(itemAdapter);

    } else {
      SeriesListAdapter listAdapter = (SeriesListAdapter) itemAdapter;
      listAdapter.setMode(groups, sortMode);
      listAdapter.setItemClickListener(BookItemView.getOnItemClickListener());
      listAdapter.setItemLongClickListener(BookItemView.getOnItemLongClickListener());
    }
    listView.setFastScrollEnabled(true);
    SeriesListAdapter listAdapter = (SeriesListAdapter) itemAdapter;
    // A negative position means the adapter cannot place the key yet, as the branch below assumes.
    final int position = listAdapter.getSectionPosition(currentGroupKey);

    if (position < 0) {
      // The position is not known yet, so scroll once the adapter reports its sections.
      listAdapter.setSectionsListener(sections -> scrollToGroup(listAdapter, sections));

    } else {
      // The position is already known, so scroll to it.
      listView.setSelection(position);
    }
    updateContentVisibility();

    // Both show methods offer the sort tip, which ShowTipsFragment shows only on first display for
    // this screen.
    ShowTipsFragment.showIfFirstTime(getScreenName(), getActivity(),
        getActivity().getSupportFragmentManager(), TipIds.tip_mybooks_sort);
  }

  private void scrollToGroup(SeriesListAdapter listAdapter, SectionGridAdapter sectionAdapter) {
    // Looks the key up again in the sections the adapter has just reported.
    int position = sectionAdapter.getSectionPosition(currentGroupKey);
    listView.setSelection(position);
    listAdapter.setSectionsListener(null);
  }

  private void showSeriesList(List<SortableList<String, String>> seriesList, int position,
      @NonNull ConnectivityMonitor connectivityMonitor) {
    groupMap = null;
    // Clearing groupMap switches updateContentVisibility to the grid view.
    groupList = seriesList;
    listView.setAdapter(null);
    gridView.setFastScrollEnabled(false);

    SeriesGridAdapter adapter = (SeriesGridAdapter) gridView.getAdapter();
    if (adapter == null) {
      gridView.setAdapter(
          new SeriesGridAdapter(seriesList, libraryStore, inventoryCache, connectivityMonitor));
    } else {
      adapter.setSeriesList(seriesList);
    }
    gridView.setFastScrollEnabled(true);
    // Posting delays the scroll until the grid has processed the new adapter data; a -1 from
    // SeriesLoadTask means no match, and scrollGridTo then leaves the scroll alone.
    gridView.post(() -> scrollGridTo(position));
    updateContentVisibility();

    ShowTipsFragment.showIfFirstTime(getScreenName(), getActivity(),
        getActivity().getSupportFragmentManager(), TipIds.tip_mybooks_sort);
  }

  private void scrollGridTo(int position) {
    if (position >= 0) {
      gridView.setSelection(position);
    }
  }

  private void startListMultiSelect(@NonNull ConnectivityMonitor connectivityMonitor) {
    // Both multi-select starters hide the menu and set the activity's multi-select state to 1, and
    // their finish callbacks set it back to 0 and show the menu again.
    requestSetMenuVisibility(View.GONE);
    ((NavigationActivity) getActivity()).setMultiSelectState(1);

    SelectableBookGrid multiSelect =
        new SelectableBookGrid(listView, swipeRefreshLayout,
            new SelectableBookGrid.ModeFinishListener() {
              @Override public void run() {
                editMode = false;
                requestSetMenuVisibility(View.VISIBLE);
                ((NavigationActivity) getActivity()).setMultiSelectState(0);
                int id = this.lastActionId;
                // When the finishing action was remove-from-device or return, no reload is
                // requested; any other last action reloads the data.
                if (id != ViewIds.remove_from_device && id != ViewIds.return_book) {
                  requestReload();
                }
              }
            }, new BookList(BookList.BookListType.RECENTLY_PURCHASED, "", -1, -1,
            0), "MyBooks_gridview", "", source, connectivityMonitor);

    ((AppCompatActivity) getActivity()).startSupportActionMode(multiSelect);
    // Set after the action mode starts, so restoreGroups ignores new data while selecting.
    editMode = true;
  }

  private void startGridMultiSelect(@NonNull ConnectivityMonitor connectivityMonitor) {
    requestSetMenuVisibility(View.GONE);
    ((NavigationActivity) getActivity()).setMultiSelectState(1);

    BookItemsActionModeCallback multiSelect =
        new BookItemsActionModeCallback("", "MyBooks_gridview", gridView,
            new BookItemsActionModeCallback.ModeFinishRunnable() {
              @Override public void run() {
                editMode = false;
                requestSetMenuVisibility(View.VISIBLE);
                ((NavigationActivity) getActivity()).setMultiSelectState(0);
                // The grid's normal click and long-click listeners are attached again so item taps
                // work once the mode ends.
                gridView.setOnItemClickListener(itemClickListener);
                gridView.setOnItemLongClickListener(itemLongClickListener);
                SeriesGridAdapter adapter = (SeriesGridAdapter) gridView.getAdapter();
                if (adapter != null) {
                  adapter.setReadOnly(false);
                }

                // Only a remove-from-device action skips the reload in grid mode; return is not
                // excluded here, unlike the list mode callback.
                if (actionId != ViewIds.remove_from_device) {
                  requestReload();
                }
              }
            }, swipeRefreshLayout, source, connectivityMonitor);

    ((AppCompatActivity) getActivity()).startSupportActionMode(multiSelect);
    SeriesGridAdapter adapter = (SeriesGridAdapter) gridView.getAdapter();
    if (adapter != null) {
      // Cells are read-only while the grid is in selection mode, and the finish callback sets them
      // back to editable.
      adapter.setReadOnly(true);
    }
    editMode = true;
  }

  private void cancelLoaders() {
    if (groupTask != null) {
      groupTask.cancel(true);
    }
    if (seriesTask != null) {
      seriesTask.cancel(true);
    }
  }

  private void loadGroups(Map<String, List<SortableList<String, String>>> rawGroups,
      SortMode sortMode, SortOrder sortOrder, String selectedKey,
      @NonNull ConnectivityMonitor connectivityMonitor) {
    // Cancelling first keeps a stale loader from a previous request running alongside the new one.
    cancelLoaders();

    // SERIES sorting produces the flat grid; every other mode produces the sectioned list.
    if (sortMode == SortMode.SERIES) {
      seriesTask = new SeriesLoadTask(rawGroups, selectedKey, connectivityMonitor);
      seriesTask.execute();
    } else {
      groupTask = new GroupLoadTask(rawGroups, sortMode, sortOrder);
      groupTask.execute();
    }
  }

  /**
   * In grid mode returns the key of the first visible series; in list mode, the section key of the
   * first visible row; otherwise the stored currentGroupKey.
   */
  private String getVisibleGroupKey() {
    if (gridView != null && gridView.getVisibility() == View.VISIBLE
        && gridView.getAdapter() != null) {
      int pos = gridView.getFirstVisiblePosition();
      SortableList<String, String> item =
          ((SeriesGridAdapter) gridView.getAdapter()).getItem(pos);

      return item.getKey();
    } else if (listView != null && listView.getVisibility() == View.VISIBLE
        && listView.getAdapter() != null) {
      int pos = listView.getFirstVisiblePosition();
      return ((SeriesListAdapter) listView.getAdapter()).getSectionKey(pos);
    }

    return currentGroupKey;
  }

  private boolean canChildScrollUp(MotionEvent event) {
    // Pull-to-refresh starts only when the visible view is scrolled to its top.
    if (gridView.getVisibility() == View.VISIBLE) {
      return ViewUtil.canScrollUp(gridView);
    }
    return ViewUtil.canScrollUp(listView);
  }

  /**
   * Sets the group key for this fragment.
   *
   * @param key The group key.
   */
  public void setGroupKey(String key) {
    currentGroupKey = key;
  }

  /**
   * Initializes the group of data that this view shall display.
   *
   * @param source The source of the content.
   * @param rawGroups The raw group map of data.
   * @param sortMode The current sort mode for rendering the list, as specified by the user.
   * @param selectedKey The key of the group that user had selected.
   */
  public void restoreGroups(ContentType source,
      Map<String, List<SortableList<String, String>>> rawGroups, SortMode sortMode,
      SortOrder sortOrder, String selectedKey) {
    // The source is updated even during multi-select, but the group data and selected key are not.
    this.source = source;
    // If we are currently in multiselect mode, don't change the list.
    if (!editMode) {
      currentGroupKey = selectedKey;
      loadGroups(rawGroups, sortMode, sortOrder, selectedKey, libraryManager);
    }
  }

  @Override protected void updateContentVisibility() {
    super.updateContentVisibility();
    // When neither field is set, such as before the first load, the visibility from super is kept.
    if (groupMap != null) {
      gridView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    } else if (groupList != null) {
      gridView.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
    }
  }

  @Override public int getEmptyStateResId() {
    // In list mode returns the adapter's row start position for the first visible list row; in
    // grid mode, or before the list has an adapter, returns 0.
    if (groupMap != null && listView.getAdapter() != null) {
      return ((SectionGridAdapter) listView.getAdapter())
          .getRowStartPosition(listView.getFirstVisiblePosition());
    }

    return 0;
  }

  @Override public String getTitleText() {
    // hasGroupSelection is set in onStart and cleared by a grid click, so after a click the title
    // stays on the clicked series.
    return hasGroupSelection ? getVisibleGroupKey() : currentGroupKey;
  }

  @Override protected void onSyncStopped() {
    // The state checks skip setting a refresh state that is already in place.
    if (swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Override protected void onSyncStarted() {
    if (!swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.setRefreshing(true);
    }
  }

  @Override protected void hideContent() {
    super.hideContent();
    gridView.setVisibility(View.GONE);
    // The grid is removed from layout while the list only becomes invisible; the matching show
    // method makes one of them visible again.
    listView.setVisibility(View.INVISIBLE);
  }

  @Override protected void requestResync() {
    super.requestResync();
    swipeRefreshLayout.setRefreshing(true);
  }

  @Override
  public void displayList(String listTitle, int listAdapterPosition,
      SortableList<String, String> items) {
    // Only the title is stored, as the key to scroll to and the title fallback; the position and
    // items are ignored.
    currentGroupKey = listTitle;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Restores the spinner to the sync state tracked by the base class, since a recreated view
    // starts without it.
    swipeRefreshLayout.setRefreshing(syncOngoing);
    // The flag is only written on HONEYCOMB and later, so on older platforms this is always false.
    boolean hasEditMode =
        savedInstanceState != null && savedInstanceState.getBoolean("isEditMode");

    // Data restored in onCreate takes precedence; the arguments are used only when neither
    // groupMap nor groupList was restored.
    if (groupMap != null) {
      showGroupMap(groupMap, sortMode, source);
      if (hasEditMode) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
          // savedInstanceState is non-null here because hasEditMode is only true when it exists.
          Parcelable savedListState = savedInstanceState.getParcelable("LIST_DATA_LIST");
          listView.onRestoreInstanceState(savedListState);
          // Selections are set on the adapter before the action mode restarts.
          List selectedItems = (List) savedInstanceState.getSerializable("LIST_DATA_LIST2");
          ((SeriesListAdapter) adapter).setSelectedItems(selectedItems);
          startListMultiSelect(libraryManager);
        }
      }

    } else if (groupList != null) {
      // -1 skips the scroll; in edit mode the grid's saved state restores the scroll position
      // instead.
      showSeriesList(groupList, -1, libraryManager);
      if (hasEditMode) {
        Parcelable savedGridState = savedInstanceState.getParcelable("LIST_DATA_GRID");
        gridView.onRestoreInstanceState(savedGridState);
        startGridMultiSelect(libraryManager);
      }

    } else {
      Bundle extras = getArguments();
      if (extras != null && extras.containsKey("itemGroupsKey")) {
        String key = extras.getString("itemGroupsKey");
        Map<String, List<SortableList<String, String>>> groups = null;
        // An empty key or a cache miss leaves groups null and triggers a full reload instead.
        if (!TextUtils.isEmpty(key)) {
          groups = libraryStore.getCache().getGroupedLists(key);
        }

        if (groups == null) {
          requestReload();
        } else {
          SortMode mode = (SortMode) extras.getSerializable("sortMode");
          SortOrder order = (SortOrder) extras.getSerializable("sortDirection");
          String itemGroup = extras.getString("groupIndex");
          ContentType source = (ContentType) extras.getSerializable("source");

          // The arguments' sort mode selects the loader; for example SERIES with groupIndex "x"
          // makes SeriesLoadTask look up the position of key "x".
          restoreGroups(source, groups, mode, order, itemGroup);
        }
      }
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The monitor is obtained here, before onActivityCreated passes it on to the adapters, loaders
    // and multi-select modes.
    libraryManager = AppServices.getConnectivityMonitor(getContext());

    setHasOptionsMenu(true);

    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("currentGroups")) {
        groupMap = (Map<String, SortableList<String, String>>) savedInstanceState
            .getSerializable("currentGroups");
      }

      // groupList comes from the cache only when the flag saved in onSaveInstanceState is true.
      if (savedInstanceState.getBoolean("currentSeriesGroups")) {
        groupList = libraryStore.getCache().getLists("currentSeriesGroups");
      }

      // Holds the title text at save time, so a restored key may be the first visible group rather
      // than the last clicked one.
      currentGroupKey = savedInstanceState.getString("groupIndex");
      sortMode = (SortMode) savedInstanceState.getSerializable("sortMode");
      source = (ContentType) savedInstanceState.getSerializable("source");
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // The multi-select menu is only added on HONEYCOMB and later.
    if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
      inflater.inflate(IdResources.multi_select, menu);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutResources.fragment_my_books_grid, container, false);

    swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(ViewIds.swipeRefreshLayout);
    // The refresh gesture asks this fragment whether the visible grid or list can still scroll up.
    swipeRefreshLayout.setCanChildScrollUpCallback(event -> canChildScrollUp(event));
    swipeRefreshLayout.setOnRefreshListener(this::requestResync);

    gridView = (GridView) view.findViewById(ViewIds.grid);
    gridView.setOnItemClickListener(itemClickListener);
    gridView.setOnItemLongClickListener(itemLongClickListener);

    listView = (ListView) view.findViewById(ViewIds.list);

    return view;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == ViewIds.StoreMenu_reload) {
      // Resets the cached inventory state before resyncing, so a manual reload also refreshes the
      // inventory cache.
      CacheUserInventoryTask.resetCacheState(getActivity(), false);
      requestResync();
      return true;
    } else if (id == ViewIds.multi_select) {
      Analytics analytics = ((ComicsApp) getActivity().getApplication()).getAnalytics();
      AnalyticsEventBuilder builder = new AnalyticsEventBuilder("Did Enter Multiselect");
      builder.addAttribute("location", "MyBooks_gridview");
      analytics.trackEvent(builder.build());
      // List mode starts list selection; otherwise grid selection starts, even if no series have
      // been loaded.
      if (groupMap != null) {
        startListMultiSelect(libraryManager);

      } else {
        startGridMultiSelect(libraryManager);
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    MenuItem searchItem = menu.findItem(ViewIds.StoreMenu_search);
    if (searchItem != null) {
      // Makes the search item visible whenever the menu contains it.
      searchItem.setVisible(true);
    }
  }

  @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (groupList != null) {
      // The series list goes into the library cache instead of the bundle; onCreate reads it back
      // when the boolean flag below is true.
      libraryStore.getCache().putLists("currentSeriesGroups", groupList);
    }
    outState.putBoolean("currentSeriesGroups", groupList != null);
    if (groupMap != null) {
      outState.putSerializable("currentGroups", (Serializable) groupMap);
    }
    // Saving getTitleText rather than currentGroupKey keeps the group the user was looking at when
    // the title follows the visible group.
    outState.putString("groupIndex", getTitleText());
    outState.putSerializable("sortMode", sortMode);
    outState.putSerializable("source", source);

    if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
      outState.putBoolean("isEditMode", editMode);
      if (editMode) {
        // Both views' states are saved whatever the mode; onActivityCreated restores only the one
        // that matches the restored data.
        Parcelable gridState = gridView.onSaveInstanceState();
        outState.putParcelable("LIST_DATA_GRID", gridState);

        Parcelable listState = listView.onSaveInstanceState();
        outState.putParcelable("LIST_DATA_LIST", listState);

        // The instanceof check excludes grid mode, where the list has no adapter.
        if (listView.getAdapter() instanceof SeriesListAdapter) {
          SeriesListAdapter adapter = (SeriesListAdapter) listView.getAdapter();
          // Copied into an ArrayList, which is Serializable, so putSerializable can store it.
          outState.putSerializable("LIST_DATA_LIST2", Lists.newArrayList(
              adapter.getSelectedItems()));
        }
      }
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Receiving only while started limits list redraws to when the fragment is visible.
    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(actionReceiver, new IntentFilter("BookItemView.ChangeEvent"));

    getSupportActionBar().setSubtitle(null);
    // After a restart the title follows the first visible group until the next grid click.
    hasGroupSelection = true;
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override public void onStop() {
    // Loaders are cancelled and the receiver removed before the superclass stop runs.
    cancelLoaders();
    LocalBroadcastManager.getInstance(getActivity())
        .unregisterReceiver(actionReceiver);
    super.onStop();
  }

  @Override public String getScreenName() {
    return "My Books Grid";
  }

  /**
   * Flattens the letter-keyed groups into one series list in background and finds the grid
   * position of the selected series.
   */
  private class SeriesLoadTask
      extends BackgroundTask<Void, Void, Pair<List<SortableList<String, String>>, Integer>> {
    private final Map<String, List<SortableList<String, String>>> groups;
    private final String selectedKey;
    private final ConnectivityMonitor actionCallback;

    SeriesLoadTask(Map<String, List<SortableList<String, String>>> rawGroups, String selectedKey,
        @NonNull ConnectivityMonitor connectivityMonitor) {
      groups = rawGroups;
      this.selectedKey = selectedKey;
      actionCallback = connectivityMonitor;
    }

    @Override protected void onPreExecute() {
      hideContent();
    }

    @Override protected Pair<List<SortableList<String, String>>, Integer> doInBackground(
        Void... params) {
      List<SortableList<String, String>> seriesList = Lists.newArrayList();
      int i = 0;
      int position = -1;
      // The position is the index in the flattened list: for groups A:[x,y], B:[z] and key "z", i
      // reaches 2 after A and z matches at 2; the result follows the map's key order.
      for (String letter : groups.keySet()) {
        List<SortableList<String, String>> series = groups.get(letter);
        seriesList.addAll(series);

        // An empty key skips the search and leaves the position at -1; scanning also stops once a
        // match is found.
        if (!TextUtils.isEmpty(selectedKey) && position < 0) {
          for (SortableList<String, String> item : series) {
            if (selectedKey.equals(item.getKey())) {
              position = i;
              break;
            }
            i++;
          }
        }
      }
      return Pair.create(seriesList, position);
    }

    @Override protected void onPostExecute(Pair<List<SortableList<String, String>>, Integer> data) {
      // Runs the grid display with the monitor captured when the task was built.
      showSeriesList(data.first, data.second, actionCallback);
    }
  }

  /**
   * Flattening is done by FlattenGroupsTask; this subclass only hides the content first and shows
   * the resulting section map.
   */
  private class GroupLoadTask extends FlattenGroupsTask {

    GroupLoadTask(Map<String, List<SortableList<String, String>>> rawGroups,
        SortMode sortMode, SortOrder sortOrder) {
      super(rawGroups, sortMode, sortOrder);
    }

    @Override protected void onPreExecute() {
      hideContent();
    }

    @Override protected void onPostExecute(Map<String, SortableList<String, String>> groups) {
      // groupBy comes from FlattenGroupsTask, and source is the fragment's current field, read
      // when the task finishes.
      showGroupMap(groups, groupBy, source);
    }
  }
}
