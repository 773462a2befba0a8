/*
 * Holds a publisher's id, title and image and identifies it by a PUBLISHER catalog id. The id
 * string is used as given, not split.
 */
package com.elnovel.catalog.model;

/** A publisher of the catalog. Its id is "companyId-imprintId", imprint 0 for none. */
public class Publisher implements CatalogItem {
  public final String id;
  public final String title;
  public final Image image;

  public Publisher(String id, String title, Image image) {
    this.id = id;
    this.title = title;
    this.image = image;
  }

  @Override
  public CatalogId getCatalogId() {
    return new CatalogId(Type.PUBLISHER, id);
  }
}
