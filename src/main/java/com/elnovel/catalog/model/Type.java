/*
 * Lists the kinds of catalog items. Their ordinals are stored and turned back into constants by
 * from.
 */
package com.elnovel.catalog.model;

/**
 * Kind of a catalog item. The ordinal is used as a list view type, and {@link #from(int)} turns it
 * back into the constant.
 */
public enum Type {
  /**
   * Parcels store these ordinals, so reordering or inserting constants changes what stored values
   * mean.
   */
  BOOK,
  SERIES,
  CREATOR_,
  GENRE,
  PUBLISHER,
  STORY_ARC,
  UNKNOWN,
  // Type of the ids in a recommendations response; they are book ids.
  BOOK_ID;

  /** The constant with the given ordinal, or UNKNOWN when there is none. */
  public static Type from(int ordinal) {
    Type[] types = values();
    // Example: from(0) gives BOOK, while from(-1) or from(99) gives UNKNOWN.
    return ordinal >= 0 && ordinal < types.length ? types[ordinal] : UNKNOWN;
  }
}
