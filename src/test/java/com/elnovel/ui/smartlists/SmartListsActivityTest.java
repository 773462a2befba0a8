/*
 * Robolectric tests that drive the smart lists screen from the launcher against a stub server,
 * with the user signed in and owning two books, and check the rows, the tiles' Download and open
 * actions, and the select-mode menus. Before each test the server starts on port 8089 and the card
 * is mounted. After each test every screen is stopped, the server stops and the broadcast manager
 * is dropped. The view helpers share one walk: tiles gathers every BookItemView below a group,
 * collect limits that to the rows holding a title, tile picks one tile by its title prefix, and
 * offeringDownload reads titles from the text order. Background loading is waited out through
 * MainLooper.await with a 400 limit.
 */
package com.elnovel.ui.smartlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.FromLauncher;
import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Smart lists as the signed-in reader opens them from the drawer: named rows of the user's books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SmartListsActivityTest {

  private static final String HARBOR = "Quiet Harbor Vol. 1 #1";
  /**
   * The two titles of openWithTwoBooks' books, as tiles show them while neither book is on the
   * device.
   */
  private static final List<String> BOTH = Arrays.asList("Skyward Vol. 1 #1", HARBOR);

  private StubServer server;

  @Before
  public void setUp() throws Exception {
    // Started per test on a fixed port, so tearDown has to stop it before the next test can start
    // its own.
    server = StubServer.start(8089);
    FromLauncher.mountCard();
  }

  /** Each test's app is made after these: it alone takes its download requests. */
  @BeforeClass
  public static void dropBroadcastManager() throws Exception {
    FromLauncher.dropBroadcastManager();
  }

  @After
  public void tearDown() throws Exception {
    // Screens stop before the server, so no screen is still talking to a stopped server; the
    // broadcast manager is dropped last, leaving the next test's app its own.
    FromLauncher.stopAll();
    server.stop();
    FromLauncher.dropBroadcastManager();
  }

  /** From the launcher, signed in with Skyward #1 and Quiet Harbor #1 taken on the server. */
  private SmartListsActivity openWithTwoBooks() throws Exception {
    // The server gives the user books 101 and 201; the second test shows 101 is Skyward #1 by the
    // comicId its tile opens.
    FromLauncher.ownOnServer("reader", "secret1", 101, 201);
    Activity home = FromLauncher.home();
    FromLauncher.signIn(home, "reader", "secret1");
    // The lists are filled from the device's library, so the screen opens only once the sign-in's
    // sync is no longer running.
    MainLooper.await(() -> !((ComicsApp) home.getApplication()).isSyncOngoing(), 400);
    return FromLauncher.open(home, NavigationItem.SMART_LISTS, SmartListsActivity.class);
  }

  @Test
  public void namedRowsHoldTheUsersBooks() throws Exception {
    SmartListsActivity activity = openWithTwoBooks();
    ListView lists = activity.findViewById(ViewIds.listView);
    List<View> shown = new ArrayList<>();
    // The lists load in the background: the server's definitions, filled from the device.
    MainLooper.await(() -> {
      // The lambda runs again on every try, so the list is emptied first; otherwise tiles from
      // earlier tries would pile up and the count would pass too soon.
      shown.clear();
      collect(lists, "Recently purchased", shown);
      return shown.size() == 2;
    }, 400);
    assertEquals(2, shown.size());
  }

  /** The titles of the tiles that offer Download (a tile shows its title, then its control). */
  private static Set<String> offeringDownload(View view) {
    List<String> texts = Launcher.texts(view);
    Set<String> titles = new HashSet<>();
    // Starts at 1 because each Download is paired with the text just before it: texts [A,
    // Download, B, Read] give {A}, and a Download at index 0 has no title and is skipped.
    for (int i = 1; i < texts.size(); i++) {
      if ("Download".equals(texts.get(i))) {
        titles.add(texts.get(i - 1));
      }
    }
    return titles;
  }

  /** The first tile whose title begins with the series' name, or null. */
  private static View tile(ViewGroup view, String series) {
    List<View> tiles = new ArrayList<>();
    // Tiles come depth-first in child order, so with a prefix such as "Skyward" the first matching
    // tile in the tree wins.
    tiles(view, tiles);
    for (View tile : tiles) {
      // The empty check keeps get(0) from failing on a tile that shows no text yet.
      if (!Launcher.texts(tile).isEmpty() && Launcher.texts(tile).get(0).startsWith(series)) {
        return tile;
      }
    }
    return null;
  }

  /** Taps the tile of the series; returns the screen it opens. */
  private static Intent tapTile(Activity activity, ViewGroup view, String series) {
    // Drains the shadow's record of started screens, so the call after the tap returns only what
    // this tap started.
    while (shadowOf(activity).getNextStartedActivity() != null) {
      // The screens started before.
    }
    View tile = tile(view, series);
    // A grid's tiles are its items, so the click goes through the grid's item click with the
    // tile's index among its children; a row's tile is clicked itself.
    if (view instanceof GridView) {
      ((GridView) view).performItemClick(tile, view.indexOfChild(tile), 0);
    } else {
      tile.performClick();
    }
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void aRowsTileOpensItsBookAsSeeAllDoesAndOnlyTheBookNotOnTheDeviceOffersDownload()
      throws Exception {
    SmartListsActivity activity = openWithTwoBooks();
    ListView lists = activity.findViewById(ViewIds.listView);
    // Neither book is on the device yet, so both tiles must offer Download before anything is
    // tapped.
    MainLooper.await(() -> offeringDownload(lists).equals(new HashSet<>(BOTH)), 400);
    assertEquals(new HashSet<>(BOTH), offeringDownload(lists));

    // Skyward's Download in a row, until its download ends.
    Launcher.find(tile(lists, "Skyward"), "Download").performClick();
    LibraryStore library = AppServices.getLibraryStore(activity);
    // The library holds 101 once Skyward's download has ended; only then does its tile stop
    // offering Download.
    MainLooper.await(() -> library.contains("101"), 400);
    assertEquals(Collections.singleton(HARBOR), offeringDownload(lists));
    Intent fromRow = tapTile(activity, lists, "Skyward");
    assertEquals(ComicReaderActivity.class.getName(), fromRow.getComponent().getClassName());
    assertEquals("101", fromRow.getStringExtra("comicId"));

    // See all of Recently purchased, refreshed: the same.
    View header = (View) Launcher.find(lists, "Recently purchased").getParent();
    Launcher.find(header, "See all").performClick();
    MainLooper.await(() -> activity.findViewById(ViewIds.gridView) != null, 400);
    GridView grid = activity.findViewById(ViewIds.gridView);
    // The reload menu item refreshes the grid; the wait lasts until the swipe refresh has stopped
    // and both tiles are back.
    shadowOf(activity).clickMenuItem(ViewIds.StoreMenu_reload);
    MainLooper.await(() -> !((SwipeRefreshLayout) activity.findViewById(ViewIds.swipeRefreshLayout))
        .isRefreshing() && tile(grid, "Skyward") != null && tile(grid, HARBOR) != null, 400);
    assertEquals(Collections.singleton(HARBOR), offeringDownload(grid));
    Intent fromSeeAll = tapTile(activity, grid, "Skyward");
    // filterEquals compares action, data, type, component and categories but not extras, so the
    // comicId is checked on its own below.
    assertTrue(fromRow.filterEquals(fromSeeAll));
    assertEquals("101", fromSeeAll.getStringExtra("comicId"));
  }

  /** Opens the row's See all, once it holds books, in select mode with all of them selected. */
  private static Menu selectAll(SmartListsActivity activity, String row) throws Exception {
    // Waits for the row's title, taps the See all in its header, and then waits until the grid
    // that opens has tiles. Multi-select is turned on from the menu, and the main looper is idled
    // so the action mode exists before its menu is read. The menu is returned because its items'
    // visibility is worked out later, so callers wait on it.
    ListView lists = activity.findViewById(ViewIds.listView);
    MainLooper.await(() -> Launcher.find(lists, row) != null, 400);
    Launcher.find((View) Launcher.find(lists, row).getParent(), "See all").performClick();
    MainLooper.await(() -> activity.findViewById(ViewIds.gridView) != null
        && ((GridView) activity.findViewById(ViewIds.gridView)).getChildCount() > 0, 400);
    shadowOf(activity).clickMenuItem(ViewIds.multi_select);
    shadowOf(Looper.getMainLooper()).idle();
    Menu menu = Launcher.selectModeMenu(activity.getWindow().getDecorView());
    menu.performIdentifierAction(ViewIds.select, 0);
    return menu;
  }

  /** A borrowed book on the device ahead of owned ones off it: the select mode offers Archive. */
  @Test
  public void selectingABorrowedBookOnTheDeviceAheadOfOwnedOnesOffItOffersArchive() throws Exception {
    // The server makes the user a member with book 102 borrowed, so a Borrowed books row and a
    // Skyward #2 tile appear.
    server.setMember("reader", "102");
    SmartListsActivity activity = openWithTwoBooks();
    ListView lists = activity.findViewById(ViewIds.listView);
    MainLooper.await(() -> tile(lists, "Skyward Vol. 1 #2") != null, 400);
    Launcher.find(tile(lists, "Skyward Vol. 1 #2"), "Download").performClick();
    // Waits until book 102 is on the device, making it the borrowed book on the device that the
    // test needs.
    MainLooper.await(() -> AppServices.getLibraryStore(activity).contains("102"), 400);

    // Marked unread in Borrowed books, Skyward #2 leads Unread, ahead of the owned books.
    Menu borrowed = selectAll(activity, "Borrowed books");
    // Mark as unread shows only once the selection's menu has been worked out, so it is awaited
    // before it is used.
    MainLooper.await(() -> borrowed.findItem(ViewIds.mark_as_unread).isVisible(), 400);
    borrowed.performIdentifierAction(ViewIds.mark_as_unread, 0);
    // Its select mode ends, back to the rows.
    MainLooper.await(() -> activity.findViewById(ViewIds.radioGroupSource).isShown(), 400);
    activity.onBackPressed();
    Menu unread = selectAll(activity, "Unread");
    // Return book showing means Unread's menu is worked out; Archive is then checked on that same
    // menu.
    MainLooper.await(() -> unread.findItem(ViewIds.return_book).isVisible(), 400);
    assertTrue(unread.findItem(ViewIds.archive).isVisible());
  }

  /** The tiles of the row whose title is the given one. */
  private static void collect(ViewGroup group, String row, List<View> out) {
    // Only the group's direct children are looked at: any child whose subtree holds the exact row
    // title adds all of its tiles, so a row's tiles count only when the title sits inside the row.
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof ViewGroup && hasText((ViewGroup) child, row)) {
        tiles((ViewGroup) child, out);
      }
    }
  }

  private static boolean hasText(ViewGroup group, String text) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      // contentEquals compares the shown CharSequence by content, so styled text still matches,
      // and only an exact title matches, not a longer text that contains it.
      if (child instanceof TextView && text.contentEquals(((TextView) child).getText())
          || child instanceof ViewGroup && hasText((ViewGroup) child, text)) {
        return true;
      }
    }
    return false;
  }

  private static void tiles(ViewGroup group, List<View> out) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      // The walk stops at a BookItemView, so views nested inside a tile are never counted as
      // tiles.
      if (child instanceof BookItemView) {
        out.add(child);
      } else if (child instanceof ViewGroup) {
        tiles((ViewGroup) child, out);
      }
    }
  }
}
