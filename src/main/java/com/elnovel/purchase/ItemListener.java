/*
 * Receives purchase and revocation events for an item; the purchase version may be null.
 */
package com.elnovel.purchase;

import android.support.annotation.Nullable;

public interface ItemListener {

  void onItemPurchased(String productId, @Nullable String version);

  void onItemRevoked(String productId, String version);

}
