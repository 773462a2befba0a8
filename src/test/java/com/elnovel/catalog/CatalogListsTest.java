package com.elnovel.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.MainLooper;
import com.elnovel.catalog.merchandising.MerchandisingManager;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.ui.view.BookCatalogItemView;
import com.elnovel.catalog.ui.view.HeaderCatalogItemView;
import com.elnovel.catalog.creators.detail.CreatorDetailActivity;
import com.elnovel.catalog.creators.list.CreatorsListsActivity;
import com.elnovel.catalog.genres.GenreSeriesActivity;
import com.elnovel.catalog.genres.GenresActivity;
import com.elnovel.catalog.publishers.details.PublisherDetailActivity;
import com.elnovel.catalog.publishers.list.PublishersActivity;
import com.elnovel.catalog.storyarcs.StoryArcDetailActivity;
import com.elnovel.catalog.storyarcs.StoryArcsActivity;
import com.elnovel.ui.store.ComicsUnlimitedOverlayFragment;
import com.elnovel.ui.store.issues.IssueDetailActivity;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each browse list shows the server's items and a tap on one opens its page; a book cell buys its
 * book and opens the issue screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogListsTest {
  private stubserver.StubServer server;

  @Before
  public void setUp() throws Exception {
    // The catalog and merchandising singletons would outlive the app of an earlier test.
    for (Class<?> type : new Class<?>[] {CatalogRepository.class, MerchandisingManager.class}) {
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
    server.stop();
  }

  /**
   * The shown text view with this text in a list, a book cell or a screen's content, not in a
   * header (a featured page's galleries are headers).
   */
  private static TextView find(View view, String text, boolean inList) {
    if (view instanceof HeaderCatalogItemView) {
      return null;
    }
    if (inList && view instanceof TextView && view.isShown()
        && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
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
    while (!cell.isClickable()) {
      cell = (View) cell.getParent();
    }
    cell.performClick();
    return shadowOf(activity).getNextStartedActivity();
  }

  private static String tap(Activity activity, String item) throws InterruptedException {
    return open(activity, item).getComponent().getClassName();
  }

  private static Activity open(Class<? extends Activity> screen) {
    return Robolectric.buildActivity(screen).setup().get();
  }

  @Test
  public void publishersOpenTheirPage() throws Exception {
    assertEquals(PublisherDetailActivity.class.getName(),
        tap(open(PublishersActivity.class), "Harbor Press"));
  }

  @Test
  public void genresOpenTheirSeries() throws Exception {
    assertEquals(GenreSeriesActivity.class.getName(),
        tap(open(GenresActivity.class), "Adventure"));
  }

  @Test
  public void creatorsOpenTheirPage() throws Exception {
    assertEquals(CreatorDetailActivity.class.getName(),
        tap(open(CreatorsListsActivity.class), "Ada Brandt"));
  }

  @Test
  public void storyArcsOpenTheirPage() throws Exception {
    assertEquals(StoryArcDetailActivity.class.getName(),
        tap(open(StoryArcsActivity.class), "Harbor Lights"));
  }

  @Test
  public void aBookCellsButtonBuysTheBook() throws Exception {
    Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    AppServices.getCredentialsManager(activity)
        .saveCredentials(new TokenCredentials("reader", "secret1"), null);
    // The library sync the sign-in starts ends before the tap.
    MainLooper.await(() -> !((ComicsApp) activity.getApplication()).isSyncOngoing(), 400);
    // A book cell as the lists make it, for Skyward #2 at $1.99.
    BookCatalogItemView cell = new BookCatalogItemView(activity);
    activity.setContentView(cell);
    cell.bind(new CatalogId(Type.BOOK, "102"));

    TextView button = (TextView) await(activity, "$1.99");
    button.performClick();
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
    assertTrue(purchases.addToCart(activity, Collections.singletonList(new IssueSummary(
        new IssueSummaryProto.Builder().comic_id("103").series_id("1").title("Skyward")
            .sku("issue_103").price_data(new PriceDataProto.Builder().display_price("$2.99")
                .currency_code("USD").build()).build())), purchases.getCartCredentials(), "test"));
    await(activity, activity.getString(StringResources2.activity_shopping_cart));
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
    cell.bind(new CatalogId(Type.BOOK, "102"));
    await(activity, "$1.99");
    cell.performClick();
    Intent issue = shadowOf(activity).getNextStartedActivity();
    assertEquals(IssueDetailActivity.class.getName(), issue.getComponent().getClassName());

    FragmentActivity page =
        Robolectric.buildActivity(IssueDetailActivity.class, issue).setup().get();
    // The Unlimited book is offered free with a membership; the offer opens the Unlimited overlay.
    await(page, page.getString(StringResources2.free_with_unlimited_membership)).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ComicsUnlimitedOverlayFragment overlay = (ComicsUnlimitedOverlayFragment)
        page.getSupportFragmentManager().findFragmentByTag("tag-unlimitedOverlay");
    assertTrue(overlay.isVisible());
    assertEquals(View.VISIBLE, overlay.getView().findViewById(ViewIds.secondaryAction).getVisibility());
  }
}
