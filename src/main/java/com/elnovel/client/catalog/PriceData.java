/*
 * Carries one issue's price between the wire format and the app. One constructor reads a
 * PriceDataProto and fills absent numbers with the proto's declared defaults, and toProto writes
 * every field back into a new proto. Instances never change after construction, and the getters
 * hand back the stored values. Amounts in micros and the percentages saved are all ints.
 */
package com.elnovel.client.catalog;

import com.elnovel.protobuf.common.PriceDataProto;
import com.squareup.wire.Wire;

/**
 * The price of an issue: list and sale price in micros, the texts to show, the currency, and the
 * price and savings for Unlimited members.
 */
public class PriceData {
  private final int listPrice;
  private final int salePrice;
  private final String displayPrice;
  private final String currencyCode;
  /**
   * The list price as text, read from the proto's list_price field; it goes next to listPrice,
   * which holds the amount in micros.
   */
  private final String displayListPrice;
  private final int cuMemberPriceInMicros;
  private final String cuMemberDisplayPrice;
  private final int cuMemberPercentSaved;
  private final int totalPercentSaved;
  private final int cuMemberTotalPercentSaved;

  public PriceData(int listPrice, int salePrice, String displayPrice, String currencyCode,
      String displayListPrice, int cuMemberPriceInMicros, String cuMemberDisplayPrice,
      int cuMemberPercentSaved, int totalPercentSaved, int cuMemberTotalPercentSaved) {
    this.listPrice = listPrice;
    this.salePrice = salePrice;
    this.displayPrice = displayPrice;
    this.currencyCode = currencyCode;
    this.displayListPrice = displayListPrice;
    this.cuMemberPriceInMicros = cuMemberPriceInMicros;
    this.cuMemberDisplayPrice = cuMemberDisplayPrice;
    this.cuMemberPercentSaved = cuMemberPercentSaved;
    this.totalPercentSaved = totalPercentSaved;
    this.cuMemberTotalPercentSaved = cuMemberTotalPercentSaved;
  }

  /** The price of the proto; absent numbers take the proto's defaults, absent texts stay null. */
  public PriceData(PriceDataProto proto) {
    // A null proto is read as an empty one, so every number takes its default and every text is
    // null, where reading a null proto would throw.
    PriceDataProto p = proto != null ? proto : new PriceDataProto.Builder().build();
    // Wire.get returns the field when it is set and the given default when it is null, so an
    // absent field never unboxes a null into an int.
    this.listPrice = Wire.get(p.list_price_in_micros, PriceDataProto.DEFAULT_LIST_PRICE_IN_MICROS);
    this.salePrice = Wire.get(p.sale_price_in_micros, PriceDataProto.DEFAULT_SALE_PRICE_IN_MICROS);
    this.displayPrice = p.display_price;
    this.currencyCode = p.currency_code;
    this.displayListPrice = p.list_price;
    this.cuMemberPriceInMicros =
        Wire.get(p.cu_member_price_in_micros, PriceDataProto.DEFAULT_CU_MEMBER_PRICE_IN_MICROS);
    this.cuMemberDisplayPrice = p.cu_member_display_price;
    this.cuMemberPercentSaved =
        Wire.get(p.cu_member_percent_saved, PriceDataProto.DEFAULT_CU_MEMBER_PERCENT_SAVED);
    this.totalPercentSaved =
        Wire.get(p.total_percent_saved, PriceDataProto.DEFAULT_TOTAL_PERCENT_SAVED);
    this.cuMemberTotalPercentSaved = Wire.get(p.cu_member_total_percent_saved,
        PriceDataProto.DEFAULT_CU_MEMBER_TOTAL_PERCENT_SAVED);
  }

  public PriceDataProto toProto() {
    // Every number is written, even one that was absent and took its default, so reading a proto
    // and writing it back turns an absent number into an explicit one. Texts go in as they are,
    // null included.
    return new PriceDataProto.Builder()
        .list_price_in_micros(listPrice)
        .sale_price_in_micros(salePrice)
        .display_price(displayPrice)
        .currency_code(currencyCode)
        .list_price(displayListPrice)
        .cu_member_price_in_micros(cuMemberPriceInMicros)
        .cu_member_display_price(cuMemberDisplayPrice)
        .cu_member_percent_saved(cuMemberPercentSaved)
        .total_percent_saved(totalPercentSaved)
        .cu_member_total_percent_saved(cuMemberTotalPercentSaved)
        .build();
  }

  public int getListPrice() {
    return listPrice;
  }

  public int getSalePrice() {
    return salePrice;
  }

  public String getDisplayPrice() {
    return displayPrice;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public String getDisplayListPrice() {
    return displayListPrice;
  }

  public int getCuMemberPriceInMicros() {
    return cuMemberPriceInMicros;
  }

  public String getCuMemberDisplayPrice() {
    return cuMemberDisplayPrice;
  }

  public int getCuMemberPercentSaved() {
    return cuMemberPercentSaved;
  }

  public int getTotalPercentSaved() {
    return totalPercentSaved;
  }

  public int getCuMemberTotalPercentSaved() {
    return cuMemberTotalPercentSaved;
  }
}
