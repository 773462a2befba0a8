/*
 * Drives the app's browse lists, book cells, issue screens, search and sign-in flows against the
 * stub server, checking what the screens show and what the server records. Before each test the
 * storage, catalog and merchandising singletons are dropped by reflection, the server starts and
 * the app is signed out. Afterwards every tracked controller is destroyed, the test payment is
 * cleared and the server stops. Screens are reached by tapping a shown text and building the
 * screen from the intent the app fired. The find and cells helpers walk view trees, and the await
 * helpers poll them while draining the main looper.
 */
package com.elnovel.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import app.account.AccountState;
import app.auth.AuthClient;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.catalog.merchandising.MerchandisingManager;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.series.SeriesDetailActivity;
import com.elnovel.catalog.ui.view.BaseCatalogItemView;
import com.elnovel.catalog.ui.view.BookCatalogItemView;
import com.elnovel.catalog.ui.view.HeaderCatalogItemView;
import com.elnovel.catalog.creators.detail.CreatorDetailActivity;
import com.elnovel.catalog.genres.GenreSeriesActivity;
import com.elnovel.catalog.publishers.details.PublisherDetailActivity;
import com.elnovel.catalog.storyarcs.StoryArcDetailActivity;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.ComicsUnlimitedOverlayFragment;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.library.storage.BookStorage;
import com.elnovel.comics.purchasing.google.v3.GoogleIabHelper;
import com.elnovel.comics.purchasing.google.v3.GooglePurchaseFlowActivity;
import com.elnovel.search.ui.SearchActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each browse list shows the server's items and a tap on one opens its page; a book cell buys its
 * book and opens the issue screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogListsTest {
  /**
   * A new server for each test, started only after the singletons are cleared.
   */
  private stubserver.StubServer server;
  /**
   * Every controller a test builds goes here for tearDown; the sign-in screen that one test
   * destroys itself stays out.
   */
  private final List<ActivityController<?>> started = new ArrayList<>();

  /** The first test's app is made before setUp: an earlier class's storage must not reach it. */
  @BeforeClass
  public static void dropStorage() throws Exception {
    // Nulling the static instance field drops any storage an earlier test class left behind.
    Field instance = BookStorage.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  @Before
  public void setUp() throws Exception {
    // The catalog, merchandising and storage singletons would outlive the app of an earlier test.
    for (Class<?> type : new Class<?>[] {CatalogRepository.class, MerchandisingManager.class,
        BookStorage.class}) {
      Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    server = stubserver.StubServer.start(8089);
    // Each test begins signed out.
    AppServices.getCredentialsManager(RuntimeEnvironment.getApplication()).updateCredentials(null);
  }

  @After
  public void tearDown() {
    for (ActivityController<?> screen : started) {
      screen.pause().stop().destroy();
    }
    // Clears the key the paid-purchase test gives the billing helper, so later purchase flows run
    // without it.
    GoogleIabHelper.setTestPayment(null);
    server.stop();
  }

  /**
   * The shown text view with this text in a list, a book cell or a screen's content, not in a
   * header (a featured page's galleries are headers).
   */
  private static TextView find(View view, String text, boolean inList) {
    // A header and everything inside it are skipped, whatever inList says.
    if (view instanceof HeaderCatalogItemView) {
      return null;
    }
    // A match needs inList, isShown (the view and every ancestor visible) and equal text;
    // contentEquals compares characters, so styled text matches too.
    if (inList && view instanceof TextView && view.isShown()
        && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        // inList turns on below a RecyclerView, a book cell or the content container and stays on
        // down that subtree; the view that turns it on is not matched itself.
        TextView found = find(((ViewGroup) view).getChildAt(i), text,
            inList || view instanceof RecyclerView || view instanceof BookCatalogItemView
                || view.getId() == ViewIds.contentContainer);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Up to 200 rounds of 25 ms, then a final look that fails naming the item.
   */
  private static View await(Activity activity, String item) throws InterruptedException {
    View root = activity.getWindow().getDecorView();
    for (int i = 0; i < 200 && find(root, item, false) == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    View shown = find(root, item, false);
    assertNotNull(item + " is not shown", shown);
    return shown;
  }

  /** Waits for the item to show, taps its cell, and returns the screen that opened. */
  private static Intent open(Activity activity, String item) throws InterruptedException {
    View cell = await(activity, item);
    // The found text view may not be clickable; the climb stops at its first clickable ancestor,
    // whose click handler the tap then runs.
    while (!cell.isClickable()) {
      cell = (View) cell.getParent();
    }
    cell.performClick();
    // Robolectric records started activities instead of launching them; this yields the intent, or
    // null if none started.
    return shadowOf(activity).getNextStartedActivity();
  }

  private static String tap(Activity activity, String item) throws InterruptedException {
    return open(activity, item).getComponent().getClassName();
  }

  /** Starts the screen of an intent that the app started. */
  private Activity start(Intent intent) throws Exception {
    // The class comes from the intent's component, and asSubclass rejects anything that is not an
    // Activity before setup runs it to resumed.
    ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(
        intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    started.add(screen);
    return screen.get();
  }

  /** The screen of the drawer's item, opened on the home screen that the launcher starts. */
  private Activity open(NavigationItem item) throws Exception {
    // The home controller is tracked too, so tearDown destroys it along with the drawer's screen.
    ActivityController<FeaturedActivity> home = Launcher.home();
    started.add(home);
    return start(Launcher.tapDrawerRow(home.get(), item));
  }

  /** The ids of the catalog cells on the screen, once the given ones are all there. */
  private static List<String> awaitCells(Activity activity, String... ids)
      throws InterruptedException {
    List<String> shown = new ArrayList<>();
    // Each round clears and re-collects, so the result is the latest tree's full list, extras
    // included. Callers compare it whole to pin the order, as the publisher test expects SERIES:3
    // before SERIES:2.
    MainLooper.await(() -> {
      shown.clear();
      cells(activity.getWindow().getDecorView(), shown);
      return shown.containsAll(Arrays.asList(ids));
    }, 200);
    assertTrue(shown.toString(), shown.containsAll(Arrays.asList(ids)));
    return shown;
  }

  private static void cells(View view, List<String> out) {
    // A catalog view bound to a CatalogId adds its item's toString form and is not searched
    // further; the tests compare that form with strings such as BOOK:101. Any other group is
    // descended.
    if (view instanceof BaseCatalogItemView && ((Bindable<?>) view).getItem() instanceof CatalogId) {
      out.add(((Bindable<?>) view).getItem().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        cells(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  @Test
  public void publishersOpenTheirPageOfTheirSeries() throws Exception {
    // The inner open returns the Publishers screen; the outer one taps the publisher there and
    // returns its intent, which start builds.
    Activity page = start(open(open(NavigationItem.PUBLISHERS), "Harbor Press"));
    assertEquals(PublisherDetailActivity.class, page.getClass());
    await(page, "Quiet Harbor Vol. 1");
    assertEquals(Arrays.asList("SERIES:3", "SERIES:2"), awaitCells(page, "SERIES:2", "SERIES:3"));
  }

  @Test
  public void genresOpenTheirSeries() throws Exception {
    assertEquals(GenreSeriesActivity.class.getName(), tap(open(NavigationItem.GENRES), "Adventure"));
  }

  /**
   * At 1200dp high the list can lay out all four genres; a RecyclerView creates views only for
   * rows that fit.
   */
  @Test
  @Config(qualifiers = "h1200dp")
  public void everyGenreCellShowsItsName() throws Exception {
    Activity genres = open(NavigationItem.GENRES);
    for (String genre : new String[] {"Adventure", "Humor", "Mystery", "Science Fiction"}) {
      await(genres, genre);
    }
  }

  @Test
  @Config(qualifiers = "h1200dp")
  public void aCreatorsPageShowsTheirSeriesAndBooks() throws Exception {
    Activity page = start(open(open(NavigationItem.CREATORS), "Ada Brandt"));
    assertEquals(CreatorDetailActivity.class, page.getClass());
    await(page, "Moon Bakery");
    // Waiting only for BOOK:302 and then comparing the full list requires every other cell to be
    // there by then, in this order: both series, then the books.
    assertEquals(Arrays.asList("SERIES:1", "SERIES:3", "BOOK:101", "BOOK:102", "BOOK:103",
        "BOOK:301", "BOOK:302"), awaitCells(page, "BOOK:302"));
  }

  @Test
  public void aStoryArcsPageListsItsBooks() throws Exception {
    Activity page = start(open(open(NavigationItem.STORY_ARCS), "Harbor Lights"));
    assertEquals(StoryArcDetailActivity.class, page.getClass());
    // Both books must be cells in this order before the page must also show $3.99.
    assertEquals(Arrays.asList("BOOK:201", "BOOK:202"), awaitCells(page, "BOOK:201", "BOOK:202"));
    await(page, "$3.99");
  }

  @Test
  public void aSeriesPageListsItsIssuesWithPricesAndOpensThem() throws Exception {
    Activity series = open(NavigationItem.SERIES);
    // The letter tabs: Discover, #–H, I–Q, R–Z.
    ((ViewGroup) ((ViewGroup) series.findViewById(ViewIds.tabs)).getChildAt(0)).getChildAt(3)
        .performClick();
    // The tab tapped above is child 3 of the strip that is the tabs view's child 0, the fourth
    // tab, R–Z, which lists Skyward Vol. 1 under S.
    Activity page = start(open(series, "Skyward Vol. 1"));
    assertEquals(SeriesDetailActivity.class, page.getClass());
    assertEquals(Arrays.asList("BOOK:101", "BOOK:102", "BOOK:103"),
        awaitCells(page, "BOOK:101", "BOOK:102", "BOOK:103"));
    // All three prices must show before the tap.
    await(page, "Free");
    await(page, "$1.99");
    View cell = await(page, "$2.99");
    // Climbs from the price text to its book cell; the $2.99 cell is issue 103, as the extra
    // confirms.
    while (!(cell instanceof BookCatalogItemView)) {
      cell = (View) cell.getParent();
    }
    cell.performClick();
    Intent issue = shadowOf(page).getNextStartedActivity();
    assertEquals(IssueDetailActivity.class.getName(), issue.getComponent().getClassName());
    assertEquals("103", issue.getStringExtra("issueId"));
  }

  @Test
  public void aBookCellsButtonBuysTheBook() throws Exception {
    // A bare activity hosts one cell, outside any list.
    Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    AppServices.getCredentialsManager(activity)
        .saveCredentials(new TokenCredentials("reader", "secret1"), null);
    // The library sync the sign-in starts ends before the tap.
    MainLooper.await(() -> !((ComicsApp) activity.getApplication()).isSyncOngoing(), 400);
    // A book cell as the lists make it, for Skyward #2 at $1.99.
    BookCatalogItemView cell = new BookCatalogItemView(activity);
    activity.setContentView(cell);
    // Only the id is bound; the title and price arrive later, which the wait below polls for.
    cell.bind(new CatalogId(Type.BOOK, "102"));

    // The text view showing the price is the cell's button itself.
    TextView button = (TextView) await(activity, "$1.99");
    button.performClick();
    // Idling runs the click's posted work before the label is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(StringResources2.issue_action_button_purchasing),
        button.getText().toString());
  }

  @Test
  public void aBookCellShowsItsPriceThenTheCartThenReadAsItsStateChanges() throws Exception {
    Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    TokenCredentials reader = new TokenCredentials("reader", "secret1");
    AppServices.getCredentialsManager(activity).saveCredentials(reader, null);
    AppServices.getUserSettings(activity).setGoogleDeviceAccountId("device-1");
    BookCatalogItemView cell = new BookCatalogItemView(activity);
    activity.setContentView(cell);
    cell.bind(new CatalogId(Type.BOOK, "103"));
    TextView button = (TextView) await(activity, "$2.99");
    assertTrue(button.isEnabled());

    // Each change reaches the cell through the purchase state tracker.
    PurchaseManager purchases = AppServices.getPurchaseManager(activity);
    // The cart entry is built by hand for issue 103 at $2.99 in USD; addToCart must report true.
    assertTrue(purchases.addToCart(activity, Collections.singletonList(new IssueSummary(
        new IssueSummaryProto.Builder().comic_id("103").series_id("1").title("Skyward")
            .sku("issue_103").price_data(new PriceDataProto.Builder().display_price("$2.99")
                .currency_code("USD").build()).build())), purchases.getCartCredentials(), "test"));
    await(activity, activity.getString(StringResources2.activity_shopping_cart));
    // While the book is in the cart, the button shows the cart label and is disabled.
    assertFalse(button.isEnabled());

    // Once owned (as a recorded purchase marks it), the cell reads it.
    purchases.forcePurchaseState("103", reader);
    await(activity, activity.getString(StringResources2.issue_action_button_read));
    assertTrue(button.isEnabled());
  }

  @Test
  public void aBookCellOpensTheIssueWhoseUnlimitedOfferOpensTheOverlay() throws Exception {
    Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    BookCatalogItemView cell = new BookCatalogItemView(activity);
    activity.setContentView(cell);
    // No sign-in here, because setUp left the app signed out.
    cell.bind(new CatalogId(Type.BOOK, "102"));
    await(activity, "$1.99");
    cell.performClick();
    Intent issue = shadowOf(activity).getNextStartedActivity();
    assertEquals(IssueDetailActivity.class.getName(), issue.getComponent().getClassName());

    FragmentActivity page =
        Robolectric.buildActivity(IssueDetailActivity.class, issue).setup().get();
    // The Unlimited book is offered free with a membership; the offer opens the Unlimited overlay.
    await(page, page.getString(StringResources2.free_with_unlimited_membership)).performClick();
    // The overlay arrives by a fragment transaction run on the main looper, so idling comes before
    // the lookup by tag.
    shadowOf(Looper.getMainLooper()).idle();
    ComicsUnlimitedOverlayFragment overlay = (ComicsUnlimitedOverlayFragment)
        page.getSupportFragmentManager().findFragmentByTag("tag-unlimitedOverlay");
    assertTrue(overlay.isVisible());
    assertEquals(View.VISIBLE, overlay.getView().findViewById(ViewIds.secondaryAction).getVisibility());
  }

  /**
   * From the launcher, signed in or not: the home toolbar's search for "harbor" (the system's
   * search dialog sends the query to the searchable screen), and its results.
   */
  private SearchActivity searchHarbor(boolean signIn) throws Exception {
    ActivityController<FeaturedActivity> home = Launcher.home();
    started.add(home);
    if (signIn) {
      Launcher.signIn(home.get(), "reader", "secret1");
    }
    ((Toolbar) home.get().findViewById(ViewIds.toolbar)).getMenu()
        .performIdentifierAction(ViewIds.StoreMenu_search, 0);
    // The results screen is built here from an ACTION_SEARCH intent with the query, the form in
    // which the search dialog delivers it.
    ActivityController<SearchActivity> results = Robolectric.buildActivity(SearchActivity.class,
        new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor")).setup();
    started.add(results);
    return results.get();
  }

  /** The book cell that shows this price. */
  private static View cell(Activity activity, String price) throws InterruptedException {
    View cell = await(activity, price);
    // Climbs from the price to the enclosing book cell; clicking the cell, not its button, opens
    // the issue.
    while (!(cell instanceof BookCatalogItemView)) {
      cell = (View) cell.getParent();
    }
    return cell;
  }

  /** The issue with this price on its screen, opened from the search for "harbor". */
  private FragmentActivity openIssue(String price, boolean signIn) throws Exception {
    SearchActivity results = searchHarbor(signIn);
    cell(results, price).performClick();
    // Built from the intent the result cell fired; waiting for Quiet Harbor makes sure its data
    // has loaded.
    ActivityController<IssueDetailActivity> page = Robolectric.buildActivity(
        IssueDetailActivity.class, shadowOf(results).getNextStartedActivity()).setup();
    started.add(page);
    await(page.get(), "Quiet Harbor");
    return page.get();
  }

  /** The book storage's card comes in or goes, as the system tells the app. */
  private static void card(boolean in) {
    Application app = RuntimeEnvironment.getApplication();
    // The app's external library folder is the path whose storage state changes.
    File card = app.getExternalFilesDir("library");
    ShadowEnvironment.setExternalStorageState(card,
        in ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
    // The broadcast reaches the app's receivers, and the idle lets them run before the test goes
    // on.
    app.sendBroadcast(new Intent(in ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_UNMOUNTED,
        Uri.fromFile(card)));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Whether the server records the signed-in user's purchase of the issue. */
  private static boolean recorded(Activity activity, String id) throws Exception {
    TokenCredentials reader = AppServices.getCredentialsManager(activity).getCredentials();
    // Asks the server, through the store client, for the signed-in user's purchase transactions
    // and looks for the comic id among them.
    for (Purchase p : AppServices.getPurchaseManager(activity).getStoreClient()
        .getPurchaseTransactions(reader, 0, 0, null).items) {
      if (id.equals(p.getComicId())) {
        return true;
      }
    }
    return false;
  }

  private static void awaitButton(TextView button, int label) throws InterruptedException {
    String text = button.getContext().getString(label);
    // Up to 600 rounds, the longest wait here; the final assert reports what the button showed.
    MainLooper.await(() -> text.contentEquals(button.getText()), 600);
    assertEquals(text, button.getText().toString());
  }

  @Test
  public void aPricedIssuesButtonStartsBillingWhichUnpaidLeavesItForSale() throws Exception {
    // The $3.99 harbor issue is 202, as the ownership check at the end names it.
    FragmentActivity page = openIssue("$3.99", true);
    TextView button = page.findViewById(ViewIds.callToAction);
    assertEquals(page.getString(StringResources2.issue_action_button_buy_now),
        button.getText().toString());

    button.performClick();
    // The tap starts the billing flow screen and switches the button to purchasing before that
    // screen is even built.
    Intent flow = shadowOf(page).getNextStartedActivity();
    assertEquals(GooglePurchaseFlowActivity.class.getName(), flow.getComponent().getClassName());
    awaitButton(button, StringResources2.issue_action_button_purchasing);
    // Building the flow screen runs the purchase, with no test payment set, since tearDown clears
    // it after each test.
    started.add(Robolectric.buildActivity(GooglePurchaseFlowActivity.class, flow).setup());
    // The stand-in answers unpaid: the button offers the issue again.
    awaitButton(button, StringResources2.issue_action_button_buy_now);
    assertTrue(button.isEnabled());
    TokenCredentials reader = AppServices.getCredentialsManager(page).getCredentials();
    assertFalse(AppServices.getPurchaseManager(page).hasPurchased(reader, "202"));
  }

  @Test
  public void aPaidIssueIsOwnedRecordedByTheServerAndItsButtonReadsReadAtOnce() throws Exception {
    // A fresh RSA pair for this run: the server gets the public half and the billing helper the
    // private one, so the server can check the payment the flow makes.
    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    server.setBillingPublicKey(keys.getPublic());
    GoogleIabHelper.setTestPayment(keys.getPrivate());
    // The card is in, so the owned issue's download has storage and the button can reach Read.
    card(true);
    FragmentActivity page = openIssue("$3.99", true);
    TextView button = page.findViewById(ViewIds.callToAction);

    button.performClick();
    started.add(Robolectric.buildActivity(GooglePurchaseFlowActivity.class,
        shadowOf(page).getNextStartedActivity()).setup());
    awaitButton(button, StringResources2.issue_action_button_read);
    // The server has recorded 202 for the reader, not just the app's local state.
    assertTrue(recorded(page, "202"));
    button.performClick();
    assertEquals(ComicReaderActivity.class.getName(),
        shadowOf(page).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aFreeIssueOnceOwnedOffersItsDownloadAndReadsOnlyWhenItsFilesAreThere()
      throws Exception {
    // Starting without a card makes the free issue's download fail once it is owned.
    card(false);
    FragmentActivity page = openIssue("Free", true);
    TextView button = page.findViewById(ViewIds.callToAction);
    assertEquals(page.getString(StringResources2.issue_action_button_free),
        button.getText().toString());

    // Owned at once; its download fails while the device has no storage card.
    button.performClick();
    awaitButton(button, StringResources2.issue_action_button_download);
    card(true);
    button.performClick();
    // With the card back, the tap downloads rather than opening the reader, so no screen starts.
    assertNull(shadowOf(page).getNextStartedActivity());
    awaitButton(button, StringResources2.issue_action_button_read);
    button.performClick();
    assertEquals(ComicReaderActivity.class.getName(),
        shadowOf(page).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void signedOutACellsFreeButtonOpensTheSignInAfterWhichTheIssueIsOwned() throws Exception {
    SearchActivity results = searchHarbor(false);
    // The button inside the result cell is tapped, not the cell, so the free action runs instead
    // of opening the issue.
    cell(results, "Free").findViewById(ViewIds.callToAction).performClick();
    Intent signIn = shadowOf(results).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());

    LoginActivity login = Launcher.signIn(signIn, "reader", "secret1");
    TokenCredentials reader = AppServices.getCredentialsManager(login).getCredentials();
    // Ownership lands after the sign-in finishes, so 201 is polled for before both asserts.
    MainLooper.await(() -> AppServices.getPurchaseManager(login).hasPurchased(reader, "201"), 400);
    assertTrue(AppServices.getPurchaseManager(login).hasPurchased(reader, "201"));
    assertTrue(recorded(login, "201"));
  }

  /** As above, with the sign-in screen stopped from the form's sending until signed in. */
  @Test
  public void aFreeIssuesSignInStoppedWhileItCompletesStillOwnsTheIssueOnReturn() throws Exception {
    SearchActivity results = searchHarbor(false);
    cell(results, "Free").findViewById(ViewIds.callToAction).performClick();
    // The sign-in screen is left with the form sent, then paused and stopped while the sign-in
    // runs.
    ActivityController<LoginActivity> login = Launcher.sendSignInForm(
        shadowOf(results).getNextStartedActivity(), "reader", "secret1");
    login.pause().stop();
    AuthClient auth = AppServices.getAuthClient(login.get());
    // Polls the auth client for LOGGED_IN while the screen stays stopped.
    MainLooper.await(() -> auth.getState() == AccountState.LOGGED_IN, 400);
    login.restart().resume();
    // Back in front once signed in, the screen finishes itself; it is destroyed here and kept out
    // of started so tearDown does not destroy it again.
    assertTrue(login.get().isFinishing());
    login.pause().stop().destroy();

    TokenCredentials reader = AppServices.getCredentialsManager(login.get()).getCredentials();
    PurchaseManager purchases = AppServices.getPurchaseManager(login.get());
    MainLooper.await(() -> purchases.hasPurchased(reader, "201"), 400);
    assertTrue(purchases.hasPurchased(reader, "201"));
    assertTrue(recorded(login.get(), "201"));
  }

  @Test
  public void signedOutAnIssuesBuyNowOpensTheSignInAfterWhichBillingStarts() throws Exception {
    FragmentActivity page = openIssue("$3.99", false);
    TextView button = page.findViewById(ViewIds.callToAction);
    button.performClick();

    // Once signed in, the sign-in screen starts the purchase flow itself, and the issue screen's
    // button behind it shows purchasing.
    LoginActivity login = Launcher.signIn(shadowOf(page).getNextStartedActivity(), "reader",
        "secret1");
    assertEquals(GooglePurchaseFlowActivity.class.getName(),
        shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    awaitButton(button, StringResources2.issue_action_button_purchasing);
  }
}
