/*
 * An immutable value that holds the price strings and percentages PriceFormatter computes for
 * display.
 */
package com.elnovel.catalog.pricing;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public class PriceInfo {

  @Nullable public final String displayPrice;
  @Nullable public final String fullPriceText;

  public final int discountPercent;
  /**
   * discountPercent belongs to the price actually shown. percentSaved is the member percent as
   * passed in, set whether or not the member price applied.
   */
  public final int percentSaved;

  public PriceInfo(@Nullable String displayPrice, @Nullable String fullPriceText, int discount,
      int percentSaved) {
    this.fullPriceText = fullPriceText;
    this.displayPrice = displayPrice;
    this.discountPercent = discount;
    this.percentSaved = percentSaved;
  }

  public boolean isFree() {
    // True only when displayPrice equals "price.free" ignoring case; a null or empty display price
    // gives false.
    return !TextUtils.isEmpty(displayPrice) && "price.free".equalsIgnoreCase(displayPrice);
  }
}
