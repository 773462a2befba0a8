package com.elnovel.purchase;

import android.support.annotation.Nullable;

/**
 * Possible purchase states of a product, each with a priority.
 */
public enum PurchaseState {

  AVAILABLE_FOR_PURCHASE(0),

  /**
   * Shares priority 0 with AVAILABLE_FOR_PURCHASE, so neither outranks the other.
   */
  BORROWED(0),

  CART_ADDED(1),

  PURCHASE_PENDING(2),

  AVAILABLE_FOR_DOWNLOAD(3);

  private final int priority;
  PurchaseState(int priority) {
    this.priority = priority;
  }

  /** Returns true if the given state is null or has a lower priority than this one. */
  public boolean outranks(@Nullable PurchaseState version) {
    // Strictly greater, so equal priorities never outrank. For example, CART_ADDED does not
    // outrank CART_ADDED.
    return version == null || priority > version.priority;
  }

}
