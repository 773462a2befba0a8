/*
 * Extends SeriesSummary with the ids of the issues bought from it and an ordering for purchase
 * lists. The field-by-field constructor leaves the rating empty, while the proto one starts with
 * an empty, changeable id list.
 */
package com.elnovel.client.purchases;

import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.protobuf.network.SeriesSummaryProto;

import java.util.ArrayList;
import java.util.List;

/**
 * A series the user bought from, with the ids of the bought issues. Series sort as the purchase
 * database lists them: by title without a leading "the", "an" or "a", ignoring case, then by
 * the number their volume number starts with.
 */
public class PurchasedSeriesSummary extends SeriesSummary
    implements Comparable<PurchasedSeriesSummary> {
  private final List<String> productIds;

  public PurchasedSeriesSummary(String seriesId, String title, String volumeNumber,
      String volumeTitle, String collationLetter, int totalComics, ImageDescriptor image,
      List<String> productIds, int totalBorrowableComics) {
    super(seriesId, title, volumeTitle, volumeNumber, collationLetter, totalComics, null, 0, image,
        totalBorrowableComics);
    this.productIds = productIds;
  }

  /** The series of the proto; the proto lists no issue ids, so it has none. */
  public PurchasedSeriesSummary(SeriesSummaryProto proto) {
    super(proto);
    this.productIds = new ArrayList<>();
  }

  public List<String> getProductIds() {
    return productIds;
  }

  @Override public int compareTo(PurchasedSeriesSummary other) {
    // For example, "The Flash" and "flash" have equal titles once the article is dropped and case
    // is ignored, so their volume numbers decide.
    int byTitle = sortTitle(getTitle()).compareToIgnoreCase(sortTitle(other.getTitle()));
    return byTitle != 0 ? byTitle
        : Integer.compare(leadingNumber(getVolumeNumber()), leadingNumber(other.getVolumeNumber()));
  }

  private static String sortTitle(String title) {
    if (title == null) {
      return "";
    }
    for (String article : new String[] {"the ", "an ", "a "}) {
      // The article must be followed by a space, so "Avengers" keeps its leading A; a null title
      // becomes empty and sorts first.
      if (title.regionMatches(true, 0, article, 0, article.length())) {
        return title.substring(article.length());
      }
    }
    return title;
  }

  private static int leadingNumber(String value) {
    int end = 0;
    // At most nine digits are read, so the parsed value stays below the int limit; "12A" gives 12,
    // while "v2" and null give 0.
    while (value != null && end < value.length() && end < 9
        && Character.isDigit(value.charAt(end))) {
      end++;
    }
    return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
  }
}
