/*
 * Hosts the My Books display fragment and builds its groups. The fragment calls showDisplay, which
 * cancels any running grouping task and starts the one for the chosen sort mode. When that task
 * finishes, it passes the groups to the fragment and refreshes the action bar. groupsTask is the
 * only shared state and holds at most one task. A local broadcast receiver, registered from
 * onStart to onStop, shows the sign-in prompt or reloads the fragment's items. The search box
 * forwards each query change to the fragment's filter.
 */
package com.elnovel.ui.mybooks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import app.async.BackgroundTask;
import app.network2.AppServices;
import app.resources.IdResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.task.CacheUserInventoryTask;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.tasks.BaseSeriesGroupsTask;
import com.elnovel.ui.mybooks.tasks.PurchaseDateGroupsTask;
import com.elnovel.ui.mybooks.tasks.TitleGroupsTask;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.StoreActivity;

import java.util.List;
import java.util.Map;

/**
 * My Books: the signed-in user's library in a MyBooksDisplayFragment. The fragment asks for a
 * display through showDisplay; the groups are built here by the grouping task of the sort mode
 * and handed back through setItemGroups. Signed out, a sign-in prompt shows instead.
 */
public class MyBooksActivity extends StoreActivity {

  private static final String TAG_DISPLAY = "MyBooksDisplayFragment";

  private BackgroundTask<Void, Void, Map<String, List<SortableList<String, String>>>> groupsTask;

  /** The sign-in request of the display, and the end of a library sync, which reloads it. */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if ("BaseMyBooksFragment_signInRequired".equals(intent.getAction())) {
        showSignInPrompt();
      } else if (intent.getIntExtra("KEY_EVENT", -1) != 0) {
        BaseMyBooksDisplayFragment display = getDisplayFragment();
        if (display != null) {
          display.reloadItems();
        }
      }
    }
  };

  public static void start(Context context) {
    context.startActivity(new Intent(context, MyBooksActivity.class));
  }

  private void addDisplayFragment() {
    getSupportFragmentManager().beginTransaction()
        .add(ViewIds.contentContainer, MyBooksDisplayFragment.newInstance(), TAG_DISPLAY)
        .commit();
  }

  private BaseMyBooksDisplayFragment getDisplayFragment() {
    Fragment shown = getSupportFragmentManager().findFragmentById(ViewIds.contentContainer);
    // Prefers whatever display fragment sits in the container and falls back to the tagged one.
    // The cast of the tagged fragment assumes that tag only ever holds a display fragment.
    return shown instanceof BaseMyBooksDisplayFragment ? (BaseMyBooksDisplayFragment) shown
        : (BaseMyBooksDisplayFragment) getSupportFragmentManager().findFragmentByTag(TAG_DISPLAY);
  }

  private void showSignInPrompt() {
    showMessage(StringResources2.sign_in, StringResources2.sign_in_to_view_lists,
        StringResources2.action_sign_in);
  }

  /** Builds the groups for the given display and hands them to the display fragment. */
  public void showDisplay(MyBooksMenuView.DisplayConfig config, String filter) {
    if (groupsTask != null) {
      // Only one grouping task is held at a time; the previous one is cancelled before the new one
      // is built.
      groupsTask.cancel(true);
    }
    LibraryManager library = AppServices.getLibraryManager(this);
    // The index reads the account from the credentials; the tasks' account slot carries what the
    // index takes there (no letter for titles, the filter for series).
    switch (config.sortMode) {
      case SERIES:
        groupsTask = new BaseSeriesGroupsTask(config.sortOrder, config.contentType, filter,
            library) {
          // Every variant ends the same way. The config and filter captured here are passed on, so
          // the action bar matches the request that produced these groups.
          @Override protected void onPostExecute(
              Map<String, List<SortableList<String, String>>> groups) {
            showGroups(groups, config, filter);
          }
        };
        break;
      case PURCHASE_DATE:
        groupsTask = new PurchaseDateGroupsTask(this, config.sortOrder, config.contentType, null,
            filter, library) {
          @Override protected void onPostExecute(
              Map<String, List<SortableList<String, String>>> groups) {
            showGroups(groups, config, filter);
          }
        };
        break;
      default:
        groupsTask = new TitleGroupsTask(config.sortOrder, config.contentType, null, filter,
            library) {
          @Override protected void onPostExecute(
              Map<String, List<SortableList<String, String>>> groups) {
            showGroups(groups, config, filter);
          }
        };
        break;
    }
    groupsTask.execute();
  }

  private void showGroups(Map<String, List<SortableList<String, String>>> groups,
      MyBooksMenuView.DisplayConfig config, String filter) {
    // Cleared first, so onStop and the next showDisplay do not cancel a task that has already
    // finished.
    groupsTask = null;
    BaseMyBooksDisplayFragment display = getDisplayFragment();
    if (display != null) {
      display.setItemGroups(groups);
      // The groups are handed in even when null or empty, and only after that is onLoadEmpty
      // called.
      if (groups == null || groups.isEmpty()) {
        display.onLoadEmpty();
      }
    }
    // Runs even when no display fragment is found, so the title and subtitle still follow the
    // latest request.
    updateActionBar(config, filter);
  }

  /** The title, with the filter under it while one is set. */
  public void updateActionBar(MyBooksMenuView.DisplayConfig config, String filter) {
    // Assumes the action bar is present. The title is the same for every config, and an empty or
    // null filter clears the subtitle.
    getSupportActionBar().setTitle(StringResources2.activity_my_comics);
    getSupportActionBar().setSubtitle(TextUtils.isEmpty(filter) ? null : filter);
  }

  @Override protected NavigationItem getNavigationItem() {
    return NavigationItem.MY_BOOKS;
  }

  @Override protected boolean managesOwnContent() {
    return true;
  }

  @Override protected boolean isStoreContent() {
    return false;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On a fresh start with a signed-in user the fragment is added. After recreation the fragment
    // manager restores the old one instead.
    if (savedInstanceState == null
        && !AppServices.getAuthClient(this).isLoggedOut()) {
      addDisplayFragment();
    }
  }

  @Override protected void onStart() {
    super.onStart();
    // Registered here and unregistered in onStop, so broadcasts sent while the activity is stopped
    // are not received.
    IntentFilter filter = new IntentFilter("BaseMyBooksFragment_signInRequired");
    filter.addAction("CacheUserInventoryTask");
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    if (AppServices.getAuthClient(this).isLoggedOut()) {
      showSignInPrompt();
    } else if (getDisplayFragment() == null) {
      hideMessage();
      addDisplayFragment();
    }
  }

  @Override protected void onStop() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    // Any running grouping task is cancelled and the field is cleared, keeping showDisplay's rule
    // that at most one task is held.
    if (groupsTask != null) {
      groupsTask.cancel(true);
      groupsTask = null;
    }
    super.onStop();
  }

  /** The search item narrows the library to the books whose titles hold the query. */
  @Override protected boolean isSearchEnabled() {
    return false;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(IdResources.search, menu);
    menu.removeItem(ViewIds.SearchMenu_shoppingCart);
    SearchView search = (SearchView) menu.findItem(ViewIds.SearchMenu_search).getActionView();
    search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String query) {
        return false;
      }

      @Override public boolean onQueryTextChange(String query) {
        BaseMyBooksDisplayFragment display = getDisplayFragment();
        if (display != null) {
          // Every change, including clearing the box to an empty string, goes straight to the
          // display's filter.
          display.setFilterQuery(query);
        }
        return false;
      }
    });
    return true;
  }

  /** Refresh of an empty library, whose menu hides the grid that takes it, syncs from here. */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    BaseMyBooksDisplayFragment display = getDisplayFragment();
    if (item.getItemId() == ViewIds.StoreMenu_reload && display != null
        && !display.isMenuVisible()) {
      // Clears the inventory cache state with false, then asks for a resync through a synchronous
      // local broadcast. Returning true marks the item handled, so the parent's reload handling is
      // skipped.
      CacheUserInventoryTask.resetCacheState(this, false);
      LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("requestReSync"));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onMessageAction() {
    LoginActivity.start(this);
  }
}
