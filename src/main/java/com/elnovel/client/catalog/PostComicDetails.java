/*
 * Holds, unchanged after construction, what a reader is offered after the last page of a comic:
 * the issue just read, the next issue of its series, the next one of its story line with that
 * line's title, and related series.
 */
package com.elnovel.client.catalog;

import java.util.List;

/** What the end of a comic offers: the next issue of its series and story line, related series. */
public class PostComicDetails {
  public final IssueSummary current;
  public final IssueSummary nextInSeries;
  public final String storylineTitle;
  public final IssueSummary nextInStoryline;
  public final List<SeriesSummary> relatedSeries;

  public PostComicDetails(IssueSummary current, IssueSummary nextInSeries, String storylineTitle,
      IssueSummary nextInStoryline, List<SeriesSummary> relatedSeries) {
    this.current = current;
    this.nextInSeries = nextInSeries;
    this.storylineTitle = storylineTitle;
    this.nextInStoryline = nextInStoryline;
    this.relatedSeries = relatedSeries;
  }
}
