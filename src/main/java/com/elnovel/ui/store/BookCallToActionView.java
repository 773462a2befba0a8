/*
 * Picks one action for the bound book, shows it as the button's text and enabled state, and
 * performs it on a tap. bind and setMerchandisingFlags both call update, which stores the result
 * of chooseAction; onClick acts on that stored action, so the tap always matches the text shown.
 * reset clears every binding and disables the button so it can be bound again.
 */
package com.elnovel.ui.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.auth.TokenCredentials;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.resources.StringResources2;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.catalog.merchandising.MerchandisingFlags;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.elnovel.ui.widget.CXButton;

/**
 * The action button of a book cell: Read when the user has the book, Purchasing while a purchase
 * runs, Read for free with Unlimited, Shopping cart once it is there, else its price, and a tap
 * buys it.
 */
public class BookCallToActionView extends CXButton implements View.OnClickListener {

  /** Told when a tap changed the book's state (taken or put into the cart). */
  public interface Listener {
    void onItemChanged(@NonNull String id);
  }

  private enum Action { READ, PENDING, READ_UNLIMITED, IN_CART, BUY }

  @Nullable private Listener listener;
  @Nullable private PurchaseManager purchaseManager;
  @Nullable private LibraryManager library;
  @Nullable private IssueSummary issue;
  @Nullable private AnalyticsEvent.Attribute category;
  @Nullable private MerchandisingFlags flags;
  @Nullable private Action action;

  public BookCallToActionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
  }

  public void setListener(@Nullable Listener listener) {
    this.listener = listener;
  }

  public void bind(@NonNull PurchaseManager purchaseManager, @NonNull LibraryManager library,
      @NonNull IssueSummary issue, @Nullable AnalyticsEvent.Attribute category) {
    this.purchaseManager = purchaseManager;
    this.library = library;
    this.issue = issue;
    // A null category keeps the one from the previous bind; only reset clears it.
    if (category != null) {
      this.category = category;
    }
    update();
  }

  /** The merchandising flags of the bound book refine the action (pending, Unlimited). */
  public void setMerchandisingFlags(@NonNull MerchandisingFlags flags) {
    this.flags = flags;
    update();
  }

  public void reset() {
    purchaseManager = null;
    library = null;
    issue = null;
    category = null;
    flags = null;
    action = null;
    setText(null);
    setEnabled(false);
  }

  private void update() {
    // Flags set before bind are only stored here, and the first bind then chooses the action with
    // them.
    if (issue == null || purchaseManager == null) {
      return;
    }
    action = chooseAction();
    String price = issue.getPrice() == null ? null : issue.getPrice().getDisplayPrice();
    switch (action) {
      case READ:
        setText(StringResources2.issue_action_button_read);
        break;
      case PENDING:
        setText(StringResources2.issue_action_button_purchasing);
        break;
      case READ_UNLIMITED:
        setText(StringResources2.read_for_free);
        break;
      case IN_CART:
        setText(StringResources2.activity_shopping_cart);
        break;
      default:
        // A missing or empty display price falls back to the buy-now text.
        setText(TextUtils.isEmpty(price)
            ? getContext().getString(StringResources2.issue_action_button_buy_now) : price);
        break;
    }
    // Pending and in-cart buttons are disabled, so their taps never reach onClick.
    setEnabled(action != Action.PENDING && action != Action.IN_CART);
  }

  /**
   * The checks run in order of precedence: pending beats ownership, ownership beats Unlimited,
   * then cart, then buy. For example, a book that is both in the library and flagged
   * purchasePending shows Purchasing. This relies on library being set, which bind does.
   */
  private Action chooseAction() {
    String id = issue.getId();
    TokenCredentials credentials = AppServices.getAuthManager(getContext()).getCredentials();
    if ((flags != null && flags.purchasePending)
        || purchaseManager.hasPendingPurchase(credentials, id)) {
      return Action.PENDING;
    }
    if (library.contains(id) || purchaseManager.hasPurchased(credentials, id)
        || purchaseManager.hasActiveUnlimited(id) || (flags != null && flags.hasAccess())) {
      return Action.READ;
    }
    if (flags != null && flags.canReadUnlimited()) {
      return Action.READ_UNLIMITED;
    }
    if (purchaseManager.isInCart(id)) {
      return Action.IN_CART;
    }
    return Action.BUY;
  }

  @Override
  public void onClick(View v) {
    if (action == null || issue == null || purchaseManager == null) {
      return;
    }
    Context context = getContext();
    String id = issue.getId();
    // The category's value tells the reader, the login and the purchase where the tap came from;
    // without a category it is "Store".
    String location = category != null ? category.value : "Store";
    boolean changed = false;
    switch (action) {
      case READ:
        ComicReaderActivity.launch(context, id, location);
        break;
      // An Unlimited book opens its detail screen rather than the reader.
      case READ_UNLIMITED:
        IssueDetailActivity.start(context, id);
        break;
      case BUY:
        if (!purchaseManager.isLoggedIn()) {
          // Sending the user to log in first counts as no change, so the button and the listener
          // are left alone.
          LoginActivity.startWithRestore(context, issue, location);
          break;
        }
        purchaseManager.startPurchaseFlow(context, issue, issue.getSku(), issue.getTitle(),
            issue.getPrice() == null ? null : issue.getPrice().getDisplayPrice(),
            purchaseManager.getAccount(), AppServices.getAuthManager(context).getCredentials(),
            location);
        changed = true;
        break;
      default:
        break;
    }
    if (changed) {
      // After a purchase starts, the action is chosen again from what the purchase manager now
      // reports, and then the listener hears of the change.
      update();
      if (listener != null) {
        listener.onItemChanged(id);
      }
    }
  }
}
