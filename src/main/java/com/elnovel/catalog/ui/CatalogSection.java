/*
 * Holds one search-result section and counts how many of its models are books.
 */
package com.elnovel.catalog.ui;

import com.elnovel.catalog.model.Type;

import java.util.List;

/** One section of search results: its title, category, total count and the models shown. */
public class CatalogSection {
  public final String title;
  public final String category;
  /**
   * The section's total as given, kept apart from models.size().
   */
  public final int count;
  public final List<CatalogModel> models;

  public CatalogSection(String title, String category, int count, List<CatalogModel> models) {
    this.title = title;
    this.category = category;
    this.count = count;
    this.models = models;
  }

  /** How many of the shown models are books. */
  public int getBooksCount() {
    int books = 0;
    // Example: models of types BOOK, SERIES, BOOK give 2, and an empty list gives 0.
    for (CatalogModel model : models) {
      if (model.catalogId.type == Type.BOOK) {
        books++;
      }
    }
    return books;
  }
}
