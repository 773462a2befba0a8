/*
 * Holds a genre's id, name and image, and identifies it by a GENRE catalog id made from its string
 * id.
 */
package com.elnovel.catalog.model;

/** A genre of the catalog. */
public class Genre implements CatalogItem {
  public final String id;
  public final String name;
  public final Image image;

  public Genre(String id, String name, Image image) {
    this.id = id;
    this.name = name;
    this.image = image;
  }

  @Override
  public CatalogId getCatalogId() {
    return new CatalogId(Type.GENRE, id);
  }
}
