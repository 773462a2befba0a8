/*
 * Pairs each archive state with its int value, read through the value field: 0 for unarchived, 1
 * for archived.
 */
package com.elnovel.library.archive;

/** Whether a purchased book is archived, by the value of the purchase's archived column. */
public enum ArchiveStatus {
  UNARCHIVED(0),
  ARCHIVED(1);

  public final int value;

  ArchiveStatus(int value) {
    this.value = value;
  }
}
