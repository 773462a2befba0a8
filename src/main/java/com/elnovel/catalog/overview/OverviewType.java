/*
 * Chooses whether the overview screen loads a series or a story line.
 */
package com.elnovel.catalog.overview;

/** What an overview page shows: a series or a story line. */
public enum OverviewType {
  SERIES,
  STORYLINE
}
