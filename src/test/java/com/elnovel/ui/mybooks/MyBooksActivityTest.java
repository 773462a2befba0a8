/*
 * Exercises My Books end to end under Robolectric. Each test starts a stub server, mounts the
 * card, reaches the screen from the launcher and drives it through the toolbar, the menu bar,
 * select mode and series menus. Because the work finishes asynchronously, every check first waits
 * on the main looper until the visible rows, the message view or the library index reach the
 * expected state. shown() reads book ids out of whichever grid or list is visible, and teardown
 * stops every screen and the server so no state leaks into the next test.
 */
package com.elnovel.ui.mybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Adapter;
import android.widget.TextView;

import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.FromLauncher;
import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortableList;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.navigation.NavigationItem;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** My Books as the reader reaches it from the launcher, signed in, with books taken on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyBooksActivityTest {

  /**
   * The server is started fresh for each test. home and activity are set by signInAndOpen or by
   * the test itself, and activity is what shown(), message() and actionMenu() read from.
   */
  private StubServer server;
  private Activity home;
  private MyBooksActivity activity;

  @Before
  public void setUp() throws Exception {
    server = StubServer.start(8089);
    FromLauncher.mountCard();
  }

  /** Stopped, the screens leave the broadcast manager (a singleton) before the next test. */
  @After
  public void tearDown() {
    FromLauncher.stopAll();
    server.stop();
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Every wait in this class goes through here with the same limit of 400, so the limit is
    // changed in one place.
    MainLooper.await(condition, 400);
  }

  /** From the launcher: signs the reader in, then opens My Books from the drawer. */
  private MyBooksActivity signInAndOpen() throws Exception {
    home = FromLauncher.home();
    FromLauncher.signIn(home, "reader", "secret1");
    activity = FromLauncher.open(home, NavigationItem.MY_BOOKS, MyBooksActivity.class);
    return activity;
  }

  /** With Skyward #1 and Quiet Harbor #1 taken on the server, the reader opens My Books. */
  private void openWithTwoBooks() throws Exception {
    // Both books are owned on the server before sign-in, so signing in must bring them in. Waiting
    // for two rows keeps the assertions from running before they arrive.
    FromLauncher.ownOnServer("reader", "secret1", 101, 201);
    signInAndOpen();
    await(() -> shown().size() == 2);
  }

  /** The book ids of each row the shown grid or list holds, or none while it is hidden. */
  private List<List<String>> shown() {
    List<List<String>> rows = new ArrayList<>();
    // visibleList returns null while the content is hidden, for instance while the empty-library
    // message shows, and shown() then returns an empty list.
    AbsListView view = visibleList(activity.findViewById(ViewIds.contentContainer));
    Adapter adapter = view == null ? null : view.getAdapter();
    // Only adapter items that are a SortableList whose first element is a String count as rows;
    // every other item is skipped.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      // A list's section rows hold the section's series.
      if (adapter.getItem(i) instanceof SortableList
          && ((SortableList<?, ?>) adapter.getItem(i)).get(0) instanceof String) {
        // Copied into an ArrayList, so comparing it with Arrays.asList lists follows List.equals
        // whatever SortableList itself defines.
        rows.add(new ArrayList<>((SortableList<String, String>) adapter.getItem(i)));
      }
    }
    return rows;
  }

  private static AbsListView visibleList(View view) {
    // isShown is false when the view or any ancestor is not visible, so a hidden grid is skipped
    // even while it holds data. The depth-first search returns the first shown AbsListView it
    // finds.
    if (view == null || !view.isShown()) {
      return null;
    }
    if (view instanceof AbsListView) {
      return (AbsListView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        AbsListView found = visibleList(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Returns an empty string while the message view is hidden, so the startsWith waits simply keep
   * waiting while books are shown.
   */
  private String message() {
    TextView message = activity.findViewById(ViewIds.message);
    return message.isShown() ? message.getText().toString() : "";
  }

  @Test
  public void signingInBringsTheServersPurchasesIntoMyBooks() throws Exception {
    openWithTwoBooks();
    // Two rows of one id each. Quiet Harbor's 201 comes before Skyward's 101; the search test
    // shows that 101 is the id matching "sky".
    assertEquals(Arrays.asList(Arrays.asList("201"), Arrays.asList("101")), shown());
  }

  /** Signed out, My Books asks to sign in; back from signing in there, it shows the books. */
  @Test
  public void signingInFromMyBooksPromptShowsTheBooksOnReturn() throws Exception {
    FromLauncher.ownOnServer("reader", "secret1", 101, 201);
    home = FromLauncher.home();
    // Opens My Books while signed out, with the intent that the drawer row would start, so the
    // sign-in prompt is what shows.
    ActivityController<MyBooksActivity> myBooks = Robolectric.buildActivity(MyBooksActivity.class,
        Launcher.tapDrawerRow((NavigationActivity) home, NavigationItem.MY_BOOKS)).setup();
    activity = myBooks.get();
    ViewGroup prompt = activity.findViewById(ViewIds.message);
    // Clicks every Button in the prompt. The sign-in screen this starts is read back from the
    // activity's shadow below.
    for (int i = 0; i < prompt.getChildCount(); i++) {
      if (prompt.getChildAt(i) instanceof Button) {
        prompt.getChildAt(i).performClick();
      }
    }
    // My Books is paused and stopped as if the sign-in screen covered it, then restarted
    // afterwards. The books must therefore arrive through its return to the foreground.
    myBooks.pause().stop();
    Launcher.signIn(shadowOf(activity).getNextStartedActivity(), "reader", "secret1");
    myBooks.start().resume();

    await(() -> shown().size() == 2);
    // Once the reader is signed in, the prompt is gone rather than merely covered.
    assertEquals(View.GONE, prompt.getVisibility());
    myBooks.pause().stop();
  }

  @Test
  public void refreshOfTheEmptyLibraryBringsBooksTakenElsewhere() throws Exception {
    signInAndOpen();
    // Waiting for the empty message first means book 101 is added on the server only after My
    // Books has loaded an empty library, so it can appear only through the refresh.
    await(() -> message().startsWith("Your library is empty"));
    FromLauncher.ownOnServer("reader", "secret1", 101);

    // The reload item must be visible in the toolbar's menu while the library is empty;
    // clickMenuItem then runs its handler.
    MenuItem refresh = ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu()
        .findItem(ViewIds.StoreMenu_reload);
    assertTrue(refresh.isVisible());
    shadowOf(activity).clickMenuItem(ViewIds.StoreMenu_reload);
    await(() -> shown().size() == 1);
    assertEquals(Arrays.asList(Arrays.asList("101")), shown());
  }

  /** The select mode's menu, as its bar shows it. */
  private Menu actionMenu() {
    // The whole window is measured and laid out at 1080 by 1920 so the select mode's bar has views
    // to read its menu from. Callers fetch the menu afresh each time because its items change with
    // the selection.
    View decor = activity.getWindow().getDecorView();
    decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 1080, 1920);
    return Launcher.selectModeMenu(decor);
  }

  /** Select, Select all, then the action once the selection offers it (taps on its menu's items). */
  private void onAll(int action) throws Exception {
    // Enters select mode and idles so its bar appears, then selects all. It waits for the action
    // to become visible because the menu updates only after the selection is processed.
    shadowOf(activity).clickMenuItem(ViewIds.multi_select);
    shadowOf(Looper.getMainLooper()).idle();
    actionMenu().performIdentifierAction(ViewIds.select, 0);
    await(() -> actionMenu().findItem(action).isVisible());
    actionMenu().performIdentifierAction(action, 0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void selectModeDownloadsRemovesAndArchivesTheSelection() throws Exception {
    openWithTwoBooks();
    LibraryManager library = AppServices.getLibraryManager(activity);

    onAll(ViewIds.download);
    // The index counts by its own ids "1" and "2". The single-book tests below show that "1" is
    // Skyward.
    await(() -> library.getIndex().countDownloadedBooks(Arrays.asList("1", "2")) == 2);
    assertEquals(2, library.getIndex().countDownloadedBooks(Arrays.asList("1", "2")));

    onAll(ViewIds.remove_from_device);
    await(() -> library.getIndex().countDownloadedBooks(Arrays.asList("1", "2")) == 0);
    assertEquals(0, library.getIndex().countDownloadedBooks(Arrays.asList("1", "2")));

    // Archive asks for confirmation. Its positive button confirms, after which both books leave My
    // Books and only the empty message remains.
    onAll(ViewIds.archive);
    ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIds.posButton).performClick();
    await(() -> message().startsWith("Your library is empty"));
    assertTrue(shown().isEmpty());
  }

  /** Taps the button of the My Books menu bar: 0 sort mode, 1 order, 2 all or device, 3 grid or list. */
  private void tapMenuBar(int button) {
    ((ViewGroup) activity.findViewById(ViewIds.mybooks_menu)).getChildAt(button).performClick();
    // Idling runs whatever work the click posted before the test reads the screen.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void listModeListsTheSeries() throws Exception {
    openWithTwoBooks();

    // Button 3 switches grid to list. The wait requires both a ListView and two rows, since the
    // view switch and its filled adapter can land separately.
    tapMenuBar(3);
    await(() -> visibleList(activity.findViewById(ViewIds.contentContainer)) instanceof ListView
        && shown().size() == 2);
    assertTrue(visibleList(activity.findViewById(ViewIds.contentContainer)) instanceof ListView);
    assertEquals(Arrays.asList(Arrays.asList("201"), Arrays.asList("101")), shown());
  }

  @Test
  public void searchNarrowsMyBooksToTheMatchingTitles() throws Exception {
    openWithTwoBooks();

    MenuItem search = ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu()
        .findItem(ViewIds.SearchMenu_search);
    // The action view must be expanded before its SearchView takes a query. Passing false sets the
    // text without submitting it, so the narrowing comes from the text change alone.
    search.expandActionView();
    ((SearchView) search.getActionView()).setQuery("sky", false);
    await(() -> shown().size() == 1);
    // Only 101, Skyward, matches "sky", which also shows the match ignores case.
    assertEquals(Arrays.asList(Arrays.asList("101")), shown());
    // The store search is not offered here.
    assertNull(((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu()
        .findItem(ViewIds.StoreMenu_search));
  }

  @Test
  public void deviceShowsOnlyTheDownloadedBooks() throws Exception {
    openWithTwoBooks();
    LibraryManager library = AppServices.getLibraryManager(activity);

    // Select mode, a tap on Skyward's cell, Download.
    shadowOf(activity).clickMenuItem(ViewIds.multi_select);
    shadowOf(Looper.getMainLooper()).idle();
    GridView grid = activity.findViewById(ViewIds.grid);
    // Position 1 is Skyward's cell, following the same Quiet Harbor then Skyward order as the rows
    // above.
    grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
    await(() -> actionMenu().findItem(ViewIds.download).isVisible());
    actionMenu().performIdentifierAction(ViewIds.download, 0);
    await(() -> library.getIndex().countDownloadedBooks(Arrays.asList("1")) == 1);

    // Button 2 switches from all books to those on the device, which leaves only the downloaded
    // Skyward.
    tapMenuBar(2);
    await(() -> shown().size() == 1);
    assertEquals(Arrays.asList(Arrays.asList("101")), shown());
  }

  /** Taps the menu of the series' cell; returns the menu as it pops up. */
  private ListView seriesMenu(String series) throws Exception {
    // Finds the view holding the series text, climbs to its parent cell and taps that cell's own
    // menu button.
    return Launcher.openMenu(((View) Launcher.find(activity.findViewById(ViewIds.grid), series)
        .getParent()).findViewById(ViewIds.menu));
  }

  private static List<String> titles(ListView menu) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      // String.valueOf turns each adapter item into its displayed text for comparison.
      titles.add(String.valueOf(menu.getAdapter().getItem(i)));
    }
    return titles;
  }

  @Test
  public void aSeriesMenuOffersWhatTheSelectModeOffersForTheSeries() throws Exception {
    openWithTwoBooks();
    LibraryManager library = AppServices.getLibraryManager(activity);

    // Owned, not borrowed: no Return book. Its Download, then, with the book on the device, none.
    ListView menu = seriesMenu("Skyward Vol. 1");
    assertEquals(Arrays.asList("Series detail", "Download", "Archive"), titles(menu));
    // In the first menu, position 1 is Download.
    menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
    await(() -> library.getIndex().countDownloadedBooks(Arrays.asList("1")) == 1);
    // The menu is reopened because the earlier one reflects the state when it popped up. Now that
    // the book is on the device, Download has become Remove from device.
    assertEquals(Arrays.asList("Series detail", "Remove from device", "Archive"),
        titles(seriesMenu("Skyward Vol. 1")));
  }

  @Test
  public void byPurchaseDateAGroupShowsItsMonthAndYear() throws Exception {
    openWithTwoBooks();
    // Series, then title, then purchase date.
    tapMenuBar(0);
    tapMenuBar(0);
    // The first menu-bar button's text names the current sort mode.
    assertEquals("Purchase date", ((TextView) ((ViewGroup) activity.findViewById(
        ViewIds.mybooks_menu)).getChildAt(0)).getText().toString());
    // Both books were taken on the server during this test, so their group header is today's month
    // and year, formatted in the default locale.
    String month = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()).format(new Date());
    View content = activity.findViewById(ViewIds.contentContainer);
    await(() -> Launcher.texts(content).contains(month));
    // The collected texts are passed as the failure message, so a missing month shows what the
    // content held instead.
    assertTrue(Launcher.texts(content).toString(), Launcher.texts(content).contains(month));
  }
}
