/*
 * Stores the list of series ids as it is given; the list is neither copied nor checked.
 */
package com.elnovel.client.catalog;

import java.util.List;

/** The ids of the series the user has purchased from. */
public class FetchDigitalSeriesResponse {
  public final List<String> seriesIds;

  public FetchDigitalSeriesResponse(List<String> seriesIds) {
    this.seriesIds = seriesIds;
  }
}
