/*
 * Builds an IssueSummary from the library's stored columns. The fields the library row lacks get
 * null, 0 or 0L, and the class keeps its own sort title.
 */
package com.elnovel.library;

import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * An issue of the user's library as the comics database holds it, sorted by its series' sort
 * title and its position in the series.
 */
public class LibraryIssueSummary extends IssueSummary {
  private final String sortTitle;

  public LibraryIssueSummary(String comicId, String seriesId, String baseTitle, String sortTitle,
      String issueNumber, String volumeNumber, String extraTitle, int priceInCents, int pageCount,
      int ageRating, boolean forceGuided, boolean hdFormat, boolean mangaFormat,
      int comicPosition, boolean restricted, int restrictionType, boolean borrowable) {
    super(comicId, seriesId, baseTitle, issueNumber, volumeNumber, extraTitle, null, null, 0L,
        null, priceInCents, null, ageRating, forceGuided, formats(hdFormat), null, pageCount,
        mangaFormat, null, null, comicPosition, null, null, restricted, restrictionType,
        borrowable);
    this.sortTitle = sortTitle;
  }

  /**
   * Maps the single hd flag to a format list. True gives a list holding IPAD_PROVISIONAL_HD, false
   * gives an empty list, and the result is never null.
   */
  private static List<IssueFormats> formats(boolean hdFormat) {
    List<IssueFormats> formats = new ArrayList<>();
    if (hdFormat) {
      formats.add(IssueFormats.IPAD_PROVISIONAL_HD);
    }
    return formats;
  }

  /**
   * Returns the sort title given to the constructor, so anything ordering by it follows the
   * library's stored value.
   */
  @Override protected String getSortTitle() {
    return sortTitle;
  }
}
