/*
 * Lets callers take the id and borrowing flag from either an issue or a summary through one type.
 */
package com.elnovel.client.catalog;

/** An item of the store catalog (an issue or an issue summary), known by its id. */
public interface CatalogItem {
  String getId();

  /** True when Unlimited holds the item, so that a member may borrow it. */
  boolean isOwned();
}
