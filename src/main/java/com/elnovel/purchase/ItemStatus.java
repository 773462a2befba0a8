/*
 * Holds an item's primary and secondary purchase states and merges them into one effective state.
 */
package com.elnovel.purchase;

public class ItemStatus {

  private final PurchaseState primaryState;
  private final PurchaseState secondaryState;

  /**
   * Null states fall back to AVAILABLE_FOR_PURCHASE, so getEffectiveState and hasState never see
   * null.
   */
  ItemStatus(PurchaseState user, PurchaseState device, boolean downloading) {
    primaryState = user != null ? user : PurchaseState.AVAILABLE_FOR_PURCHASE;
    secondaryState = device != null ? device : PurchaseState.AVAILABLE_FOR_PURCHASE;
  }

  public PurchaseState getEffectiveState(boolean contentPurchased) {
    PurchaseState primaryState = this.primaryState;
    PurchaseState secondaryState = this.secondaryState;

    boolean preferSecondaryState = false;

    // A BORROWED secondary state wins unless content is purchased and the primary state is
    // CART_ADDED; in that case ranking decides. Example: purchased, primary CART_ADDED, secondary
    // BORROWED gives CART_ADDED, because BORROWED's priority 0 does not outrank 1.
    if (contentPurchased && secondaryState == PurchaseState.BORROWED
        && primaryState != PurchaseState.CART_ADDED) {
      preferSecondaryState = true;
    } else if (!contentPurchased && secondaryState == PurchaseState.BORROWED) {
      preferSecondaryState = true;
    }

    if (secondaryState.outranks(primaryState) || preferSecondaryState) {
      primaryState = secondaryState;
    }

    // BORROWED is never returned; it is reported as AVAILABLE_FOR_PURCHASE.
    if (primaryState == PurchaseState.BORROWED) {
      primaryState = PurchaseState.AVAILABLE_FOR_PURCHASE;
    }
    return primaryState;
  }

  /** True when the comic has this state for either account. */
  public boolean hasState(PurchaseState state) {
    return primaryState == state || secondaryState == state;
  }

  public ItemStatus(ItemStatus other, boolean downloading) {
    primaryState = other.primaryState;
    secondaryState = other.secondaryState;
  }

}
