/*
 * Pairs a search model with the title of the section it came from, for the top results list.
 */
package com.elnovel.catalog.ui;

/** The first model of a search section, shown again in the top results under its section's title. */
public class TopResult extends CatalogModel {
  public final String sectionTitle;

  public TopResult(CatalogModel model, String sectionTitle) {
    super(model);
    this.sectionTitle = sectionTitle;
  }
}
