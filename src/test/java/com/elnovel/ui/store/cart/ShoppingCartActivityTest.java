package com.elnovel.ui.store.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.elnovel.web.WebViewActivity;

import java.util.ArrayList;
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
    List<IssueSummary> issues = new ArrayList<>();
    for (String id : new String[] {"102", "103", "401"}) {
      issues.add(new IssueSummary(new IssueSummaryProto.Builder().comic_id(id).series_id("1")
          .title("Issue " + id).sku("issue_" + id).price_data(new PriceDataProto.Builder()
              .display_price("$1.00").currency_code("USD").build()).build()));
    }
    await(() -> purchases.getCartCredentials() != null);
    purchases.addToCart(home.get(), issues, purchases.getCartCredentials(), "test");

    Toolbar toolbar = home.get().findViewById(ViewIds.toolbar);
    toolbar.getMenu().findItem(ViewIds.StoreMenu_shoppingCart).getActionView().performClick();
    Intent opened = shadowOf(home.get()).getNextStartedActivity();
    cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, opened).setup();
    ShoppingCartActivity cart = cartScreen.get();
    int totalId = ViewIds.ShoppingCartItemsAdapter_OrderTotalWrapper_TotaltextView;
    await(() -> cart.findViewById(totalId) != null);
    // The server's prices: $1.99 + $2.99 + $1.99.
    assertEquals("$6.97", ((TextView) cart.findViewById(totalId)).getText().toString());
    RecyclerView list = (RecyclerView) ((ViewGroup) cart.findViewById(android.R.id.content))
        .getChildAt(0);
    int rows = 0;
    for (int i = 0; i < list.getChildCount(); i++) {
      View title = list.getChildAt(i).findViewById(ViewIds.ShoppingCartItemsAdapter_BookTitleTextView);
      rows += title != null ? 1 : 0;
    }
    assertEquals(3, rows);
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
    for (IssueSummary issue : issues) {
      assertFalse(purchases.hasPurchased(reader, issue.getId()));
    }
    assertEquals(3, purchases.getCartIds().size());
  }
}
