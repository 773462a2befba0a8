/*
 * Lists the three ways My Books can group its books, each carrying the label string sent with
 * analytics events.
 */
package com.elnovel.ui.mybooks;

/** How My Books groups its books: by series, by title or by purchase date. */
public enum SortMode {
  SERIES("Series"),
  TITLE("Title"),
  PURCHASE_DATE("PurchaseDate");

  /** Name sent with analytics events. */
  public final String label;

  SortMode(String label) {
    this.label = label;
  }
}
