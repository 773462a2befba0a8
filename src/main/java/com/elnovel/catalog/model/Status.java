/*
 * Holds a book's rating and rating count; Book parcels the two in that order.
 */
package com.elnovel.catalog.model;

/** Ratings of a book: the average user rating (0 to 100) and how many users rated it. */
public class Status {
  public final int userRating;
  public final int userRatingCount;

  public Status(int userRating, int userRatingCount) {
    this.userRating = userRating;
    this.userRatingCount = userRatingCount;
  }
}
