package com.elnovel.ui.mybooks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.StringResources2;
import app.resources.ViewIds;

import app.util.ImageUtils;
import app.subscription.SubscriptionManager;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortableList;
import com.elnovel.ui.BaseFragment;

/**
 * Base class for the various fragments associated with My Books functionality.
 */
public abstract class BaseMyBooksFragment extends BaseFragment {

  protected SubscriptionManager inventoryCache;

  protected LibraryManager libraryStore;

  /**
   * Flag to determine whether an inventory sync is ongoing or not.
   */
  protected boolean syncOngoing;

  /**
   * Flag to determine whether or not we will respond to the "sync starting" event from the
   * caching operation. It is set when this fragment requests a re-sync.
   */
  private boolean respondToCacheTask;

  /**
   * Broadcast receiver for CacheTask events.
   *
   * Will only act on the "Sync Starting" event if this fragment should respond to it; any other
   * event is treated as the sync having stopped.
   */
  private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // These are the same two actions registered in onStart.
      boolean isValidEvent = "CacheUserInventoryTask".equals(action)
          || "reconnectedCacheInventory".equals(action);

      if (!isValidEvent) {
        return;
      }

      // A missing extra reads as -1 and is handled as a stop.
      int broadcastEventResult = intent.getIntExtra("KEY_EVENT", -1);
      // event 0 marks the start of a sync
      if ((broadcastEventResult == 0) && respondToCacheTask) {
        // A start event that this fragment did not request falls through to the else branch and is
        // treated as stopped.
        syncOngoing = true;
        onSyncStarted();
      }
      else {
        syncOngoing = false;
        // Any non-start event clears the flag, so each requestResync responds to at most one
        // start.
        respondToCacheTask = false;

        onSyncStopped();
      }
    }
  };

  /**
   * Requests a Re-Sync of the cache.
   */
  protected void requestResync() {
    // The flags are set before sending because sendBroadcastSync runs receivers immediately. A
    // start event raised during that call must already see respondToCacheTask set.
    syncOngoing = true;
    respondToCacheTask = true;

    Intent intent = new Intent("requestReSync");
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
  }

  /**
   * Requests a reload of the data.
   */
  protected void requestReload() {
    Intent intent = new Intent("requestReload");
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
  }

  protected void requestSetMenuVisibility(int visibility) {
    Intent intent = new Intent("requestSetMenuVisibility");
    // The visibility value travels in the "menuVisibility" extra.
    intent.putExtra("menuVisibility", visibility);

    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
  }

  protected void requestShowProgressBar() {
    Intent intent = new Intent("requestShowProgressBar");
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
  }

  /**
   * Called when an inventory sync has started.
   */
  protected void onSyncStarted() {
    // no-op, by default
  }

  /**
   * Called when an inventory sync has stopped.
   */
  protected void onSyncStopped() {
    // no-op, by default
  }

  /**
   * Called after the content has been refreshed.
   */
  public void onContentRefreshed() {
    // no-op, by default
  }

  /**
   * Displays the given list on this page.
   */
  public abstract void displayList(String key, int position,
                                   SortableList<String,String> topLevelList);

  /**
   * @return the resource id of the text to be displayed in the empty view for this page
   */
  public abstract int getEmptyStateResId();

  /**
   * @return the title of this page
   */
  public abstract String getTitleText();

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ComicsApp app = (ComicsApp) getActivity().getApplication();
    // This runs after onCreate, so the app's current sync state replaces any value restored from
    // saved state.
    syncOngoing = app.isSyncOngoing();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    inventoryCache = SubscriptionManager.getInstance(getContext());
    libraryStore = LibraryManager.getInstance(getContext());
    ImageUtils.getRequestQueue(getContext());

    // Restoring respondToCacheTask lets a resync requested before recreation still react to its
    // start event.
    if (savedInstanceState != null) {
      syncOngoing = savedInstanceState.getBoolean("isSyncOngoing", false);
      respondToCacheTask = savedInstanceState.getBoolean("shouldRespondToCacheTask", false);
    }
    else {
      respondToCacheTask = false;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // These keys must match those read in onCreate.
    outState.putBoolean("isSyncOngoing", syncOngoing);
    outState.putBoolean("shouldRespondToCacheTask", respondToCacheTask);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The receiver is registered only between onStart and onStop, so events sent while stopped are
    // never seen.
    IntentFilter filter = new IntentFilter("CacheUserInventoryTask");
    filter.addAction("reconnectedCacheInventory");

    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(cacheReceiver, filter);
  }

  @Override
  public void onStop() {
    LocalBroadcastManager.getInstance(getActivity())
        .unregisterReceiver(cacheReceiver);

    super.onStop();
  }

  /** Hides the shown content while new content loads. */
  protected void hideContent() {
    // no-op, by default
  }

  /** Shows the content once it is loaded. */
  protected void updateContentVisibility() {
    // no-op, by default
  }

  /** Selects the given group and book; the name the display fragments call displayList by. */
  public void restoreSelection(String key, int position, SortableList<String, String> group) {
    displayList(key, position, group);
  }

  /** @return the position of the selected book, as getEmptyStateResId gives it */
  public int getBookIndex() {
    return getEmptyStateResId();
  }

  /** @return the key of the selected group, as getTitleText gives it */
  public String getGroupIndex() {
    return getTitleText();
  }

  /** Shows the given message in the empty view, in place of the list. */
  protected void showEmptyMessage(int message) {
    View view = getView();
    TextView emptyView = view == null ? null : (TextView) view.findViewById(ViewIds.emptyView);
    if (emptyView != null) {
      emptyView.setText(message);
      emptyView.setVisibility(View.VISIBLE);
      view.findViewById(ViewIds.list).setVisibility(View.INVISIBLE);
    }
  }

  /** Shows the list in place of the empty view. */
  protected void showContent() {
    View view = getView();
    if (view != null) {
      View emptyView = view.findViewById(ViewIds.emptyView);
      if (emptyView != null) {
        emptyView.setVisibility(View.GONE);
      }
      view.findViewById(ViewIds.list).setVisibility(View.VISIBLE);
    }
    updateContentVisibility();
  }

  protected void showLoadError() {
    showEmptyMessage(StringResources2.store_error_cannot_connect);
  }

  /** Shows the empty view's text (getEmptyStateResId) while the list has no rows. */
  protected void refreshEmptyState() {
    View view = getView();
    ListView list = view == null ? null : (ListView) view.findViewById(ViewIds.list);
    if (list != null && list.getAdapter() != null && list.getAdapter().isEmpty()
        && getEmptyStateResId() != 0) {
      showEmptyMessage(getEmptyStateResId());
    } else {
      showContent();
    }
  }
}
