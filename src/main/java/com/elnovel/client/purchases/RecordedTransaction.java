/*
 * Holds a purchase's comic, SKU and per-account states. getResults copies the set into a new list
 * on each call, so callers may change that list without touching the stored set, and its order is
 * the set's iteration order.
 */
package com.elnovel.client.purchases;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A purchase the server recorded: its comic, its SKU and the state on each account. */
public class RecordedTransaction {
  private final String comicId;
  private final Set<AccountTransactionState> results;
  private final String sku;

  public RecordedTransaction(String comicId, Set<AccountTransactionState> results, String sku) {
    this.comicId = comicId;
    this.results = results;
    this.sku = sku;
  }

  public String getComicId() {
    return comicId;
  }

  public String getSku() {
    return sku;
  }

  public List<AccountTransactionState> getResults() {
    return new ArrayList<>(results);
  }
}
