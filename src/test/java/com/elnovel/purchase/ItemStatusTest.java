/*
 * Checks how ItemStatus combines the signed-in user's purchase state and the device account's
 * state into the one state a cell shows, including the special handling of a borrowed device state
 * and whether the item counts as purchased. It also checks that hasState matches a state held by
 * either account.
 */
package com.elnovel.purchase;

import static com.elnovel.purchase.PurchaseState.AVAILABLE_FOR_DOWNLOAD;
import static com.elnovel.purchase.PurchaseState.AVAILABLE_FOR_PURCHASE;
import static com.elnovel.purchase.PurchaseState.BORROWED;
import static com.elnovel.purchase.PurchaseState.CART_ADDED;
import static com.elnovel.purchase.PurchaseState.PURCHASE_PENDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The state a cell shows from the user's and the device account's states. */
public class ItemStatusTest {

  /**
   * The third constructor argument is false in every case here; only the purchased flag passed to
   * getEffectiveState varies.
   */
  private static PurchaseState effective(PurchaseState user, PurchaseState device,
      boolean purchased) {
    return new ItemStatus(user, device, false).getEffectiveState(purchased);
  }

  @Test
  public void theHigherStateOfTheTwoAccountsWins() {
    // Either side may carry the winning state: the download state wins here from the device and in
    // the next line from the user.
    assertEquals(AVAILABLE_FOR_DOWNLOAD, effective(CART_ADDED, AVAILABLE_FOR_DOWNLOAD, false));
    assertEquals(AVAILABLE_FOR_DOWNLOAD, effective(AVAILABLE_FOR_DOWNLOAD, PURCHASE_PENDING, false));
    assertEquals(PURCHASE_PENDING, effective(CART_ADDED, PURCHASE_PENDING, false));
    // With neither account holding a state, the item is shown as for sale.
    assertEquals(AVAILABLE_FOR_PURCHASE, effective(null, null, false));
  }

  @Test
  public void aBorrowedDeviceStateIsShownAsForSale() {
    // Borrowed is never shown; not purchased, it overrides even a pending user state.
    assertEquals(AVAILABLE_FOR_PURCHASE, effective(PURCHASE_PENDING, BORROWED, false));
    assertEquals(AVAILABLE_FOR_PURCHASE, effective(AVAILABLE_FOR_DOWNLOAD, BORROWED, true));
    // Purchased content keeps the user's cart state over a borrow.
    assertEquals(CART_ADDED, effective(CART_ADDED, BORROWED, true));
  }

  @Test
  public void hasStateLooksAtBothAccounts() {
    // The user has no state and the device is pending; the missing user state still counts as
    // available for purchase.
    ItemStatus status = new ItemStatus(null, PURCHASE_PENDING, false);
    assertTrue(status.hasState(PURCHASE_PENDING));
    assertTrue(status.hasState(AVAILABLE_FOR_PURCHASE));
    assertFalse(status.hasState(AVAILABLE_FOR_DOWNLOAD));
  }
}
