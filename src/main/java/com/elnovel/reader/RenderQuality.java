package com.elnovel.reader;

/**
 * Quality levels of a page image, lowest first.
 */
public enum RenderQuality {
  /**
   * isQualityAtLeast compares by this order, so new levels must keep the lowest-first order.
   */
  SCRUB, LOW, HIGH, ;
}
