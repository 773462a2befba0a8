package com.elnovel.ui.smartlists.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import app.resources.ArrayRes;
import app.core.LayoutIds;
import app.resources.StringResources2;
import app.core.TipIds;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.auth.TokenCredentials;
import app.account.AccountState;
import app.lists.ListsClient;
import app.network2.AppServices;
import app.security.UserSettings;
import app.async.BackgroundTask;
import app.task.CacheUserInventoryTask;
import app.task.LoadSmartListsTask;

import com.elnovel.client.account.Account;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.ui.BaseActivity;
import com.elnovel.ui.ShowTipsFragment;
import com.elnovel.ui.dialog.AlertDialogFragment;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.store.StoreActivity;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.smartlists.models.BookListAdapter;
import com.elnovel.ui.smartlists.views.BookItemView;
import com.elnovel.ui.widget.CXSwipeRefreshLayout;
import com.elnovel.ui.widget.MessageView;

import java.util.ArrayList;

/**
 * Shows the Smart Lists for the active account, with a toggle between all content and on-device
 * content, pull-to-refresh, and rotating wait messages on a first load. The model survives
 * recreation through its parcel and is reloaded when the account changes or the lists client
 * reports newer data.
 */
public class ShowListsFragment extends BaseHasTipsFragment {

	/** Sync types used for a full load. */
	private static final int[] SYNC_TYPES_FULL = {1, 2, 3};

	/** No extra sync types. */
	private static final int[] SYNC_TYPES_NONE = {};

	private View rootView;
	private ListView listView;
	private View waitView;
	private View emptyView;
	private MessageView messageView;

	/** Used during loading to prevent multiple loads from running at the same time. */
	private BackgroundTask loadTask;

	/** Listens for list updates and passes them to the list adapter. */
	private ListUpdateReceiver listUpdateReceiver;

	/** Pull-to-refresh container of the list. */
	private CXSwipeRefreshLayout refreshLayout;

	/** Selects the MyComics content type. */
	private RadioGroup sourceGroup;

	/** Holds the model for this view. */
	private Model model;

	/** Whether to show the loading wait screen or not. */
	private boolean showLoadingHints = true;
	/** Analytics Service for tracking Single List views */
	private Analytics analytics;

	/**
	 * Used to signal the currently selected source has changed.
	 */
	private void onSourceChanged(RadioGroup group, int checkedId) {
		if (checkedId == ViewIds.all) {
			this.model.source = ContentType.ALL;
		} else {
			this.model.source = ContentType.DEVICE;
		}
		// no load in progress; update empty state.
		if (this.loadTask == null) {
			// Skipped while a load runs, because loading owns the message view text until
			// resetLoading.
			showEmptyState();
		}
		if (this.listView.getAdapter() != null) {
			BookListAdapter adapter = (BookListAdapter)this.listView.getAdapter();
			adapter.setSource(this.model.source);
		}
	}

	/**
	 * Called when the refresh view gesture is done.
	 */
	private void onRefresh() {
		// Sync smart lists
		if (this.loadTask == null) {
			// A pull during a running load is ignored rather than restarting the load.
			this.loadLists(true);
		}
	}

	public static ShowListsFragment newInstance() {
		return new ShowListsFragment();
	}

	/**
	 * Applies the model to the fragment view.
	 */
	private void applyModel (Model model) {
		this.model = model;
		if (this.listView != null) {
			BookListAdapter adapter = (BookListAdapter)this.listView.getAdapter();
			if (adapter == null) {
				this.listView.setAdapter(new BookListAdapter(
						model.books, model.source));
			} else {
				adapter.update(model.books, model.source);
			}
			this.listView.setEmptyView(emptyView);

			if (this.refreshLayout.isRefreshing()) {
				this.refreshLayout.setRefreshing(false);
				// The rotator is started together with the spinner in loadLists, so both stop
				// together.
				this.messageView.removeCallbacks(this.loadingRotator);
			}
		}
	}

	/**
	 * Checks whether or not a refresh is needed and refreshes the page if necessary.
	 */
	private void refreshIfNeeded() {
		Activity activity = getActivity();
		ComicsApp app = (ComicsApp) activity.getApplication();
		boolean isLoggedOut = !AccountState.LOGGED_IN.equals(AppServices.getAuthClient(activity).getState());
		// Ensure the last receiver is unregistered before adding a new one.
		if (this.listUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(activity)
				.unregisterReceiver(this.listUpdateReceiver);
		}
		if (isLoggedOut) {
			cancelLoad();
		} else {
			UserSettings settings = app.getUserSettings();
			this.showLoadingHints = !settings.isMyBooksFirstTimeLoadShown(this.model.accountId);
			// Ensure our model matches the current logged-in account
			String accountId = AppServices.getCredentialsManager(activity).getCredentials().getAccountId();
			boolean swapAccounts = !accountId.equals(this.model.accountId);
			// determine if the list has been updated
			boolean newBooks = this.model.loadedAt < app.getListsClient()
					.lastUpdated;
			// see if we need a refresh
			boolean refreshLists = swapAccounts || newBooks ||
					this.model.books == null ||
					this.model.books.isEmpty();
			if (swapAccounts) {
				// new account, reset listview and model.
				this.model.books = null;
				this.model.accountId = accountId;
				// Clearing the adapter makes applyModel build a fresh BookListAdapter instead of
				// updating the one holding the old account's books.
				this.listView.setAdapter(null);
			}
			if (refreshLists) {
				loadLists(false);
			} else {
				// restore the saved scroll position
				applyModel(this.model);
				// scrollPosition is the first visible row captured in onSaveInstanceState.
				listView.setSelection(this.model.scrollPosition);
				this.sourceGroup.setEnabled(true);
			}
		}

		// Registered on every call, after the previous one was dropped above, so each update
		// broadcast reaches the adapter once.
		this.listUpdateReceiver = new ListUpdateReceiver();
		BookItemView.registerChangeReceiver(
				activity,
				this.listUpdateReceiver);
	}

	private void showEmptyState() {
		waitView.setVisibility(View.INVISIBLE);
		if (this.model.source == ContentType.ALL) {
			messageView.setTitle(StringResources2.empty_library_title);
			messageView.setSubtitle(StringResources2.empty_library_subtitle);
		} else {
			messageView.setTitle(StringResources2.my_books_no_downloads_title);
			messageView.setSubtitle(StringResources2.my_books_no_downloads_subtitle);
		}
	}

	/**
	 * Triggers once the user selects a list and shows that single list. An analytic
	 * event is also tracked here.
	 */
	private final BroadcastReceiver listReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BookList list = intent.getParcelableExtra("list");
			FragmentManager fmgr = getFragmentManager();
			ShowSingleListFragment.showInFragmentManager(list, getSource(), fmgr);

			if(analytics != null) {
				// The event name ends with the list type's name, e.g. "SmartList_DidTapSeeAll_"
				// followed by that name.
				AnalyticsEvent event = new AnalyticsEvent.AnalyticsEventBuilder("SmartList_DidTapSeeAll_" + list.type.value).build();
				analytics.track(event);
			}
		}
	};

	public ContentType getSource() {
		return model.source;
	}

	/**
	 * Loads the list of smart lists.
	 */
	public void loadLists(boolean includeMetadata) {
		// Any running load is cancelled first, so at most one task writes to the model.
		cancelLoad();

		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (this.showLoadingHints) {
				// show wait screen w/ rotating messages every 15 seconds
				waitView.setVisibility(View.VISIBLE);
				this.messageView.post(this.loadingRotator);
				// A first-time load always fetches metadata, whatever the caller passed.
				includeMetadata = true;
			} else {
				waitView.setVisibility(View.INVISIBLE);
				messageView.setTitle(StringResources2.loading_library);
				messageView.setSubtitle("");
			}

			if (!this.refreshLayout.isRefreshing()) {
				this.refreshLayout.setRefreshing(true);
			}

			// temporarily disable adapter clicks until data is fully loaded
			if (this.listView != null) {
				this.listView.setOnItemClickListener(null);
			}
			if (this.sourceGroup != null) {
				this.sourceGroup.setEnabled(false);
			}

			// kick off the load
			int[] syncTypes = includeMetadata ? SYNC_TYPES_FULL : SYNC_TYPES_NONE;
			BackgroundTask task = new LoadListsTask();
			task.execute(new LoadSmartListsTask.ListParams[]{new LoadSmartListsTask.ListParams(activity,
					AppServices.getNetworkStatus(activity),
					syncTypes)});
			// Set after execute. onPostExecute and resetLoading clear it, and onRefresh and
			// onSourceChanged test it to see whether a load is running.
			loadTask = task;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView is kept across view recreation. A reused view must leave its old parent before
        // being returned, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_mylists_showlists,
                    container, false);
        } else if (rootView.getParent() != null) {
            // prepare returned rootView for re-use
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        Context context = container.getContext();
        Account account = AppServices.getCredentialsManager(context).getCredentials();
        refreshLayout = (CXSwipeRefreshLayout) rootView
				.findViewById(ViewIds.swipeRefreshLayout);
        // get references to items we will need during configuration
        listView = (ListView) refreshLayout.findViewById(ViewIds.listView);
        messageView = (MessageView) rootView.findViewById(ViewIds.waitMessage);
        waitView = rootView.findViewById(ViewIds.waitView);
        emptyView = rootView.findViewById(ViewIds.emptyView);

        sourceGroup = (RadioGroup) rootView
        		.findViewById(ViewIds.radioGroupSource);

        // clear any listeners, we will re-register appropriate ones later.
        sourceGroup.setOnCheckedChangeListener(null);

        if (savedInstanceState != null) {
        	model = savedInstanceState.getParcelable("model");
        }
        // A saved model wins. A new one is tied to the active account, if any, so refreshIfNeeded
        // does not treat it as an account swap.
        if (model == null) {
        	model = new Model();
        	if (account != null) {
        		model.accountId = account.getAccountId();
        	}
        }

        // default radio check based on device state
        int check = ViewIds.device;
        // Being offline forces the on-device source, overriding any saved choice.
        if (!AppServices.getNetworkStatus(context).isOnline()) {
        	model.source = ContentType.DEVICE;
        }
    	if (model.source == ContentType.ALL) {
        	check = ViewIds.all;
        }
		sourceGroup.check(check);

		showEmptyState();

		// update UI model when listeners fire
        sourceGroup.setOnCheckedChangeListener((group, checkedId) -> onSourceChanged(group, checkedId));
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        return rootView;
    }

    @Override
	public void onDestroy() {
		cancelLoad();

		if (this.messageView != null) {
			// Stops the 15-second repost loop so the runnable no longer touches this fragment.
			this.messageView.removeCallbacks(this.loadingRotator);
			this.messageView = null;
		}

		if (this.listUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(this.listUpdateReceiver);
			this.listUpdateReceiver = null;
		}

		super.onDestroy();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.tips) {
            ShowTipsFragment.newInstance(getTitle(), TipIds.tip_mylists).show(getFragmentManager());
            return true;
        }

        // Always refresh Smart Lists and metadata when tapping reload.
        if (item.getItemId() == ViewIds.StoreMenu_reload) {
            // Cache state and library sync flag are reset before the metadata load starts.
            CacheUserInventoryTask.resetCacheState(getActivity(), true);
            ComicsApp app = (ComicsApp) getActivity().getApplicationContext();
            app.setLibrarySynced(false);

            loadLists(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);

    	MenuItem reloadItem = menu.findItem(ViewIds.StoreMenu_reload);
		reloadItem.setVisible(true);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
    	if (listView != null) {
	    	model.scrollPosition =
	    			this.listView.getFirstVisiblePosition();
    	}
    	state.putParcelable("model", model);
    	super.onSaveInstanceState(state);
    }

    @Override
    public void onStart() {
    	super.onStart();

    	this.analytics = AppServices.getAnalytics(getActivity());

    	getSupportActionBar().setTitle(StringResources2.smart_lists);
    	((NavigationActivity) getActivity())
   			.setNavigationEnabled(true);

	    IntentFilter filter = new IntentFilter("showSingleList");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listReceiver, filter);
	    refreshIfNeeded();
    }

    @Override
    public void onStop() {
    	cancelLoad();
    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listReceiver);
    	super.onStop();
    }

    /**
     * The tag must equal ShowListsFragment's simple name, which SmartListsActivity uses for
     * findFragmentByTag and putFragment.
     */
    public void addTo(FragmentManager fmgr) {
		fmgr.beginTransaction()
			.add(ViewIds.contentContainer, this, "ShowListsFragment")
			.setTransitionStyle(4099)
			.commit();
    }

    /**
     * Cancels the list load if still in progress.
     */
    private void cancelLoad() {
		if (loadTask != null && !loadTask.isCancelled()) {
			// cancel(false) does not interrupt a running background step. Clearing loadTask right
			// away lets a new load start at once.
			loadTask.cancel(false);
		}
		loadTask = null;
    }

    /**
     * Loads Smart Lists and applies the result to the view.
     */
    private class LoadListsTask extends LoadSmartListsTask {

		@Override
		protected void onCancelled() {
			resetLoading();
		}

		@Override
		protected void onPostExecute(LoadSmartListsTask.ListParams params) {
			super.onPostExecute(params);
			// Cleared before any early return, so a finished task never blocks a later refresh or
			// source change.
			loadTask = null;

			// determine Activity state and whether it's safe to continue
			StoreActivity activity = (StoreActivity) getActivity();
			if (activity == null || isCancelled() ||
					activity.isFinishing() || activity.isDestroyed()) {
				// don't do anything if the activity could have gone away
				// or we're already stopping
				resetLoading();
				return;
			}

			if (listView != null && params.lists != null) {
				ComicsApp app = (ComicsApp)activity.getApplication();
				ListsClient lc = app.getListsClient();
				UserSettings settings = app.getUserSettings();
				TokenCredentials creds = AppServices.getCredentialsManager(app).getCredentials();
				// update model and apply
				model.accountId = params.credentials.getAccountId();
				model.books = params.lists;
				model.loadedAt = System.currentTimeMillis();
				applyModel(model);

				showEmptyState();
				sourceGroup.setEnabled(true);

				ShowTipsFragment.showIfFirstTime(getTitle(), activity, getActivity().getSupportFragmentManager(), TipIds.tip_mylists);

				// The Kindle notice is shown at most once per credentials. The flag is set only
				// after show() returns, so if show() throws IllegalStateException, the flag stays
				// unset and the notice is tried again on the next successful load.
				if (!settings.isSmartListsKindleFirstTimeLoadShown(creds)) {
					final BookList myKindleBooks = lc.findList(
							BookList.BookListType.KINDLE_BOOKS);
					final FragmentManager fm = getFragmentManager();
					boolean show = myKindleBooks != null &&
							!myKindleBooks.isEmpty() &&
							myKindleBooks.itemCount > 0 &&
							!isCancelled() && fm != null && !fm.isDestroyed();
					if (show) {
						try {
							AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity, null);
							builder.setTitle(StringResources2.added_kindle_books);
							builder.setMessage(getString(StringResources2.added_kindle_books_message, myKindleBooks.itemCount));
							builder.setPositiveButton(StringResources2.cool_thanks);
							builder.build().show(getFragmentManager(), null);
							settings.setSmartListsKindleFirstTimeLoadShown(creds, true);
						} catch (IllegalStateException ise) {
							// do nothing in this case
						}
					}
				}

				// update pref so first time load message isn't re-shown
				if (!TextUtils.isEmpty(model.accountId)) {
					settings.setMyBooksFirstTimeLoadShown(true, model.accountId);
				}
			} else if (params.error != null) {
				// we got an error of some sort
				activity.showMessage(StringResources2.store_error_cannot_connect,
						StringResources2.store_error_data_unavailable, StringResources2.retry);
			}
			// error displayed or we ran through the happy path
			resetLoading();
		}

		/**
		 * Hides the wait screen and resets all UI elements affected during
		 * the loading process.
		 */
		void resetLoading() {
			loadTask = null;
			// For a cancelled task the refresh indicator and rotator are left as they are; only a
			// completed task stops them here.
			if (refreshLayout != null && refreshLayout.isRefreshing() &&
					!this.isCancelled()) {
				refreshLayout.setRefreshing(false);
				messageView.removeCallbacks(loadingRotator);
			}
			waitView.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * Rotates display between different messages
     */
    private Runnable loadingRotator = new Runnable() {

		// The index is reloaded from user settings on each run, so the rotation carries on across
		// screens. With three messages and a stored index of 2, messages[2] is shown and 0 is
		// stored for the next run.
		private int messageIndex = 0;
		@Override
		public void run() {
			// ensure the fragment is attached
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity == null || activity.isDestroyed() || activity.isFinishing())
				return;

			messageView.setTitle(null);
			String[] messages = getResources().getStringArray(
					ArrayRes.first_time_library_loading);

			UserSettings settings = ((ComicsApp) getActivity().getApplication())
					.getUserSettings();
			messageIndex = settings.getRotatingWaitMessageIndex();
			messageView.setSubtitle(messages[messageIndex++]);

			if (messageIndex >= messages.length) {
				messageIndex = 0;
			}
			settings.setRotatingWaitMessageIndex(messageIndex);

			// Reposts itself until removeCallbacks in applyModel, resetLoading or onDestroy.
			messageView.postDelayed(this, 15000);
			// update text in 15 seconds
		}
	};

	/** Model for the display of the lists view. */
	static class Model implements Parcelable {
		/** List of Smart List items. */
		private ArrayList<BookList> books;

		/** Type of content to show with the lists. */
		private ContentType source = ContentType.ALL;

		/** Identifier for the account this model contains data for. */
		private String accountId = null;

		/**
		 * The timestamp at which the list items in this model
		 * were loaded.
		 */
		private long loadedAt = 0L;

		/** Saved scroll position of the display. */
		private int scrollPosition = 0;

		public Model() {}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written in exactly the order the Parcel constructor reads them. Changing
			// one side alone misreads every later field.
			dest.writeTypedList(books);
			// source is stored as an enum ordinal, with -1 for null. Reordering the ContentType
			// constants changes what saved states restore to.
			dest.writeInt(this.source == null ? -1 : this.source.ordinal());
			dest.writeLong(this.loadedAt);
			dest.writeInt(this.scrollPosition);
			dest.writeString(this.accountId);
		}

		protected Model(Parcel in) {
			this.books = in.createTypedArrayList(BookList.CREATOR);
			int tmpSource = in.readInt();
			this.source = tmpSource == -1 ? null : ContentType.values()[tmpSource];
			this.loadedAt = in.readLong();
			this.scrollPosition = in.readInt();
			this.accountId = in.readString();
		}

		public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>() {
			@Override
			public Model createFromParcel(Parcel source) {
				return new Model(source);
			}

			@Override
			public Model[] newArray(int size) {
				return new Model[size];
			}
		};
	}

	/**
	 * Allows List items to be updated as this fragment is running.
	 */
	private class ListUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates arriving before an adapter exists are dropped.
			if (listView != null && listView.getAdapter() != null) {
				BookListAdapter apply = (BookListAdapter)listView.getAdapter();
				apply.onListUpdate(intent);
			}
		}
	}

	@Override
	public String getTitle() {
		return "Smart Lists";
	}
}
