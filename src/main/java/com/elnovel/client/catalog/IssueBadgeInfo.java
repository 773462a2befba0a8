/*
 * Immutable set of values that a cell's badges are drawn from, fixed when the object is built and
 * not checked.
 */
package com.elnovel.client.catalog;

/** What the badges of an issue's cell show. */
public class IssueBadgeInfo {
  public final boolean showGvnBadge;
  public final boolean hasHdReader;
  public final boolean isMagazine;
  /**
   * A plain int here, while the issue summary keeps its age rating as a nullable Integer.
   */
  public final int ageRating;
  public final String language;

  public IssueBadgeInfo(boolean showGvnBadge, boolean hasHdReader, boolean isMagazine,
      int ageRating, String language) {
    this.showGvnBadge = showGvnBadge;
    this.hasHdReader = hasHdReader;
    this.isMagazine = isMagazine;
    this.ageRating = ageRating;
    this.language = language;
  }
}
