/*
 * Holds only the enum that names which featured page is asked for.
 */
package com.elnovel.featured.model;

/** A featured page of the store. */
public class FeaturedPage {
  /** Which featured page to show. */
  public enum PageType {
    PRIMARY,
    UNLIMITED,
    GENRES,
    CREATORS,
    SERIES,
    STORYLINES
  }
}
