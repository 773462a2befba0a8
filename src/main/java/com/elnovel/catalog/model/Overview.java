/*
 * Holds the values an overview cell shows for a series or story arc. It is built from a Series, or
 * from a StoryArc plus its looked-up book count, and unlimitedEligible is set when any of its
 * books is subscription eligible.
 */
package com.elnovel.catalog.model;

/** The head of a series or story arc page: its title, synopsis, cover and book count. */
public class Overview {
  public final String title;
  public final String volumeNumber;
  public final String volumeTitle;
  public final int bookCount;
  public final String synopsis;
  public final Image thumbnail;
  public final boolean unlimitedEligible;

  public Overview(String title, String volumeNumber, String volumeTitle, int bookCount,
      String synopsis, Image thumbnail, boolean unlimitedEligible) {
    this.title = title;
    this.volumeNumber = volumeNumber;
    this.volumeTitle = volumeTitle;
    this.bookCount = bookCount;
    this.synopsis = synopsis;
    this.thumbnail = thumbnail;
    this.unlimitedEligible = unlimitedEligible;
  }
}
