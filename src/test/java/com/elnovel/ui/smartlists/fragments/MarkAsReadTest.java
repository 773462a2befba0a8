/*
 * Checks that finishing books from a smart list's multi-select changes only the checked ones. A
 * signed-in user is saved, and a grid on a bare activity is given an adapter for a two-book list.
 * The action mode callback is then started on that grid, and one item is tapped. The test polls
 * until the menu offers Mark as read, taps it, then polls the bookmark store until the tapped book
 * shows full progress. The other book must stay at 0.
 */
package com.elnovel.ui.smartlists.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.GridView;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.client.bookmarks.BookmarkStore;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.smartlists.models.BookListAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Multi-select on a smart list: the checked books are marked read, the others stay unread. */
@RunWith(RobolectricTestRunner.class)
public class MarkAsReadTest {

  @Test
  public void markAsReadFinishesTheCheckedBooks() throws Exception {
    ComicsApp app = (ComicsApp) RuntimeEnvironment.getApplication();
    AppServices.getCredentialsManager(app).saveCredentials(new TokenCredentials("reader-1", "t"),
        null);
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    GridView grid = new GridView(activity);
    activity.setContentView(grid);
    BookList list = new BookList(Arrays.asList("11", "12"),
        BookList.BookListType.RECENTLY_PURCHASED, "Recently purchased", 2, 500, 0);
    grid.setAdapter(new BookListAdapter(list, ContentType.ALL, null));

    BookItemsActionModeCallback callback = new BookItemsActionModeCallback(grid, null,
        new BookItemsActionModeCallback.ModeFinishListener() {
          @Override
          public void run() {
          }
        }, list, null, AppServices.getConnectivityMonitor(app));
    ActionMode mode = activity.startSupportActionMode(callback);
    // The user taps the second book; the menu is worked out from the selection in the background.
    grid.performItemClick(new View(activity), 1, 1);
    // Each pass sleeps 20 ms and then runs the main looper's posted work, so a result from the
    // background reaches the menu; 100 passes limit the wait to about two seconds.
    for (int i = 0; i < 100 && !mode.getMenu().findItem(ViewIds.mark_as_read).isVisible(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    callback.onActionItemClicked(mode, mode.getMenu().findItem(ViewIds.mark_as_read));
    BookmarkStore bookmarks = AppServices.getBookmarkStore(app);
    // The same polling, this time until the store records book 12 as fully read.
    for (int i = 0; i < 100 && bookmarks.getProgress("12") < 100; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(100, bookmarks.getProgress("12"));
    // Book 11 is still at 0, which shows the action reached only the checked position.
    assertEquals(0, bookmarks.getProgress("11"));
  }
}
