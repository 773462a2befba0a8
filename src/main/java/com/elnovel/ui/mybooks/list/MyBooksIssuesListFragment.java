/*
 * Shows a flat list of issues below a header view, fed from one of three sources: a prepared item
 * list taken from the library cache, the issues already downloaded to the device, or a series
 * loaded in the background. The fields items, headerType and seriesId record which source is
 * active. showItemList clears headerType and loadDownloads clears items, and onStart replays the
 * first one set, in that order. Until the view is ready, the load and show methods only store
 * their inputs, and the lifecycle callbacks trigger the real work. A pending position carries the
 * scroll location through argument bundles and saved state, shifted by one for the header row.
 * Broadcast and download listeners are attached in onStart and removed in onStop, where any
 * running tasks are also cancelled.
 */
package com.elnovel.ui.mybooks.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import app.core.Layouts;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.comics.DownloadError;
import app.comics.DownloadState;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.async.BackgroundTask;
import app.util.DeviceUtils;
import com.google.common.collect.Lists;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.BaseMyBooksFragment;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.mybooks.MyBooksIssuesAdapter;
import com.elnovel.ui.mybooks.MyBooksIssuesHeaderView;
import com.elnovel.ui.mybooks.SortMode;
import com.elnovel.ui.mybooks.list.MyBooksGroupsListFragment.HeaderType;
import com.elnovel.ui.mybooks.tasks.SeriesIssuesTask;
import com.elnovel.ui.smartlists.views.BookAction;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.List;

public class MyBooksIssuesListFragment extends BaseMyBooksFragment {

      /**
       * Requests downloads for the given issue ids off the main thread. It does nothing for an
       * empty list or once the fragment has no activity.
       */
      private class AddToDownloadsTask extends BackgroundTask<List<String>, Void, Void> {

            @Override
            protected Void doInBackground(List<String>... params) {
                  List<String> itemIds = params[0];
                  FragmentActivity activity = MyBooksIssuesListFragment.this.getActivity();
                  if (!itemIds.isEmpty() && activity != null) {
                        DeviceUtils.requestBooksDownload(activity, itemIds, true);
                  }
                  return null;
            }

      }

      /**
       * Runs a series issue query and routes its outcome back to the fragment. The constructor
       * reorders its arguments into the order the superclass takes: source, data provider, sort
       * order, filter.
       */
      private class LoadIssuesTask extends SeriesIssuesTask {

            LoadIssuesTask(SortOrder sortOrder, ContentType source, String filterQuery, LibraryManager dataProvider) {
                  super(source, dataProvider, sortOrder, filterQuery);
            }

            @Override
            protected void onLoadError() {
                  MyBooksIssuesListFragment.this.showLoadError();
            }

            @Override
            protected void onLoadComplete(SortableList<String, String> issues) {
                  MyBooksIssuesListFragment.this.showItemList(issues);
            }

      }

      /**
       * These keys serve as both factory argument keys and saved-state keys; "source" is written
       * as a literal at each use.
       */
      private static final String ARG_BOOK_INDEX = "bookIndex";
      private static final String ARG_HEADER_TYPE = "headerType";
      private static final String ARG_ITEM_GROUP = "itemGroup";
      private static final String ARG_SERIES_ID = "seriesId";
      private static final String ARG_SORT_DIRECTION = "sortDirection";
      private static final String ARG_SORT_MODE = "sortMode";
      private static final String KEY_FILTER_QUERY = "filterQuery";
      private AddToDownloadsTask downloadTask;
      private boolean isViewReady;
      private ListView listView;
      private SortableList<String, String> items;
      private SortOrder sortOrder;
      private LoadIssuesTask loadTask;
      private HeaderType headerType;
      private MyBooksIssuesHeaderView headerView;
      private String seriesId;
      private ContentType source;
      private String filterQuery;
      /**
       * A list position to scroll to once items are shown. -1 means none, and showItems resets it
       * to -1 after use.
       */
      private int pendingPosition;
      private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                  // Reacts only while the list is shown (0 is VISIBLE) and has an adapter. A
                  // missing actionType extra defaults to -1, which matches neither read action.
                  if (MyBooksIssuesListFragment.this.listView.getVisibility() == 0 && MyBooksIssuesListFragment.this.listView.getAdapter() != null) {
                        int action = intent.getIntExtra("actionType", -1);
                        if (action == BookAction.MARK_READ.id || action == BookAction.MARK_UNREAD.id) {
                              // ListView wraps its adapter when it has header views, so the inner
                              // adapter is unwrapped and notified, which redraws rows whose read
                              // state changed.
                              BaseAdapter adapter = (BaseAdapter) ((WrapperListAdapter) MyBooksIssuesListFragment.this.listView.getAdapter()).getWrappedAdapter();
                              adapter.notifyDataSetChanged();
                        }
                  }
            }
      };
      private final ImageCacheManager.DownloadListener downloadListener = new ImageCacheManager.DownloadListener() {
            @Override
            public void onDownloadComplete(String issueId, DownloadError error) {
                  // While the downloads list is showing, a download that completes without error,
                  // or one whose state turns FAILED, triggers a reload of the list.
                  if (HeaderType.DOWNLOADS == MyBooksIssuesListFragment.this.headerType && error == null) {
                        MyBooksIssuesListFragment.this.loadDownloads(MyBooksIssuesListFragment.this.headerType);
                  }
            }

            @Override
            public void onDownloadStateChanged(@NonNull String issueId, @NonNull DownloadState state, int percentage) {
                  if (HeaderType.DOWNLOADS == MyBooksIssuesListFragment.this.headerType && DownloadState.FAILED == state) {
                        MyBooksIssuesListFragment.this.loadDownloads(MyBooksIssuesListFragment.this.headerType);
                  }
            }
      };
      private final MyBooksIssuesHeaderView.HeaderListener headerListener = new MyBooksIssuesHeaderView.HeaderListener() {
            @Override
            public void onAddToDownloads(List<String> issueIds) {
                  // A new "add to downloads" request replaces any one still running.
                  if (MyBooksIssuesListFragment.this.downloadTask != null) {
                        MyBooksIssuesListFragment.this.downloadTask.cancel(true);
                  }
                  MyBooksIssuesListFragment.this.downloadTask = new AddToDownloadsTask();
                  MyBooksIssuesListFragment.this.downloadTask.execute(new List[]{issueIds});
            }
      };

      /**
       * The fields are nulled after cancelling, so later calls skip tasks that are already
       * finished or dropped.
       */
      private void cancelTasks() {
            if (this.downloadTask != null) {
                  this.downloadTask.cancel(true);
                  this.downloadTask = null;
            }
            if (this.loadTask != null) {
                  this.loadTask.cancel(true);
                  this.loadTask = null;
            }
      }

      @Override
      public int getEmptyStateResId() {
            // The list has a header view, so item positions are offset by one.
            if (this.listView != null) {
                  // With the header still at the top this gives -1, which showItems then turns
                  // into position 0. Without a list view the result is 0.
                  return this.listView.getFirstVisiblePosition() - 1;
            }
            return 0;
      }

      @Override
      public String getTitle() {
            return null;
      }

      @Override
      public String getTitleText() {
            return null;
      }

      public static MyBooksIssuesListFragment newInstanceAtIndex(int index) {
            MyBooksIssuesListFragment fragment = new MyBooksIssuesListFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_BOOK_INDEX, index);
            fragment.setArguments(args);
            return fragment;
      }

      public static MyBooksIssuesListFragment newInstanceForHeaderType(HeaderType headerType) {
            MyBooksIssuesListFragment fragment = new MyBooksIssuesListFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_HEADER_TYPE, headerType);
            fragment.setArguments(args);
            return fragment;
      }

      /**
       * Stores the group name, which onCreate uses as a cache key for the list, together with the
       * sort settings, content source and starting position.
       */
      public static MyBooksIssuesListFragment newInstanceForItemGroup(String groupName, SortMode sortMode, SortOrder sortDirection, ContentType source, int bookIndex) {
            MyBooksIssuesListFragment fragment = new MyBooksIssuesListFragment();
            Bundle args = new Bundle();
            args.putString("itemGroup", groupName);
            args.putSerializable(ARG_SORT_MODE, sortMode);
            args.putSerializable(ARG_SORT_DIRECTION, sortDirection);
            args.putSerializable("source", source);
            args.putInt(ARG_BOOK_INDEX, bookIndex);
            fragment.setArguments(args);
            return fragment;
      }

      private void showItems(List<String> items) {
            // The application must be a ComicsApp, since the header is bound with its purchase and
            // download managers and the session manager.
            ComicsApp app = (ComicsApp) getActivity().getApplication();
            this.headerView.bind(items, AppServices.getSessionManager(app), app.getPurchaseManager(), app.getDownloadManager());
            // The "download all" control is hidden when the list already consists of downloads.
            this.headerView.setShowDownloadAll(this.headerType != HeaderType.DOWNLOADS);
            this.listView.setAdapter(new MyBooksIssuesAdapter(items, MyBooksIssuesAdapter.DisplayStyle.LIST, "MyBook_list"));
            // Skip past the header view when restoring the position.
            if (this.pendingPosition < 0) {
                  this.pendingPosition = 0;
            } else {
                  // For example, a pending position of 2 selects row 3, and -1 selects row 0, the
                  // header. The value is then cleared so that a later rebind starts at the top.
                  this.pendingPosition++;
            }
            this.listView.setSelection(this.pendingPosition);
            this.pendingPosition = -1;
            showContent();
      }

      @Override
      public void displayList(String title, int bookIndex, SortableList<String, String> items) {
            this.pendingPosition = bookIndex;
            this.items = items;
      }

      public void loadDownloads(HeaderType type) {
            // Clearing items makes the header type the active source, so onStart replays the
            // downloads view instead of a stale list.
            cancelTasks();
            this.items = null;
            this.headerType = type;
            if (this.isViewReady && this.listView != null) {
                  // Every header type falls into the downloads branch.
                  switch (type) {
                        case DOWNLOADS:
                        default:
                              ImageCacheManager imageCacheManager = AppServices.getImageCacheManager(getActivity());
                              List<String> downloads = Lists.newArrayList();
                              // The downloaded ids are copied into a fresh list before display. If
                              // there are none, the empty message is shown and the subtitle
                              // cleared.
                              downloads.addAll(imageCacheManager.getDownloadedIds());
                              if (!downloads.isEmpty()) {
                                    showItems(downloads);
                                    getSupportActionBar().setSubtitle(StringResources2.purchases_item_downloads);
                                    return;
                              }
                              showEmptyMessage(StringResources2.purchases_no_downloads);
                              getSupportActionBar().setSubtitle(null);
                  }
            }
      }

      public SortableList<String, String> getItems() {
            return this.items;
      }

      @Override
      public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            this.isViewReady = true;
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            this.isViewReady = false;
            Bundle args = getArguments();
            if (savedInstanceState != null) {
                  this.pendingPosition = savedInstanceState.getInt(ARG_BOOK_INDEX);
                  if (savedInstanceState.containsKey(ARG_ITEM_GROUP)) {
                        // Restored lists come from the library cache under the fixed key that
                        // onSaveInstanceState writes. Only the first matching key among item
                        // group, header type and series is restored.
                        this.items = libraryStore.getCache().getList(ARG_ITEM_GROUP);
                  } else if (savedInstanceState.containsKey(ARG_HEADER_TYPE)) {
                        this.headerType = (HeaderType) savedInstanceState.getSerializable(ARG_HEADER_TYPE);
                  } else if (savedInstanceState.containsKey(ARG_SERIES_ID)) {
                        this.seriesId = savedInstanceState.getString(ARG_SERIES_ID);
                        this.sortOrder = (SortOrder) savedInstanceState.getSerializable(ARG_SORT_DIRECTION);
                        this.source = (ContentType) savedInstanceState.getSerializable("source");
                        this.filterQuery = savedInstanceState.getString(KEY_FILTER_QUERY);
                  }
            } else if (args != null) {
                  // Saved state takes priority over arguments. A missing index in the arguments
                  // defaults to -1, which means the top of the list.
                  this.pendingPosition = getArguments().getInt(ARG_BOOK_INDEX, -1);
                  if (args.containsKey(ARG_HEADER_TYPE)) {
                        this.headerType = (HeaderType) args.getSerializable(ARG_HEADER_TYPE);
                  } else if (args.containsKey(ARG_ITEM_GROUP)) {
                        // Unlike the restore path, the cache key here is the group name passed to
                        // the factory.
                        this.items = libraryStore.getCache().getList(args.getString(ARG_ITEM_GROUP));
                  }
            }
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(Layouts.fragment_my_books_issues_list, container, false);
            this.listView = (ListView) root.findViewById(ViewIds.list);
            this.listView.setOnItemLongClickListener(BookItemView.getOnItemLongClickListener());
            this.listView.setOnItemClickListener(BookItemView.getOnItemClickListener());
            // The header is inflated against the list for layout parameters, then added as a
            // non-selectable row before showItems ever sets an adapter.
            this.headerView = (MyBooksIssuesHeaderView) inflater.inflate(Layouts.view_my_books_header, this.listView, false);
            this.headerView.setListener(this.headerListener);
            this.listView.addHeaderView(this.headerView, null, false);
            return root;
      }

      @Override
      public void onDetach() {
            getSupportActionBar().setSubtitle(null);
            super.onDetach();
      }

      @Override
      public void onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            MenuItem searchItem = menu.findItem(ViewIds.StoreMenu_search);
            // This only makes search visible when not showing downloads; it never hides it.
            if (!(searchItem == null || this.headerType == HeaderType.DOWNLOADS)) {
                  searchItem.setVisible(true);
            }
      }

      @Override
      public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The list itself goes into the library cache, and the bundle stores only the key,
            // which onCreate later uses to read it back.
            if (this.items != null) {
                  outState.putString(ARG_ITEM_GROUP, ARG_ITEM_GROUP);
                  this.libraryStore.getCache().putList(ARG_ITEM_GROUP, this.items);
            }
            if (this.headerType != null) {
                  outState.putSerializable(ARG_HEADER_TYPE, this.headerType);
            }
            if (!TextUtils.isEmpty(this.seriesId)) {
                  outState.putString(ARG_SERIES_ID, this.seriesId);
                  outState.putSerializable(ARG_SORT_MODE, this.sortOrder);
                  outState.putSerializable(ARG_SORT_DIRECTION, this.sortOrder);
                  outState.putString(KEY_FILTER_QUERY, this.filterQuery);
                  outState.putSerializable("source", this.source);
            }
            // The saved index is one less than the first visible position, to allow for the
            // header; showItems adds the one back on restore.
            outState.putInt(ARG_BOOK_INDEX, getEmptyStateResId());
      }

      @Override
      public void onStart() {
            super.onStart();
            // Listeners are attached here and removed in onStop, so list refreshes only happen
            // while the fragment is started.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.changeReceiver, new IntentFilter("BookItemView.ChangeEvent"));
            AppServices.getImageCacheManager(getActivity()).addListener(this.downloadListener);
            this.isViewReady = true;
            // The options menu is rebuilt so that search visibility follows the current header
            // type.
            getActivity().supportInvalidateOptionsMenu();
            // Replays whichever source is set, checked in this order: item list, downloads, then
            // series.
            if (this.items != null) {
                  showItemList(this.items);
            } else if (this.headerType != null) {
                  loadDownloads(this.headerType);
            } else if (!TextUtils.isEmpty(this.seriesId)) {
                  loadSeries(this.seriesId, this.sortOrder, this.source, this.filterQuery);
            }
      }

      @Override
      public void onStop() {
            // The ready flag is cleared first, so any show or load request arriving after stop
            // only stores its inputs.
            this.isViewReady = false;
            cancelTasks();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.changeReceiver);
            AppServices.getImageCacheManager(getActivity()).removeListener(this.downloadListener);
            super.onStop();
      }

      public void showItemList(SortableList<String, String> items) {
            cancelTasks();
            // Clearing headerType stops the download listener from replacing this list with
            // downloads. A null or empty list shows the "no matching issues" message instead.
            this.items = items;
            this.headerType = null;
            if (this.isViewReady && this.listView != null) {
                  if (items == null || items.isEmpty()) {
                        showEmptyMessage(StringResources2.purchases_no_matching_issues);
                        getSupportActionBar().setSubtitle(null);
                        return;
                  }
                  showItems(this.items);
                  getSupportActionBar().setSubtitle(this.items.getTitle());
            }
      }

      public void loadSeries(String seriesId, SortOrder sortDirection, ContentType source, String query) {
            cancelTasks();
            // The query parameters are kept even when the view is not ready, so onStart can rerun
            // the same load.
            this.seriesId = seriesId;
            this.sortOrder = sortDirection;
            this.source = source;
            this.filterQuery = query;
            if (this.isViewReady && this.listView != null) {
                  // The task queries the fragment's library store and reports back through
                  // showItemList or showLoadError.
                  this.loadTask = new LoadIssuesTask(sortDirection, source, query, this.libraryStore);
                  this.loadTask.execute(new String[]{seriesId});
            }
      }
}
