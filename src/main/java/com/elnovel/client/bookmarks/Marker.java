/*
 * Immutable record of one marker. The bookmark store builds one for each local write, and Gson
 * builds one for each JSON entry that comes from the server. When markers are sent, Gson turns
 * each one back into a JSON entry.
 */
package com.elnovel.client.bookmarks;

/** A reading marker of an account on a comic: where the reader was, when, and of what kind. */
public class Marker {
  public final long id;
  public final String accountId;
  public final String comicId;
  public final String status;
  public final long timestamp;
  public final String clientTimezone;
  public final int pageNumber;
  public final int panelNumber;
  public final String quality;
  /**
   * Gson writes and reads this enum by its constant name, not by its stored number.
   */
  public final BookmarkType type;
  public final String bookVersion;
  /**
   * Gson maps fields by their names, so renaming a field changes its JSON key and breaks the match
   * with the server's entries.
   */
  public final boolean syncing;

  public Marker(long id, String accountId, String comicId, String status, long timestamp,
      String clientTimezone, int pageNumber, int panelNumber, String quality, BookmarkType type,
      String bookVersion, boolean syncing) {
    this.id = id;
    this.accountId = accountId;
    this.comicId = comicId;
    this.status = status;
    this.timestamp = timestamp;
    this.clientTimezone = clientTimezone;
    // Zero-based, which the bookmark store's progress math relies on.
    this.pageNumber = pageNumber;
    this.panelNumber = panelNumber;
    this.quality = quality;
    this.type = type;
    this.bookVersion = bookVersion;
    this.syncing = syncing;
  }
}
