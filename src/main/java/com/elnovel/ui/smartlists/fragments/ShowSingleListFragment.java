package com.elnovel.ui.smartlists.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.core.AnimResources;
import app.resources.IdResources;
import app.core.LayoutResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.async.BackgroundTask;
import app.task.CacheUserInventoryTask;
import app.task.LoadSmartListsTask;
import app.lists.ListsClient;
import app.util.VersionUtils;
import com.google.common.collect.Lists;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.ui.BaseFragment;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.smartlists.models.BookListAdapter;
import com.elnovel.ui.smartlists.views.BookItemView;
import com.elnovel.ui.widget.CXSwipeRefreshLayout;
import com.elnovel.ui.widget.MessageView;

import java.util.List;

public class ShowSingleListFragment extends BaseFragment {

	public static String TAG = "ShowSingleListFragment";
	private CXSwipeRefreshLayout swipeRefreshLayout;
	private MessageView messageView;
	private GridView gridView;
	private BackgroundTask loadTask;
	private long lastRefreshTime = 0;
	private Parcelable listState;
	private BookList bookList;
	private ContentType sourceFilter;
	private ActionMode actionMode;
	private ListUpdateReceiver receiver;
	private BookList.BookListType listType;
	private ConnectivityMonitor defaultSource;
	private boolean needsReload = false;
	private View rootView;
	private boolean shouldFetchNewList;
	private boolean inActionMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultSource = AppServices.getConnectivityMonitor(getContext());
		listType = (BookList.BookListType)getArguments().getSerializable("type");
		setHasOptionsMenu(true);
	}

	/**
	 * Uses a slide-out animation when the fragment exits.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim){
		// Every exit, including a replace, uses slide_out_right in place of the transaction's exit
		// animation.
		if (!enter)
		{
			return AnimationUtils.loadAnimation(getActivity(), AnimResources.slide_out_right);
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The multi-select item exists only on API 11+, matching the version check in
		// startMultiSelect.
		if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
		{
			inflater.inflate(IdResources.multi_select, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get a singular root view if we don't already have one
		if (rootView == null) {
			// The root view is inflated once and kept across view recreation; on later calls the
			// else branch detaches it from any old parent, since a view can have only one parent.
			rootView = inflater.inflate(LayoutResources.fragment_mylists_showsinglelist_gridview, container, false);
		}
		else if (rootView.getParent() != null) {
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}

		// The argument filter is the default; saved state overrides it below.
		ContentType sf = (ContentType) getArguments().get("source_filter");

		// Restore the saved state
		if ( savedInstanceState != null ) {
			// These keys must match those written in onSaveInstanceState; "left_reader" holds
			// lastRefreshTime.
			lastRefreshTime = savedInstanceState.getLong("left_reader", 0);
			bookList = savedInstanceState.getParcelable("listdata");
			listState = savedInstanceState.getParcelable("listdata2");
			inActionMode = savedInstanceState.getBoolean("is_in_cab_mode");
		    sf = (ContentType) savedInstanceState.getSerializable("source_filter");
			shouldFetchNewList = savedInstanceState.getBoolean("shouldFetchNewList");
		}


		messageView = (MessageView) rootView.findViewById(ViewIds.emptyView);
		swipeRefreshLayout = (CXSwipeRefreshLayout) rootView.findViewById(ViewIds.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new CXSwipeRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				loadList(true, defaultSource);
			}
		});

		gridView = (GridView) swipeRefreshLayout.findViewById(ViewIds.gridView);
		gridView.setOnItemLongClickListener(BookItemView.getOnItemLongClickListener());
		gridView.setOnItemClickListener(BookItemView.getOnItemClickListener());
		// While a fetch is pending, the empty view is left off so an empty grid does not show the
		// "no books" message during loading.
		gridView.setEmptyView(shouldFetchNewList ? null : messageView);
		messageView.setVisibility(shouldFetchNewList ? View.GONE : View.VISIBLE);

		RadioGroup rg = (RadioGroup)rootView.findViewById(ViewIds.radioGroupSource);
		int choiceViewId = sf == ContentType.ALL ? ViewIds.all : ViewIds.device;
		int emptyListTitleId = StringResources2.my_books_no_downloads_title;
		int emptyListSubTitleId = StringResources2.my_books_no_downloads_subtitle;
		sourceFilter = sf;
		// change to the proper empty view title based on the source filter
		if (sf == ContentType.ALL || listType == BookList.BookListType.IN_PROGRESS) {
			choiceViewId = ViewIds.all;
			// Only RECENTLY_PURCHASED gets the empty-library texts; other types get the generic
			// list texts.
			if (listType == BookList.BookListType.RECENTLY_PURCHASED) {
				emptyListTitleId = StringResources2.empty_library_title;
				emptyListSubTitleId = StringResources2.empty_library_subtitle;
			} else {
				emptyListTitleId = StringResources2.empty_list_title;
				emptyListSubTitleId = StringResources2.empty_list_subtitle;
			}
		}

		messageView.setTitle(emptyListTitleId);
		messageView.setSubtitle(emptyListSubTitleId);
		((RadioButton)rg.findViewById(choiceViewId)).setChecked(true);

		// These two list types never show the source toggle.
		if (listType == BookList.BookListType.RECOMMENDED || listType == BookList.BookListType.RECENTLY_DOWNLOADED)
		{
			rg.setVisibility(View.GONE);
		}
		else
		{
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == ViewIds.all) {
						sourceFilter = ContentType.ALL;
						messageView.setTitle(StringResources2.empty_library_title);
						messageView.setSubtitle(StringResources2.empty_library_subtitle);
					} else {
						sourceFilter = ContentType.DEVICE;
						messageView.setTitle(StringResources2.my_books_no_downloads_title);
						messageView.setSubtitle(StringResources2.my_books_no_downloads_subtitle);
					}

					// Before the first adapter exists only the texts change; analytics and
					// filtering wait for data.
					if (gridView.getAdapter() != null && group != null) {
						BookListAdapter existingAdapter = (BookListAdapter) gridView.getAdapter();
						ComicsApp app = (ComicsApp) group.getContext().getApplicationContext();
						Analytics analytics = app.getAnalytics();
						AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("Did Toggle All_Device");
						builder.putAttribute("value", sourceFilter.value);
						builder.putAttribute("location", "SeeAll_" + listType.value);
						analytics.track(builder.build());

						// The downloaded ids let the adapter filter by what is on the device.
						List<String> allIds = app.getDownloadManager().getDownloadedBookIds(false, null);
						existingAdapter.updateSource(sourceFilter, allIds);
					}
				}
			});
		}
		// Register the receiver for book updates
		if (receiver == null) {
			receiver = new ListUpdateReceiver();
			BookItemView.registerChangeReceiver(getActivity(), receiver);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps a late result from touching views after destruction.
		if(loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	@TargetApi(11)
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			FragmentManager fm = getFragmentManager();
			// Pending transactions are flushed before the pop so it acts on the current back
			// stack, and after it so the pop finishes before returning.
			fm.executePendingTransactions();
			fm.popBackStack();
			fm.executePendingTransactions();
			return true;
		} else if (itemId == ViewIds.multi_select) {
			ComicsApp app = (ComicsApp)getActivity().getApplicationContext();
			Analytics analytics = app.getAnalytics();
			AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("Did Enter Multiselect");
			builder.putAttribute("location", "SeeAll_" + listType.value);
			analytics.track(builder.build());

			startMultiSelect(defaultSource);
		} else if (itemId == ViewIds.StoreMenu_reload) {
			// The inventory cache is reset before a forced reload.
			CacheUserInventoryTask.resetCacheState(getActivity(), true);
			loadList(true, defaultSource);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(ViewIds.StoreMenu_reload).setVisible(true);
	}

	/**
	 * Stores the list state so we can return to the same view.
	 */
	@Override
	@TargetApi(11)
	public void onSaveInstanceState(Bundle outState)
	{
		// If the version is honeycomb or higher, save the mode
		if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
		{
			// Below API 11 the key is absent and restores as false.
			outState.putBoolean("is_in_cab_mode", isMultiSelectActive());
		}
		// The grid's scroll state is stored separately from the list data.
		outState.putParcelable("listdata2", gridView.onSaveInstanceState());
		outState.putParcelable("listdata", bookList);
		outState.putSerializable("source_filter", sourceFilter);
		outState.putLong("left_reader", lastRefreshTime);
		outState.putBoolean("shouldFetchNewList", shouldFetchNewList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		setupList();
	}

	@Override
	public String getScreenName() {
		return "Smart Lists - GridView";
	}

	@TargetApi(11)
	private void setupList() {
		// Get the action bar in order to set the title and home button visibility
		ActionBar ab = getSupportActionBar();
		ab.setTitle( getArguments().getString("title") );
		ab.setDisplayHomeAsUpEnabled(true);
		((NavigationActivity) getActivity()).setDrawerEnabled(false);

		ComicsApp app = (ComicsApp)getActivity().getApplication();
		ListsClient listsClient = app.getListsClient();

		// If the list was changed since last launch, or a fetch is still pending, make sure
		// we are pulling fresh data.
		if ((lastRefreshTime != 0 && listsClient.lastUpdated > lastRefreshTime) || shouldFetchNewList) {
			// Don't show the empty view while loading
			gridView.setEmptyView(null);
			// When only the timestamp triggered this, shouldFetchNewList is false and loadList
			// gets an empty fetch-type array.
			loadList(shouldFetchNewList, AppServices.getConnectivityMonitor(getContext()));

		} else if (gridView.getAdapter() == null) {
			List<String> recentlyDownloadedBookItemIds = app.getDownloadManager().getDownloadedBookIds(false, null);
			// A list restored from saved state wins over the argument copy.
			updateAdapter(bookList != null ? bookList : (BookList)getArguments().getParcelable("listdata"), recentlyDownloadedBookItemIds);

			if (listState != null) {
				// The scroll state is applied once and cleared, so later setupList calls keep the
				// current position.
				gridView.onRestoreInstanceState(listState);
				listState = null;
			}
			if (inActionMode)
			{
				startMultiSelect(defaultSource);
				RadioGroup rg = (RadioGroup) rootView.findViewById(ViewIds.radioGroupSource);
				rg.setVisibility(View.GONE);
			}
		}
		// Recorded after either branch so the next onStart compares against this value.
		lastRefreshTime = listsClient.lastUpdated;
	}

	/**
	 * Starts and updates the multi-select functionality of the fragment.
	 */
	@TargetApi(11)
	private boolean startMultiSelect(final ConnectivityMonitor monitor) {
		// Returns false only below API 11 or when a mode is already running; when the activity is
		// gone it returns true without starting anything.
		if (!VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB) || actionMode != null) {
			return false;
		}

		// Make sure we have a valid activity reference.
		NavigationActivity fa = (NavigationActivity)getActivity();
		if (fa == null || fa.isFinishing() || fa.isDestroyed()) {
		    return true;
		}
		// Tell the activity that we are in selection mode
		fa.setMultiSelectState( 1 );

		// Get the actual BookList reference so we can pass it in here
		BookList list = getArguments().getParcelable("listdata");

		// Create a ModeFinish listener to clean up and update the list after multi-select
		BookItemsActionModeCallback.ModeFinishListener mfl = new BookItemsActionModeCallback.ModeFinishListener() {
			@Override
			public void run() {
				// Clear out the ActionMode
				actionMode = null;

				// Get the activity so we can update chrome
				NavigationActivity fa = (NavigationActivity)getActivity();
				// The mode can end after the view or activity is gone, so nothing is touched then.
				if (rootView == null || fa == null || fa.isFinishing() || fa.isDestroyed()) {
					return;
				}

				// Let the activity know what mode we're ending in
				fa.setMultiSelectState(0);

				// Ensures that on suggested and recently downloaded lists the radio button
				// remains hidden after any action is taken and the menu closes.
				if (getArguments().<BookList>getParcelable("listdata") != null &&
						listType != BookList.BookListType.RECOMMENDED && listType != BookList.BookListType.RECENTLY_DOWNLOADED) {
					rootView.findViewById(ViewIds.radioGroupSource).setVisibility(View.VISIBLE);
				}

				// Update the adapter mode
				BookListAdapter adapter = (BookListAdapter)gridView.getAdapter();
				if (adapter != null) {
					adapter.setMultiSelect(false);
				}

				// Borrowed books were returned, reload the lists
				if (listType == BookList.BookListType.BORROWED &&
						lastActionId == ViewIds.return_book) {
					loadList(true, monitor);
					return;
				}

				// Refresh the list if items were affected or an update arrived while multi-selecting
				if ((resultCount > 0 || needsReload)){
					if (needsReload) {
						// needsReload is cleared so a later close does not repeat this.
						needsReload = false;
					}
					loadList(false, monitor);
				}
			}
		};
		// Hide the radio group.
		rootView.findViewById(ViewIds.radioGroupSource).setVisibility(View.GONE);

		// Actually begin the mode and wire it up to the adapter
		actionMode = fa.startSupportActionMode(new BookItemsActionModeCallback(gridView, swipeRefreshLayout, mfl, list, null, monitor));
		BookListAdapter adapter = (BookListAdapter)gridView.getAdapter();
		if (adapter != null) {
			adapter.setMultiSelect(true);
		}
		return true;
	}

	@TargetApi(11)
	private boolean isMultiSelectActive() {
		// gridView is null before onCreateView, and the mode counts only with an adapter, multiple
		// choice and a live action mode.
		return VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB) && gridView != null && gridView.getAdapter() != null && gridView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE && actionMode != null;
	}

	private class ListUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before an adapter exists are dropped.
			if(gridView != null && gridView.getAdapter() != null) {
				// If we're not multi-selecting, handle the broadcast now
				if(!isMultiSelectActive()) {
					((BookListAdapter)gridView.getAdapter()).handleBroadcast(intent);
				}
				// If we are multi-selecting, let the close method know to reload the view
				else {
					// Updates that arrive during multi-select are deferred to the mode's finish
					// listener.
					needsReload = true;
				}
			}
		}
	}

	/**
	 * Class used to handle retrieving the data used to populate the book list.
	 */
	private class LoadListTask extends LoadSmartListsTask {
		@Override
		protected void onPreExecute() {
			// This avoids restarting the spinner when a swipe already shows it.
			if (!swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(true);
			}
			// loadList sets this too; it is set here as well so the running task is always the one
			// cancelled.
			loadTask = this;
			// This flag stays true until onPostExecute and is written to saved state, so a
			// fragment recreated mid-load fetches again in setupList.
			shouldFetchNewList = true;
		}

		@Override
		protected void onPostExecute(ListParams params) {
			shouldFetchNewList = false;
			super.onPostExecute(params);
			// Don't update the adapter if we've been cancelled
			if (isCancelled() || params == null || gridView == null ) {
				return;
			}
			List currentRecentIds = Lists.newArrayList();
			if ( params.lists != null && !params.lists.isEmpty() ) {
				for( BookList list : params.lists ) {
					if (list.type == listType) {
						// If no list matches listType, the previous bookList is kept.
						bookList = list;
					}
					if (list.type == BookList.BookListType.RECENTLY_DOWNLOADED) {
						// Books from the recently downloaded list become the recent ids passed to
						// the adapter.
						currentRecentIds.addAll(list);
					}
				}
			}
			updateAdapter(bookList, currentRecentIds);
			// The empty view is restored only once data has arrived.
			gridView.setEmptyView(messageView);
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Helper method to tell the adapter to update with the new data if it already exists, or
	 * creating the adapter if it doesn't exist yet.
	 */
	private void updateAdapter(BookList data, List<String> recentITUNESIds) {
		if (gridView.getAdapter() != null) {
			BookListAdapter existingAdapter = (BookListAdapter) gridView.getAdapter();
			existingAdapter.update(data, sourceFilter, recentITUNESIds);
		} else {
			BookListAdapter la = new BookListAdapter(data, sourceFilter, recentITUNESIds);
			gridView.setAdapter(la);
		}
	}

	private void cancelLoadTask() {
		if(loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void loadList(boolean forceRefresh, @NonNull ConnectivityMonitor monitor) {
		int[] fetchTypes;
		if (forceRefresh) {
			// A forced refresh passes fetch types 1, 2 and 3; otherwise an empty array is passed.
			fetchTypes = new int[]{1, 2, 3};
		}
		else {
			fetchTypes = new int[0];
		}

		// The previous task is cancelled so only one load updates the adapter.
		cancelLoadTask();
		// Without an activity no task starts and loadTask stays null.
		if (getActivity() != null) {
			LoadSmartListsTask task = new LoadListTask();
			task.execute(new LoadSmartListsTask.ListParams(getActivity(), monitor, fetchTypes));
			loadTask = task;
		}
	}

    /**
     * ShowSingleListFragment factory for convenience.
     * Creates a ShowSingleListFragment with listdata and title arguments set to a clone of the passed
     * in BookList and the title of the passed in BookList respectively.
     * @param bookList BookList to made available to the fragment in the "listdata" argument and
     *                 whose title we make available in the "title" argument of the fragment
     */
    public static ShowSingleListFragment newInstance(BookList bookList, ContentType sourceFilter){
        ShowSingleListFragment fragment = new ShowSingleListFragment();
        Bundle args = new Bundle();
        args.putParcelable("listdata", bookList.clone() );
        args.putString("title", bookList.title);
        args.putSerializable("source_filter", sourceFilter);
        // onCreate reads the type from this argument.
        args.putSerializable("type", bookList.type);
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * A convenience method to create the See All Fragment and present it all
     * in one step.
     * @param currentBookList BookList of which we want to see more items for
     * @param sourceFilter The Content Type of books we want to see
     * @param manager the {@link FragmentManager} in which to show the see all view
     * @return the see all fragment for this book list
     */
    public static ShowSingleListFragment showInFragmentManager(
        BookList currentBookList,
        ContentType sourceFilter,
        FragmentManager manager
    ) {
        ShowSingleListFragment fragment = ShowSingleListFragment.newInstance(currentBookList,
                                                                             sourceFilter);

        // The four animations are enter, exit, pop enter and pop exit; onCreateAnimation still
        // replaces any exit with slide_out_right.
        manager.beginTransaction()
               .setCustomAnimations(
                   AnimResources.slide_in_right,
                   AnimResources.slide_out_left,
                   AnimResources.slide_in_left,
                   AnimResources.slide_out_right
               )
               .replace(ViewIds.contentContainer, fragment, TAG)
               .addToBackStack(TAG)
               .commit();
        return fragment;
    }
}
