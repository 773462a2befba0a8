/*
 * An immutable reading position: the issue, the page and panel, and an optional time when it was
 * set.
 */
package com.elnovel.library;

import com.elnovel.comicfile.id.ComicFileIssueIdentifier;

/** A reading position saved on the device: the issue, page and panel, and when it was set. */
public class Bookmark {
  public final ComicFileIssueIdentifier issue;
  /**
   * page and panel are plain ints, and nothing here checks their range.
   */
  public final int page;
  public final int panel;
  /** When the bookmark was set, or null when that is not known. */
  public final Long timestamp;

  public Bookmark(ComicFileIssueIdentifier issue, int page, int panel, Long timestamp) {
    this.issue = issue;
    this.page = page;
    this.panel = panel;
    this.timestamp = timestamp;
  }
}
