/*
 * Tests the cart screen end to end against the stub server. The signed-in user's cart is filled
 * through the purchase manager, and the cart item is tapped in the home toolbar's overflow. The
 * test then checks the cart's rows and total, that a cover and the terms link open the right
 * screens, and that Complete order fails and leaves the cart whole. The server is started inside
 * the test, and tearDown destroys the cart screen, then home, then stops the server.
 */
package com.elnovel.ui.store.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.elnovel.web.WebViewActivity;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The cart screen as the home toolbar's cart item opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShoppingCartActivityTest {

  /**
   * The screens and the server are fields so tearDown can close them; the test sets all three
   * before they are used.
   */
  private StubServer server;
  private ActivityController<FeaturedActivity> home;
  private ActivityController<ShoppingCartActivity> cartScreen;

  @After
  public void tearDown() {
    cartScreen.pause().stop().destroy();
    home.pause().stop().destroy();
    server.stop();
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Every wait in this class uses the same limit of 400.
    MainLooper.await(condition, 400);
  }

  @Test
  public void showsTheServersCartWithItsTotalAndAnUnpaidOrderBuysNothing() throws Exception {
    server = StubServer.start(8089);
    ComicsApp app = (ComicsApp) RuntimeEnvironment.getApplication();
    home = Launcher.home();
    Launcher.signIn(home.get(), "reader", "secret1");
    TokenCredentials reader = AppServices.getCredentialsManager(app).getCredentials();
    PurchaseManager purchases = app.getPurchaseManager();
    // The server's summaries, as a wish list's Add to cart takes them.
    List<IssueSummary> issues = app.getSessionManager().getStoreClient()
        .getIssueSummaries(Arrays.asList("102", "103", "301"), 12000L);
    // addToCart needs the cart credentials, which arrive in the background after sign-in.
    await(() -> purchases.getCartCredentials() != null);
    purchases.addToCart(home.get(), issues, purchases.getCartCredentials(), "test");

    Toolbar toolbar = home.get().findViewById(ViewIds.toolbar);
    // At 320dp the cart item is a row of the overflow menu.
    toolbar.showOverflowMenu();
    shadowOf(Looper.getMainLooper()).idle();
    View row = Launcher.find(shadowOf(app).getLatestPopupWindow().getContentView(),
        home.get().getString(StringResources2.option_shopping_cart));
    // Climbs from the matched text to the overflow list's direct child, because getPositionForView
    // and performItemClick need the row itself, not a view inside it.
    while (!(row.getParent() instanceof ListView)) {
      row = (View) row.getParent();
    }
    ListView overflow = (ListView) row.getParent();
    overflow.performItemClick(row, overflow.getPositionForView(row), 0);
    Intent opened = shadowOf(home.get()).getNextStartedActivity();
    assertEquals(ShoppingCartActivity.class.getName(), opened.getComponent().getClassName());
    // The cart screen is built from the intent the tap started, just as the tap would open it.
    cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, opened).setup();
    ShoppingCartActivity cart = cartScreen.get();
    int totalId = ViewIds.ShoppingCartItemsAdapter_OrderTotalWrapper_TotaltextView;
    await(() -> cart.findViewById(totalId) != null);
    // The server's prices: $1.99 + $2.99 + $0.99.
    assertEquals("$5.97", ((TextView) cart.findViewById(totalId)).getText().toString());
    // The cart's RecyclerView is taken as the first child of the content view.
    RecyclerView list = (RecyclerView) ((ViewGroup) cart.findViewById(android.R.id.content))
        .getChildAt(0);
    Launcher.assertTitleAbove(cart, "Shopping cart", list);
    int rows = 0;
    for (int i = 0; i < list.getChildCount(); i++) {
      View title = list.getChildAt(i).findViewById(ViewIds.ShoppingCartItemsAdapter_BookTitleTextView);
      // Children without a book title view are not counted, so only the book rows make up the
      // three.
      rows += title != null ? 1 : 0;
    }
    assertEquals(3, rows);
    // Moon Bakery's row: its volume, issue and volume title.
    assertNotNull(Launcher.texts(list).toString(),
        Launcher.find(list, "Vol. 2, Issue 1: Second Batch"));
    // A row's cover opens its issue.
    list.getChildAt(1).findViewById(ViewIds.ShoppingCartItemsAdapter_BookCoverImageView)
        .performClick();
    Intent page = shadowOf(cart).getNextStartedActivity();
    assertEquals(IssueDetailActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("102", page.getStringExtra("issueId"));
    // The legal row's Terms of Use link opens the terms page.
    TextView legal = cart.findViewById(ViewIds.ShoppingCart_LegalTextView);
    ((Spanned) legal.getText()).getSpans(0, legal.length(), ClickableSpan.class)[0].onClick(legal);
    Intent terms = shadowOf(cart).getNextStartedActivity();
    assertEquals("Terms of Use", Launcher.loadedPage(
        Robolectric.buildActivity(WebViewActivity.class, terms).setup().get()));

    // The stand-in pays nothing, and the reader has no payment method on the server.
    RecyclerView.Adapter<?> shown = list.getAdapter();
    cart.findViewById(ViewIds.ShoppingCartItemsAdapter_CompleteOrderButton).performClick();
    await(() -> list.getAdapter() != shown);
    assertTrue(list.getAdapter() != shown);
    assertEquals(cart.getString(StringResources2.purchase_error_general),
        ShadowToast.getTextOfLatestToast());
    // No issue was bought, and the cart still holds all three ids.
    for (IssueSummary issue : issues) {
      assertFalse(purchases.hasPurchased(reader, issue.getId()));
    }
    assertEquals(3, purchases.getCartIds().size());
  }
}
