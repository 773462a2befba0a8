/*
 * Wraps a list of catalog items so callers can iterate them with for-each. A null list becomes an
 * empty one, so iterating never fails on a missing list.
 */
package com.elnovel.catalog.model;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The items a catalog request returned, in the order the server gave them. */
public class Batch<T extends CatalogItem> implements Iterable<T> {
  private final List<T> items;

  public Batch(List<T> items) {
    this.items = items != null ? items : Collections.<T>emptyList();
  }

  @Override
  public Iterator<T> iterator() {
    return items.iterator();
  }
}
