/*
 * Holds a series' id, title, image, volume texts and book counts, and identifies it by a SERIES
 * catalog id.
 */
package com.elnovel.catalog.model;

/** A series of the catalog, with how many of its books it has and how many CU lends. */
public class Series implements CatalogItem {
  public final String id;
  public final String title;
  public final Image image;
  public final String volumeNumber;
  public final String volumeTitle;
  public final int booksCount;
  /**
   * The overview screen shows the Unlimited badge whenever this is above 0, so a single eligible
   * book is enough.
   */
  public final int subscriptionEligibleCount;

  public Series(String id, String title, Image image, String volumeNumber, String volumeTitle,
      int booksCount, int subscriptionEligibleCount) {
    this.id = id;
    this.title = title;
    this.image = image;
    this.volumeNumber = volumeNumber;
    this.volumeTitle = volumeTitle;
    this.booksCount = booksCount;
    this.subscriptionEligibleCount = subscriptionEligibleCount;
  }

  @Override
  public CatalogId getCatalogId() {
    return new CatalogId(Type.SERIES, id);
  }
}
