/*
 * Maps each marker kind to the number it is stored and synced as, and looks a kind up again by
 * that number.
 */
package com.elnovel.client.bookmarks;

/** Kind of a reading marker, with the number stored and synced for it. */
public enum BookmarkType {
  ENTRY(0),
  START(1),
  POSITION(2),
  EXIT(3),
  UNREAD(4),
  COMPLETE(5);

  public final int value;
  /** The same number as {@link #value}. */
  public final int code;

  BookmarkType(int value) {
    this.value = value;
    this.code = value;
  }

  /** The type stored as the given number, or null for none. */
  public static BookmarkType fromValue(int value) {
    // Linear scan: fromValue(5) gives COMPLETE, and a number no kind has, such as 9, gives null.
    for (BookmarkType type : values()) {
      if (type.value == value) {
        return type;
      }
    }
    return null;
  }
}
