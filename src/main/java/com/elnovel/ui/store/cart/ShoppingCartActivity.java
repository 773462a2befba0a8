/*
 * Reads the cart's issues from the purchase manager and has the store client validate them with
 * the current promo code in the background. It then rebuilds the rows for the adapter: header,
 * items, promo, payment summary, complete-order button and legal text. Every adapter callback that
 * changes the cart does its work off the main thread through runThenReload, which ends with
 * another load, so the list is rebuilt from fresh server data rather than edited in place. The
 * issues and cart fields are written by background work and read by later callbacks, so
 * position-based callbacks rely on rows matching the latest show.
 */
package com.elnovel.ui.store.cart;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import app.account.ApiClient;
import app.account.ClientException;
import app.async.BackgroundTask;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.util.AppLog;
import app.util.ImageUtils;

import com.elnovel.client.cart.ShoppingCart;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.BaseActivity;
import com.elnovel.ui.PaymentDialogs;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.squareup.wire.Wire;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

/**
 * The cart: the issues of the device account's cart as the server prices them, with a promo code,
 * moving an issue to the wish list, and completing the order with the server. Ownership only ever
 * comes from the server's purchase history, read after the order; an item it doesn't list was
 * refused, which a message tells.
 */
public class ShoppingCartActivity extends BaseActivity
    implements ShoppingCartItemsAdapter.ShoppingCartCallback {

  private static final String TAG = "ShoppingCartActivity";

  private PurchaseManager purchaseManager;
  private RecyclerView list;
  private List<ShoppingCartItemsAdapter.CartRow> rows = new ArrayList<>();
  /**
   * The cart's issue summaries as last read by load; findIssue maps item ids back to them for
   * removeFromCart.
   */
  private Set<IssueSummary> issues;
  private ShoppingCart cart;
  /**
   * Sent with every validation until it is replaced or cleared; a failure's message is kept in
   * promoError.
   */
  private String promoCode;
  private String promoError;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(StringResources2.activity_shopping_cart);
    purchaseManager = AppServices.getPurchaseManager(this);
    list = new RecyclerView(this);
    list.setLayoutManager(new LinearLayoutManager(this));
    setContentView(list);
    load();
  }

  private TokenCredentials getCredentials() {
    return AppServices.getCredentialsManager(this).getCredentials();
  }

  /** Reads the cart and has the server price it, then shows it. */
  private void load() {
    new BackgroundTask<Void, Void, ShoppingCart>() {
      @Override
      protected ShoppingCart doInBackground(Void... params) {
        issues = purchaseManager.getCartIssues();
        // An empty cart skips the server call and shows only the empty-cart header.
        if (issues.isEmpty()) {
          return null;
        }
        try {
          return purchaseManager.getStoreClient().validateCart(issues, getCredentials(), promoCode);
        } catch (ClientException e) {
          AppLog.warnWithThrowable(TAG, "validateCart failed", e);
          // Any client failure, not only a bad promo code, is kept as the promo error. A null
          // result makes show display just the empty-cart header.
          promoError = e.getMessage();
          return null;
        }
      }

      @Override
      protected void onResult(ShoppingCart result) {
        show(result);
      }
    }.execute();
  }

  private void show(ShoppingCart result) {
    cart = result;
    // Rows are rebuilt from scratch each time, and removeItem indexes into this list with adapter
    // positions, so the list must match the adapter set below.
    rows = new ArrayList<>();
    if (cart == null || cart.items.isEmpty()) {
      rows.add(new ShoppingCartItemsAdapter.HeaderItem(
          getString(StringResources2.shopping_cart_empty_cart)));
    } else {
      rows.add(new ShoppingCartItemsAdapter.HeaderItem(
          getString(StringResources2.activity_shopping_cart)));
      rows.addAll(cart.items);
      // The last argument is true when the validated cart carries a discount code.
      rows.add(new ShoppingCartItemsAdapter.PromoCodeItem(promoCode, promoError,
          cart.discountCode != null));
      String total = formatTotal(cart);
      // The same formatted total fills several summary slots, and the item count is passed as
      // text; tax appears only as a footer string and is not computed here.
      rows.add(new ShoppingCartItemsAdapter.PaymentInfoItem(null,
          String.valueOf(cart.items.size()), total, null, null, null, total, "", total,
          getString(StringResources2.shopping_cart_footer_tax), "", false));
      ShoppingCartItemsAdapter.CompleteOrderItem complete =
          new ShoppingCartItemsAdapter.CompleteOrderItem();
      // Without credentials the order button is shown but disabled, because completeOrder needs
      // them.
      complete.setDisabled(getCredentials() == null);
      rows.add(complete);
      rows.add(new ShoppingCartItemsAdapter.LegalTextItem(
          getString(StringResources2.shopping_legal_summary)));
    }
    list.setAdapter(new ShoppingCartItemsAdapter(rows, ImageUtils.getRequestQueue(this), this,
        purchaseManager, false, false));
  }

  /** The sum of the items' sale prices, in the currency of the first. */
  private static String formatTotal(ShoppingCart cart) {
    // Sums micros as a long, then divides by one million. Items of 1,990,000 and 990,000 micros
    // give 2,980,000, which is formatted as 2.98 in the first priced item's currency.
    long micros = 0;
    String currency = null;
    for (ShoppingCart.Item item : cart.items) {
      PriceDataProto price = item.getPriceData();
      if (price != null) {
        // A price without a sale amount adds the proto's default value; items with no price data
        // add nothing.
        micros += Wire.get(price.sale_price_in_micros, PriceDataProto.DEFAULT_SALE_PRICE_IN_MICROS);
        currency = currency != null ? currency : price.currency_code;
      }
    }
    NumberFormat format = NumberFormat.getCurrencyInstance();
    // With no priced item, the locale's default currency is used.
    if (currency != null) {
      format.setCurrency(Currency.getInstance(currency));
    }
    return format.format(micros / 1000000.0);
  }

  private IssueSummary findIssue(String id) {
    // A linear search over the last loaded issues; it returns null when the id is not among them.
    for (IssueSummary issue : issues) {
      if (issue.getId().equals(id)) {
        return issue;
      }
    }
    return null;
  }

  /** Runs the work in the background, then reloads the cart. */
  private void runThenReload(final Runnable work) {
    // The reload happens in onResult, after the work finishes, so the list reflects the work's
    // changes.
    new BackgroundTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        work.run();
        return null;
      }

      @Override
      protected void onResult(Void result) {
        load();
      }
    }.execute();
  }

  @Override
  public void removeItem(int position) {
    // The position indexes rows, so it must be the item row's adapter position from the current
    // show.
    final ShoppingCart.Item item = (ShoppingCart.Item) rows.get(position);
    runThenReload(() -> purchaseManager.removeFromCart(findIssue(item.getId()),
        purchaseManager.getCartCredentials()));
  }

  @Override
  public void moveToWishList(int position, final String itemId) {
    final TokenCredentials credentials = getCredentials();
    // A signed-out user gets a sign-in hint instead, since the wish list belongs to an account.
    if (credentials == null) {
      Toast.makeText(this, StringResources2.shopping_cart_footer_sign_in_to_purchase,
          Toast.LENGTH_SHORT).show();
      return;
    }
    runThenReload(() -> {
      // The item leaves the cart only when the wish-list add reports success; either way, the cart
      // reloads.
      if (purchaseManager.getStoreClient().addToWishlist(itemId, credentials, TAG)) {
        purchaseManager.removeFromCart(findIssue(itemId), purchaseManager.getCartCredentials());
      }
    });
  }

  @Override
  public void completeOrder() {
    final TokenCredentials credentials = getCredentials();
    // Captures the cart shown now, so a reload while the order runs cannot change which items are
    // processed.
    final ShoppingCart order = cart;
    if (credentials == null || order == null) {
      return;
    }
    runThenReload(() -> {
      ApiClient api = purchaseManager.getStoreClient();
      try {
        api.processOrder(order);
      } catch (ClientException e) {
        AppLog.warnWithThrowable(TAG, "processOrder failed", e);
      }
      // What the server now lists as bought leaves the cart; the rest was refused.
      purchaseManager.loadPurchases();
      boolean refused = false;
      // Each item is checked against the freshly loaded purchases. Bought items are removed, and
      // any other item marks the order as partly refused.
      for (ShoppingCart.Item item : order.items) {
        if (purchaseManager.hasPurchased(credentials, item.getId())) {
          purchaseManager.removeFromCart(findIssue(item.getId()),
              purchaseManager.getCartCredentials());
        } else {
          refused = true;
        }
      }
      if (refused) {
        // The toast is posted to the UI thread because this code runs inside the background task.
        runOnUiThread(() -> Toast.makeText(this, StringResources2.purchase_error_general,
            Toast.LENGTH_LONG).show());
      }
    });
  }

  @Override
  public void openBook(String volumeId) {
    IssueDetailActivity.launch(this, volumeId);
  }

  @Override
  public void applyPromoCode(String code) {
    // Setting the code clears the old error and revalidates the cart with the new code.
    promoCode = code;
    promoError = null;
    load();
  }

  @Override
  public void removePromoCode() {
    // Null means no code is sent on the next validation.
    applyPromoCode(null);
  }

  @Override
  public void onPromoCodeCleared() {
    // No reload happens, so the current rows are left untouched.
    promoError = null;
  }

  @Override
  public void onPaymentErrorClicked() {
    PaymentDialogs.createInvalidPaymentDialog(this, new AlertDialog.Builder(this)).show();
  }
}
