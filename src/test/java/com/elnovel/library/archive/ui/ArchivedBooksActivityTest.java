/*
 * Drives the archived books screen from the launcher against a stub server: a signed-in reader
 * takes free issues, archives them and opens the screen from the drawer. The tests check title
 * ordering, search narrowing, unarchiving one book with its own button and the rest through the
 * action mode, and that an archived book leaves My Books until it is unarchived. Each step waits
 * on the main looper for a condition rather than assuming work is done. A signed-out case checks
 * that the message view's button starts the login screen. The helpers share the launcher home
 * activity, the library manager and the stub server fields set up per test.
 */
package com.elnovel.library.archive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.FromLauncher;
import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.purchase.PurchaseState;
import com.elnovel.ui.mybooks.MyBooksActivity;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.widget.MessageView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The archived books screen as the drawer opens it: reader's archive, and signed out. */
@RunWith(RobolectricTestRunner.class)
public class ArchivedBooksActivityTest {

  /**
   * Started before and stopped after every test, so each test sees the server's data fresh.
   */
  private stubserver.StubServer server;
  private ComicsApp app;
  private LibraryManager library;
  private Activity home;

  @Before
  public void setUp() throws Exception {
    // The app's service calls in these tests reach the stub server on port 8089.
    server = stubserver.StubServer.start(8089);
    app = (ComicsApp) RuntimeEnvironment.getApplication();
    library = AppServices.getLibraryManager(app);
  }

  @After
  public void tearDown() {
    // Screens opened from the launcher are closed before the server stops, so no screen keeps
    // working against a stopped server.
    FromLauncher.stopAll();
    server.stop();
  }

  /**
   * Waits on the main looper until the condition holds, with a limit of 400 passed to
   * MainLooper.await.
   */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    MainLooper.await(condition, 400);
  }

  private static CatalogId book(String id) {
    return new CatalogId(Type.BOOK, id);
  }

  /**
   * From the launcher, the reader signs in with the sign-in form, takes the free issues as their
   * Get button does and archives them as My Books' select mode does, then opens the archived
   * books from the drawer.
   */
  private ArchivedBooksActivity openWithArchived(String... ids) throws Exception {
    // Stored in a field so myBooksSeries can later open My Books from the same home screen.
    home = FromLauncher.home();
    FromLauncher.signIn(home, "reader", "secret1");
    PurchaseManager purchases = app.getPurchaseManager();
    TokenCredentials credentials = AppServices.getCredentialsManager(app).getCredentials();
    for (String id : ids) {
      // Each request uses the device account and the signed-in credentials, so the issues become
      // the reader's without a payment step.
      purchases.requestIssue(id, null, purchases.getDeviceAccount(), credentials, "test");
    }
    // Archiving only makes sense once every issue is owned and listed, so both waits must finish
    // first.
    await(() -> Arrays.stream(ids).allMatch(id -> purchases.getPurchaseState(id, credentials)
        == PurchaseState.AVAILABLE_FOR_DOWNLOAD));
    // The library lists them once the inventory sync has cached their summaries.
    await(() -> library.getBookIds(ArchiveStatus.UNARCHIVED).containsAll(
        Arrays.stream(ids).map(ArchivedBooksActivityTest::book).collect(Collectors.toList())));
    // Each recorded purchase starts an inventory sync, which writes the purchases again;
    // archiving comes once the library has been quiet for two seconds.
    for (int quiet = 0, i = 0; quiet < 80 && i < 800; i++, quiet = app.isCachingInventory() ? 0 : quiet + 1) {
      // Each pass waits for the full timeout of 1 because the condition never holds; quiet counts
      // passes in a row with no inventory caching and resets to 0 when caching is seen, so a sync
      // seen at pass 50 pushes the earliest end to pass 130, and 800 passes caps the whole wait.
      MainLooper.await(() -> false, 1);
    }
    // archiveBooks returns true when the archive request succeeded; the test stops here otherwise.
    assertTrue(purchases.archiveBooks(ids));
    // Opening through the drawer item runs the screen the way the app does, not through a direct
    // intent.
    return FromLauncher.open(home, NavigationItem.ARCHIVED_BOOKS, ArchivedBooksActivity.class);
  }

  /** The series My Books shows when opened from the drawer now. */
  private int myBooksSeries() throws Exception {
    // Each call opens a new My Books screen, so the count reflects the library's state at this
    // moment.
    MyBooksActivity myBooks = FromLauncher.open(home, NavigationItem.MY_BOOKS, MyBooksActivity.class);
    // The screen shows either the message view for an empty library or the grid; the wait ends on
    // whichever appears first.
    MainLooper.await(() -> myBooks.findViewById(ViewIds.message).isShown()
        || myBooks.findViewById(ViewIds.grid) != null && myBooks.findViewById(ViewIds.grid).isShown(), 400);
    GridView grid = myBooks.findViewById(ViewIds.grid);
    // A missing or hidden grid counts as zero series, which matches the empty message case.
    return grid != null && grid.isShown() ? grid.getAdapter().getCount() : 0;
  }

  private static View actionModeButton(ArchivedBooksActivity activity, String title) {
    View decor = activity.getWindow().getDecorView();
    // The action mode's buttons are only found once the decor view has a size, so it is measured
    // and laid out at 1080 by 1920.
    decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 1080, 1920);
    return Launcher.find(decor, title);
  }

  private static List<CatalogId> shown(ArchivedBooksActivity activity) {
    RecyclerView list = activity.findViewById(ViewIds.recyclerView);
    ArchivedBooksAdapter adapter = (ArchivedBooksAdapter) list.getAdapter();
    List<CatalogId> ids = new java.util.ArrayList<>();
    // While the list is hidden, for example behind the empty state, the result is empty even if
    // the adapter still holds items.
    if (list.getVisibility() == View.VISIBLE) {
      for (int i = 0; i < adapter.getItemCount(); i++) {
        ids.add(adapter.getItemProvider().getKey(i));
      }
    }
    return ids;
  }

  @Test
  public void archivedBooksAreListedSearchedAndUnarchivedOneThenTwo() throws Exception {
    ArchivedBooksActivity activity = openWithArchived("101", "201", "302");
    // Books load asynchronously, so the wait ends only once all three archived ids are shown.
    await(() -> shown(activity).size() == 3);
    // Title order, leading article aside: Moon Bakery, Quiet Harbor, Skyward.
    assertEquals(Arrays.asList(book("302"), book("201"), book("101")), shown(activity));

    // Search as you type narrows the list to the matching titles.
    activity.onQueryTextChange("sky");
    // The query filters as it changes; only "101" has a title with the letters entered.
    await(() -> shown(activity).size() == 1);
    assertEquals(Collections.singletonList(book("101")), shown(activity));

    // One book's own button unarchives it; the full list comes back without it.
    RecyclerView list = activity.findViewById(ViewIds.recyclerView);
    // The list must be measured and laid out before it has child views to click.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    assertNotNull(Launcher.find(list.getChildAt(0), "Vol. 1, Issue 1"));
    // Only one row is shown under the filter, so child 0 is book "101".
    list.getChildAt(0).findViewById(ViewIds.unarchive).performClick();
    await(() -> shown(activity).size() == 2);
    // The confirmation text counts the books unarchived by this one action.
    assertNotNull(Launcher.find(activity.getWindow().getDecorView(), "Books unarchived: 1"));
    assertEquals(Arrays.asList(book("302"), book("201")), shown(activity));
    assertTrue(library.getBookIds(ArchiveStatus.UNARCHIVED).contains(book("101")));

    // Select, Select all, Unarchive in the action mode: both go back and the empty state shows.
    shadowOf(activity).clickMenuItem(ViewIds.multi_select);
    // Clicking the menu item starts the action mode; idling the main looper lets its views appear
    // before they are looked up.
    shadowOf(Looper.getMainLooper()).idle();
    actionModeButton(activity, "Select all").performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(Launcher.find(activity.getWindow().getDecorView(), "2 selected"));
    actionModeButton(activity, "Unarchive").performClick();
    // The wait ends only when the library has no archived books left and the empty state is
    // visible, so the later checks don't race the update.
    await(() -> library.getBookIds(ArchiveStatus.ARCHIVED).isEmpty()
        && activity.findViewById(ViewIds.messageView).getVisibility() == View.VISIBLE);
    assertEquals(new HashSet<>(Arrays.asList(book("101"), book("201"), book("302"))),
        new HashSet<>(library.getBookIds(ArchiveStatus.UNARCHIVED)));
    assertTrue(shown(activity).isEmpty());
  }

  @Test
  public void anArchivedBookLeavesMyBooksAndReturnsWhenUnarchived() throws Exception {
    ArchivedBooksActivity activity = openWithArchived("101", "201");
    await(() -> shown(activity).size() == 2);
    // Both issues are archived, so My Books shows no series at all.
    assertEquals(0, myBooksSeries());

    RecyclerView list = activity.findViewById(ViewIds.recyclerView);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    // Child 1 is the second row in title order; unarchiving it brings one series back to My Books.
    list.getChildAt(1).findViewById(ViewIds.unarchive).performClick();
    await(() -> shown(activity).size() == 1);
    assertEquals(1, myBooksSeries());
  }

  @Test
  public void signedOutShowsTheSignInPrompt() throws Exception {
    // Clearing the credentials before opening makes the screen take its signed-out path.
    AppServices.getCredentialsManager(app).clear();
    ArchivedBooksActivity activity = FromLauncher.open(FromLauncher.home(),
        NavigationItem.ARCHIVED_BOOKS, ArchivedBooksActivity.class);
    MessageView message = activity.findViewById(ViewIds.messageView);
    assertEquals(View.VISIBLE, message.getVisibility());
    Button signIn = null;
    // The last Button among the message view's children is taken as the sign-in button.
    for (int i = 0; i < message.getChildCount(); i++) {
      if (message.getChildAt(i) instanceof Button) {
        signIn = (Button) message.getChildAt(i);
      }
    }
    // The click only starts an activity; the shadow records the intent, whose target must be the
    // login screen.
    signIn.performClick();
    assertEquals(LoginActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
