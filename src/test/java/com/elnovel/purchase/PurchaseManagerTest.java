/*
 * Exercises the cart and a purchase attempt through the app's PurchaseManager with no server and
 * no payment made. The cart tests add issues built locally, check the cart's contents, ids and
 * per-issue state, and hit its 150-issue limit. The buy test starts the purchase flow, runs the
 * flow activity it launches and checks the issue stays unowned. setUp must give the manager a
 * known device account and drain the main looper before any test uses it.
 */
package com.elnovel.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.network2.AppServices;

import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.comics.purchasing.google.v3.GooglePurchaseFlowActivity;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.IssueSummaryProto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cart and buying through the purchase manager, with the billing stand-in unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComicsApp.class)
public class PurchaseManagerTest {

  private ComicsApp app;
  private PurchaseManager purchases;
  private Activity activity;

  @Before
  public void setUp() {
    // The device account id is set before the purchase manager is fetched, so the manager starts
    // with it.
    app = (ComicsApp) RuntimeEnvironment.getApplication();
    // A device account known from an earlier start, so no server is asked for one.
    AppServices.getUserSettings(app).setGoogleDeviceAccountId("device-1");
    purchases = app.getPurchaseManager();
    // Idling the main looper lets the manager's startup work posted there finish first.
    shadowOf(Looper.getMainLooper()).idle();
    // A plain, fully set-up activity is used as the host whose started activities the shadow
    // records.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * A priced issue in series 7: 199 cents matches the 1,990,000 micros list and sale price,
   * displayed as "$1.99".
   */
  private static IssueSummary issue(int id) {
    return new IssueSummary(new IssueSummaryProto.Builder().comic_id(String.valueOf(id))
        .series_id("7").title("Issue " + id).sku("sku" + id).usd_price_in_cents(199)
        .price_data(new PriceDataProto.Builder().list_price_in_micros(1990000)
            .sale_price_in_micros(1990000).display_price("$1.99").currency_code("USD").build())
        .build());
  }

  private static List<IssueSummary> issues(int from, int count) {
    List<IssueSummary> list = new ArrayList<>();
    for (int i = from; i < from + count; i++) {
      list.add(issue(i));
    }
    return list;
  }

  @Test
  public void addThreeToTheCartSeeThemAndRemoveOne() {
    Account cart = purchases.getCartCredentials();
    // addToCart returns true when the issues were added; all three ids then read as in the cart
    // with the cart state.
    assertTrue(purchases.addToCart(activity, issues(1, 3), cart, "test"));
    assertEquals(3, purchases.getCartIssues().size());
    assertTrue(purchases.isInCart("2"));
    assertEquals(PurchaseState.CART_ADDED, purchases.getPurchaseState("2", cart));

    // Removing issue 2 puts its state back to available for purchase and leaves ids 1 and 3.
    assertTrue(purchases.removeFromCart(issue(2), cart));
    assertEquals(new java.util.HashSet<>(Arrays.asList("1", "3")), purchases.getCartIds());
    assertEquals(PurchaseState.AVAILABLE_FOR_PURCHASE, purchases.getPurchaseState("2", cart));
  }

  @Test
  public void theCartHoldsAtMostOneHundredFifty() {
    Account cart = purchases.getCartCredentials();
    // 148 ids from 1 fill the cart to 148 of 150.
    assertTrue(purchases.addToCart(activity, issues(1, 148), cart, null));
    // Two places are left: of five, only the first two go in.
    assertTrue(purchases.addToCart(activity, issues(1000, 5), cart, null));
    // 148 plus the first two of ids 1000 to 1004 gives exactly 150.
    assertEquals(150, purchases.getCartIds().size());
    // A full cart refuses even one more issue, returns false and keeps its size.
    assertFalse(purchases.addToCart(activity, issues(2000, 1), cart, null));
    assertEquals(150, purchases.getCartIds().size());
  }

  @Test
  public void buyingWithTheBillingStandInUnpaidLeavesTheIssueUnowned() {
    Account device = purchases.getDeviceAccount();
    purchases.startPurchaseFlow(activity, issue(42), "sku42", "Issue 42", null, device, null,
        "test");
    // startPurchaseFlow launches the flow activity through the host activity; the recorded intent
    // shows which class it targets.
    Intent flow = shadowOf(activity).getNextStartedActivity();
    assertEquals(GooglePurchaseFlowActivity.class.getName(), flow.getComponent().getClassName());
    // Building the flow activity with that intent runs it as the system would, and idling the
    // looper lets its result reach the manager.
    Robolectric.buildActivity(GooglePurchaseFlowActivity.class, flow).setup();
    shadowOf(Looper.getMainLooper()).idle();

    // Without a payment the device account's state must not become downloadable and the issue is
    // not purchased.
    assertNotEquals(PurchaseState.AVAILABLE_FOR_DOWNLOAD, purchases.getPurchaseState("42", device));
    assertFalse(purchases.hasPurchased(null, "42"));
  }
}
