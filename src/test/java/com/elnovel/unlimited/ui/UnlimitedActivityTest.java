/*
 * Tests the Unlimited page, the trial and payment path, and borrowing and returning books. It runs
 * the real screens against one stub server shared by the whole class, whose state carries from
 * test to test. Each test opens its screens through show, which records them so tearDown can
 * destroy them, and the book storage singleton is reset before the first test and after each one.
 * The screens are reached through the drawer, search intents and taps on laid-out views. Waits go
 * through MainLooper.await with a 200 limit.
 */
package com.elnovel.unlimited.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.SearchManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.account.ApiClient;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.ViewIds;
import app.subscription.SubscriptionManager;

import com.elnovel.FromLauncher;
import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.storage.BookStorage;
import com.elnovel.search.ui.SearchActivity;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.web.WebViewActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The Unlimited page: the server's Unlimited galleries and the signed-in user's picks. */
@RunWith(RobolectricTestRunner.class)
public class UnlimitedActivityTest {
  /**
   * Static and started once, so what one test changes on the server is still there for later
   * tests.
   */
  private static stubserver.StubServer server;

  /** The server runs before each test's app starts, as for an app started on a network. */
  @BeforeClass
  public static void startServer() throws Exception {
    server = stubserver.StubServer.start(8089);
    // Clears any storage left from an earlier class, so the first test's app makes its own.
    dropStorage();
  }

  /** The book storage (a singleton) goes with its test's app, so the next app makes its own. */
  private static void dropStorage() throws Exception {
    Field instance = BookStorage.class.getDeclaredField("instance");
    // The private static field is opened by reflection and set to null; the next getter call then
    // makes a new instance.
    instance.setAccessible(true);
    instance.set(null, null);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @After
  public void tearDown() throws Exception {
    // Every screen this test built is stopped and destroyed, including the ones reached through
    // other screens.
    for (ActivityController<?> screen : screens) {
      screen.pause().stop().destroy();
    }
    dropStorage();
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    MainLooper.await(condition, 200);
  }

  private static List<String> texts(Activity activity) {
    return Launcher.texts(activity.getWindow().getDecorView());
  }

  /**
   * Filled by show and homeSignedIn, and emptied only as the test instance goes away, since JUnit
   * makes a new instance per test.
   */
  private final List<ActivityController<?>> screens = new ArrayList<>();

  private Activity show(Intent intent) throws Exception {
    // The class named in the intent's component is built with the intent itself, so the screen
    // reads the same extras a real start would give it.
    ActivityController<? extends Activity> screen = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    screens.add(screen);
    return screen.get();
  }

  /** Taps the drawer's row of the item and returns the screen it opens. */
  private Activity tapDrawerRow(Activity from, NavigationItem item) throws Exception {
    return show(Launcher.tapDrawerRow((NavigationActivity) from, item));
  }

  /** From the launcher to the home screen, then signed in on the screen the drawer's My account row opens. */
  private Activity homeSignedIn(String user, String password) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    ActivityController<FeaturedActivity> start = Launcher.home();
    screens.add(start);
    // Sign-in happens first; the wait below then lasts until the Unlimited texts have loaded.
    Launcher.signIn(start.get(), user, password);
    // With the server's translations (the Unlimited texts) that the start loads.
    await(() -> AppServices.getUserSettings(context).getApiTranslations().get("unlimited.trialLength") != null);
    return start.get();
  }

  @Test
  public void showsTheUnlimitedGalleriesAndTheUsersRecommendations() throws Exception {
    Activity home = homeSignedIn("reader", "secret1");
    UnlimitedActivity activity = (UnlimitedActivity) tapDrawerRow(home, NavigationItem.UNLIMITED);

    await(() -> texts(activity).contains("Recommended for you"));
    List<String> shown = texts(activity);
    assertTrue(shown.toString(), shown.contains("Recommended for you"));
    // The recommendations come after the first of the server's galleries.
    assertTrue(shown.toString(), shown.indexOf("Recommended for you") > 0);
  }

  /** Waits for the text in the screen (laid out as on a phone) and taps the view around it. */
  private static void tapText(Activity activity, String text) throws Exception {
    View root = activity.getWindow().getDecorView();
    View[] found = new View[1];
    await(() -> {
      // Measuring and laying out at 1080 by 1920 on every try gives the views real sizes, so
      // isShown and the list cells match what a phone shows before find looks.
      root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 1080, 1920);
      found[0] = find(root, text);
      return found[0] != null;
    });
    View cell = found[0];
    // The matched text is often not clickable itself, so the walk climbs to the nearest clickable
    // ancestor, such as a list cell.
    while (!cell.isClickable()) {
      cell = (View) cell.getParent();
    }
    cell.performClick();
  }

  private static View find(View view, String text) {
    // Depth-first, returning the first shown TextView whose text matches exactly; hidden views are
    // skipped even when their text matches.
    if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The overlay's trial button opens the payment page; its return link closes it with RESULT_OK. */
  private void payOnThePaymentPage(FragmentActivity issue, View trial) throws Exception {
    trial.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The record of started screens is the application's: the earlier ones are skipped.
    ShadowActivity.IntentForResult payment;
    do {
      // Takes started-for-result screens in order until the WebViewActivity one, skipping any that
      // earlier steps started.
      payment = shadowOf(issue).getNextStartedActivityForResult();
    } while (!WebViewActivity.class.getName().equals(payment.intent.getComponent().getClassName()));
    Uri page = Uri.parse(payment.intent.getStringExtra("url"));
    // The payment page must be served by the stub server, checked by its port.
    assertEquals(server.getPort(), page.getPort());
    WebViewActivity web = (WebViewActivity) show(payment.intent);
    WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    // Has the page's client handle a load of the returnTo address, as a tap on the page's return
    // link would; the web screen is then expected to finish with RESULT_OK.
    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.getQueryParameter("returnTo"));
    assertTrue(web.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    // Hands that result back to the issue screen, as if the web screen had returned it.
    shadowOf(issue).receiveResult(payment.intent, Activity.RESULT_OK, null);
  }

  @Test
  public void theTrialButtonOpensThePaymentPageAndOnlyAPaymentMakesAMember() throws Exception {
    Activity home = homeSignedIn("reader", "secret1");
    // The store's search item asks Android for its search dialog, which sends the query to the
    // searchable screen; Robolectric has none, so the test sends it. Skyward #2 is in Unlimited.
    Toolbar bar = home.findViewById(ViewIds.toolbar);
    // True means the toolbar handled the search item; the query itself is then sent by the test.
    assertTrue(bar.getMenu().performIdentifierAction(ViewIds.StoreMenu_search, 0));
    Activity search = show(new Intent(Intent.ACTION_SEARCH).setClass(home, SearchActivity.class)
        .putExtra(SearchManager.QUERY, "skyward"));
    tapText(search, "Vol. 1, Issue 2");
    FragmentActivity issue = (FragmentActivity) show(shadowOf(search).getNextStartedActivity());
    View offer = issue.findViewById(ViewIds.cu_catalog_discount_view);
    // The Unlimited offer shows only once the issue's details have loaded.
    await(() -> offer.getVisibility() == View.VISIBLE);
    // Not a member, the reader is offered no borrow: the issue's button buys it.
    assertEquals("Buy now", ((TextView) issue.findViewById(ViewIds.callToAction)).getText().toString());
    offer.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The overlay is found by the tag it is shown under; the trial button is inside its view.
    DialogFragment overlay = (DialogFragment) issue.getSupportFragmentManager().findFragmentByTag("tag-unlimitedOverlay");
    TextView trial = overlay.getView().findViewById(ViewIds.primaryAction);
    assertEquals("Start your 30-day free trial", trial.getText().toString());

    // Unpaid, the subscription is refused: the overlay asks to update the payment.
    payOnThePaymentPage(issue, trial);
    // Waits until the latest dialog is an AlertDialog showing the update-payment text, since the
    // refusal arrives after the server replies.
    await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
        && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update payment info") != null);
    AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotNull(find(refused.getWindow().getDecorView(), "Update payment info"));
    assertFalse(SubscriptionManager.getInstance(issue).getSubscription().isActive());

    // Paid (the test's call stands for the page), the next return from the page makes a member.
    server.setUnlimitedPayment("reader");
    // The refusal dialog's positive button opens the payment page again; this time the server has
    // a payment, so the return makes the user a member.
    payOnThePaymentPage(issue, refused.getButton(DialogInterface.BUTTON_POSITIVE));
    await(() -> SubscriptionManager.getInstance(issue).getSubscription().isActive());
    assertTrue(SubscriptionManager.getInstance(issue).getSubscription().isActive());
  }

  /** Searches, taps the cell's Read for free and borrows the issue on the screen it opens. */
  private TextView borrow(Activity home, String query) throws Exception {
    // The search screen gets the query as a search intent; the cell's Read for free then opens the
    // issue screen.
    Activity search = show(new Intent(Intent.ACTION_SEARCH).setClass(home, SearchActivity.class)
        .putExtra(SearchManager.QUERY, query));
    tapText(search, "Read for free");
    Activity issue = show(shadowOf(search).getNextStartedActivity());
    TextView button = issue.findViewById(ViewIds.callToAction);
    // The button reads Borrow once the issue screen knows the user is a member; after the tap it
    // reads Download once the borrow is done.
    await(() -> "Borrow".contentEquals(button.getText()));
    button.performClick();
    await(() -> "Download".contentEquals(button.getText()));
    assertEquals("Download", button.getText().toString());
    return button;
  }

  /** Taps Return book in the menu of the book's tile. */
  private static void returnBook(Activity lists, String title) throws Exception {
    View tile = find(lists.getWindow().getDecorView(), title);
    // The tile's menu button sits in the same parent as the title; openMenu returns the list of
    // that menu's rows.
    ListView menu = Launcher.openMenu(((View) tile.getParent()).findViewById(ViewIds.menu));
    // Clicks every row whose text is Return book, passing each row's position and id; the loop
    // goes on after a match.
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      if ("Return book".equals(String.valueOf(menu.getAdapter().getItem(i)))) {
        menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
      }
    }
  }

  /** The titles of the books in the Borrowed row of the Smart lists screen. */
  private static List<String> borrowed(Activity lists) {
    List<String> shown = texts(lists);
    // Takes the texts from the Borrowed books title up to, but not including, the Wish list title,
    // and keeps those with " #", the book titles. "Skyward Vol. 1 #1" is kept; "Borrowed books"
    // and "See all" are not. This depends on Wish list coming after the Borrowed row.
    return !shown.contains("Borrowed books") ? Collections.emptyList()
        : shown.subList(shown.indexOf("Borrowed books"), shown.indexOf("Wish list")).stream()
            .filter(title -> title.contains(" #")).collect(Collectors.toList());
  }

  /** Opens the Smart lists screen and waits for its Borrowed row (the last one) to hold so many books. */
  private Activity smartLists(Activity home, int books) throws Exception {
    Activity lists = tapDrawerRow(home, NavigationItem.SMART_LISTS);
    ListView rows = lists.findViewById(ViewIds.listView);
    await(() -> {
      // Scrolls to the last row on every try, because a ListView makes views only for the rows in
      // view, and the Borrowed row is checked near the end.
      rows.setSelection(rows.getCount() - 1);
      return borrowed(lists).size() == books;
    });
    // On failure the message lists every text on the screen.
    assertEquals(texts(lists).toString(), books, borrowed(lists).size());
    return lists;
  }

  @Test
  public void aMemberBorrowsOnTheIssueScreenAndAReturnedBookLeavesTheDevicesLists() throws Exception {
    // The server's state outlives a test: this one is the collector's, who borrowed #1 before.
    server.setMember("collector", "101");
    Activity home = homeSignedIn("collector", "secret2");
    // The server's own record of borrowed books is checked through this client, not only through
    // the screens.
    ApiClient api = ((ComicsApp) home.getApplication()).getSessionManager().getStoreClient();
    TokenCredentials collector = AppServices.getCredentialsManager(home).getCredentials();
    // Two Unlimited issues borrowed from their issue screens; one is downloaded and read.
    borrow(home, "harbor");
    TextView skyward2 = borrow(home, "skyward");
    // Three: the 101 set by setMember, plus the two borrowed here.
    assertEquals(3, api.getBorrowedBooks(collector).length());
    // The card is mounted before the download, so the book can be stored on the device.
    FromLauncher.mountCard();
    skyward2.performClick();
    // The button reads Download, then Read once the book is on the device; the second tap opens
    // the reader.
    await(() -> "Read".contentEquals(skyward2.getText()));
    skyward2.performClick();
    assertEquals(ComicReaderActivity.class.getName(), shadowOf((Activity) skyward2.getContext())
        .getNextStartedActivity().getComponent().getClassName());

    // The Borrowed smart list and My Books show them, with the one the sign-in's sync brought.
    Activity lists = smartLists(home, 3);
    assertTrue(borrowed(lists).containsAll(Arrays.asList("Quiet Harbor Vol. 1 #2", "Skyward Vol. 1 #1")));
    Activity books = tapDrawerRow(home, NavigationItem.MY_BOOKS);
    await(() -> texts(books).contains("Quiet Harbor Vol. 1"));
    List<String> library = texts(books);
    // The text after the series title gives its count: Skyward #1 and #2 make "2 books".
    assertEquals(library.toString(), "2 books", library.get(library.indexOf("Skyward Vol. 1") + 1));

    // Returned, a borrowed book leaves the Borrowed list, My Books and the server's borrowed
    // books, be it borrowed here or brought by the sync.
    returnBook(lists, "Quiet Harbor Vol. 1 #2");
    // Copied into a variable that is never reassigned, so the lambda can use it while lists is set
    // again below.
    Activity open = lists;
    await(() -> !borrowed(open).contains("Quiet Harbor Vol. 1 #2"));
    assertEquals(2, borrowed(open).size());
    // Opened again to read the Borrowed row after the return, now expected to hold 2.
    lists = smartLists(home, 2);
    returnBook(lists, "Skyward Vol. 1 #1");
    assertFalse(borrowed(smartLists(home, 1)).contains("Skyward Vol. 1 #1"));
    // Only Skyward #2 stays borrowed on the server: both books returned here leave its list.
    assertEquals(1, api.getBorrowedBooks(collector).length());
    Activity after = tapDrawerRow(home, NavigationItem.MY_BOOKS);
    await(() -> texts(after).contains("Skyward Vol. 1"));
    List<String> left = texts(after);
    assertFalse(left.toString(), left.contains("Quiet Harbor Vol. 1"));
    // Skyward's series is now down to one book.
    assertEquals(left.toString(), "1 book", left.get(left.indexOf("Skyward Vol. 1") + 1));
  }
}
