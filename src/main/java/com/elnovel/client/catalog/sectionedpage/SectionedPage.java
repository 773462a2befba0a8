/*
 * An ordered list of sections with one page style; it starts empty and is filled through the
 * ArrayList methods, in the order the sections show.
 */
package com.elnovel.client.catalog.sectionedpage;

import java.util.ArrayList;

/** A store page made of titled sections, such as a collection's or a publisher's page. */
public class SectionedPage<T> extends ArrayList<Section<T>> {
  private final Style style;

  public SectionedPage(Style style) {
    this.style = style;
  }

  /** The page's colours; null for the app's own. */
  public Style getStyle() {
    return style;
  }
}
