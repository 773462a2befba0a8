/*
 * Holds a book's price texts and numbers as given. Book parcels them in the order full, discount,
 * CU text, percent saved, micros, and toIssueSummary maps them into PriceData.
 */
package com.elnovel.catalog.model;

/**
 * Prices of a book, formatted for display, the price charged in micros (0 for a free book), and
 * the share a CU member saves.
 */
public class Price {
  public final String fullFormatted;
  public final String discountFormatted;
  public final String cuDiscountLocalFormatted;
  public final int cuDiscountPercentSaved;
  public final int discountInMicros;

  public Price(String fullFormatted, String discountFormatted, String cuDiscountLocalFormatted,
      int cuDiscountPercentSaved, int discountInMicros) {
    this.fullFormatted = fullFormatted;
    this.discountFormatted = discountFormatted;
    this.cuDiscountLocalFormatted = cuDiscountLocalFormatted;
    this.cuDiscountPercentSaved = cuDiscountPercentSaved;
    this.discountInMicros = discountInMicros;
  }
}
