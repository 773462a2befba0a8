package app.account;

import java.util.Collections;
import java.util.List;

/**
 * Represents a page of data from a paginated query.
 *
 * @param <T> type of the data in the page.
 */
public class Page<T> {

  public final List<T> items;
  public final int totalCount;

  public Page(List<T> items, int totalCount, int index, String sort) {
    // A null list becomes an empty one, so items is never null.
    this.items = items == null ? Collections.<T>emptyList() : items;
    this.totalCount = totalCount;
  }
}
