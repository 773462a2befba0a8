/*
 * Immutable holder whose values are set once by its constructor. It pairs a comic's purchase
 * record with its reading marker and checks none of them.
 */
package com.elnovel.client.bookmarks;

/** A purchased comic with when it was purchased and its latest marker, if it has one. */
public class ComicBookmark {
  public final String comicId;
  public final long purchaseTimestamp;
  public final Marker marker;

  public ComicBookmark(String comicId, long purchaseTimestamp, Marker marker) {
    this.comicId = comicId;
    this.purchaseTimestamp = purchaseTimestamp;
    this.marker = marker;
  }
}
