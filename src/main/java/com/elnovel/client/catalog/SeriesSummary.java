/*
 * Keeps a store series in the shape that lists show it, built either field by field or from a
 * SeriesSummaryProto. From a proto, absent counts become 0 through their declared defaults and the
 * square image becomes the series image. Several getters are aliases over one field, so the id,
 * the letter and the book count can be asked for by whichever name a caller uses. Titles are
 * joined with the volume number and volume title through TitleFormatter.
 */
package com.elnovel.client.catalog;

import android.content.res.Resources;

import app.util.TitleFormatter;

import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.protobuf.network.SeriesSummaryProto;
import com.squareup.wire.Wire;

/** A store series as lists show it: title, volume, sort letter, rating, book counts, image. */
public class SeriesSummary {
  private final String seriesId;
  private final String title;
  private final String volumeTitle;
  private final String volumeNumber;
  private final String collationLetter;
  private final int totalComics;
  /**
   * Null when there is no rating; the field-by-field PurchasedSeriesSummary constructor passes
   * null here and 0 for the count.
   */
  private final Integer starRating;
  private final int starRatingCount;
  private final ImageDescriptor image;
  private final int totalBorrowableComics;

  public SeriesSummary(String seriesId, String title, String volumeTitle, String volumeNumber,
      String collationLetter, int totalComics, Integer starRating, int starRatingCount,
      ImageDescriptor image, int totalBorrowableComics) {
    this.seriesId = seriesId;
    this.title = title;
    this.volumeTitle = volumeTitle;
    this.volumeNumber = volumeNumber;
    this.collationLetter = collationLetter;
    this.totalComics = totalComics;
    this.starRating = starRating;
    this.starRatingCount = starRatingCount;
    this.image = image;
    this.totalBorrowableComics = totalBorrowableComics;
  }

  /** The series of the proto; its image is the square one, absent counts are 0. */
  public SeriesSummary(SeriesSummaryProto proto) {
    // The square image is always wrapped, so a series read from a proto has a non-null
    // ImageDescriptor even when the proto has no image; that descriptor then gives a null uri.
    this(proto.series_id, proto.title, proto.volume_title, proto.volume_num,
        proto.collation_letter,
        Wire.get(proto.total_comics, SeriesSummaryProto.DEFAULT_TOTAL_COMICS), proto.star_rating,
        Wire.get(proto.star_rating_count, SeriesSummaryProto.DEFAULT_STAR_RATING_COUNT),
        new ImageDescriptor(proto.square_image),
        Wire.get(proto.total_borrowable_comics,
            SeriesSummaryProto.DEFAULT_TOTAL_BORROWABLE_COMICS));
  }

  public String getId() {
    return seriesId;
  }

  public String getSeriesId() {
    return seriesId;
  }

  public String getTitle() {
    return title;
  }

  /** The title with the volume number and title. */
  public String getTitle(TitleFormatter formatter) {
    // A null title becomes an empty string before formatting, and the second argument is always
    // null here.
    return formatter.formatFullTitle(title != null ? title : "", null, volumeNumber, volumeTitle);
  }

  public String getTitle(Resources resources) {
    // Builds a new formatter from the resources on every call.
    return getTitle(new TitleFormatter(resources));
  }

  public String getVolumeTitle() {
    return volumeTitle;
  }

  public String getVolumeNumber() {
    return volumeNumber;
  }

  public String getCollationLetter() {
    return collationLetter;
  }

  public String getSortLetter() {
    return collationLetter;
  }

  public String getIndexLetter() {
    return collationLetter;
  }

  public int getTotalComics() {
    return totalComics;
  }

  public int getBookCount() {
    return totalComics;
  }

  /** How many of the series' books Unlimited members may borrow. */
  public int getCuBookCount() {
    return totalBorrowableComics;
  }

  public Integer getStarRating() {
    return starRating;
  }

  public int getStarRatingCount() {
    return starRatingCount;
  }

  public ImageDescriptor getImageDescriptor() {
    return image;
  }

  /** The url to load for a view of the given size; the image is scalable, so it is its uri. */
  public String getImageUrl(int width, int height) {
    // Null only when the series was built field by field without an image.
    return image != null ? image.getUri() : null;
  }
}
