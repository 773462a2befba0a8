/*
 * Shows a cart label with an item count that stays current through a local broadcast. Any code
 * that changes the cart calls notifyCartChanged, and every attached view receives it and rereads
 * the count from the purchase manager. Views register only while attached to a window, so detached
 * views neither update nor keep the receiver registered. A tap starts the cart screen.
 */
package com.elnovel.ui.store.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;

/**
 * The store menu's cart item: the cart's name and how many issues it holds, kept current while it
 * is shown; a tap opens the cart.
 */
public class ShoppingCartActionItemView extends FrameLayout implements View.OnClickListener {

  /**
   * The action string that both sender and receivers use; it travels only inside this app's
   * process through LocalBroadcastManager.
   */
  private static final String ACTION_CART_CHANGED = "notifyCartChanged";

  /** Tells the shown cart items that the cart's content changed. */
  public static void notifyCartChanged(Context context) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CART_CHANGED));
  }

  private final TextView count;
  private final BroadcastReceiver cartReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateCount();
    }
  };

  public ShoppingCartActionItemView(Context context) {
    this(context, null);
  }

  public ShoppingCartActionItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    count = new TextView(context);
    count.setId(ViewIds.ShoppingCartActionItemView_count);
    addView(count);
    setOnClickListener(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    LocalBroadcastManager.getInstance(getContext())
        .registerReceiver(cartReceiver, new IntentFilter(ACTION_CART_CHANGED));
    // The count is also read on attach, because cart changes broadcast while the view was detached
    // were missed.
    updateCount();
  }

  @Override
  protected void onDetachedFromWindow() {
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cartReceiver);
    super.onDetachedFromWindow();
  }

  private void updateCount() {
    int size = AppServices.getPurchaseManager(getContext()).getCartIds().size();
    // The label is the cart string plus the count: a cart holding 3 ids shows the cart string
    // followed by " (3)".
    count.setText(getContext().getString(StringResources2.option_shopping_cart) + " (" + size + ")");
  }

  @Override
  public void onClick(View v) {
    getContext().startActivity(new Intent(getContext(), ShoppingCartActivity.class));
  }
}
