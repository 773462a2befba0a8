/*
 * A list of items that also carries a title and a folded row count. Being an ArrayList, it copies
 * its items from the collection given, so later changes to that collection do not reach the
 * section.
 */
package com.elnovel.client.catalog.sectionedpage;

import java.util.ArrayList;
import java.util.Collection;

/** A titled section of a sectioned page: its items, and how many rows it shows folded. */
public class Section<T> extends ArrayList<T> {
  private final CharSequence title;
  private final int maxRows;

  public Section(CharSequence title, int maxRows, Collection<T> items) {
    super(items);
    this.title = title;
    this.maxRows = maxRows;
  }

  public CharSequence getTitle() {
    return title;
  }

  /** The rows the section shows before it is expanded; 0 shows them all. */
  public int getMaxRows() {
    return maxRows;
  }
}
