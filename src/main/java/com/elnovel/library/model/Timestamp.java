/*
 * An immutable holder of one long row id, set once in the constructor.
 */
package com.elnovel.library.model;

/** Marks a saved book by the row id its metadata was written under. */
public class Timestamp {
  public final long rowId;

  public Timestamp(long rowId) {
    this.rowId = rowId;
  }
}
