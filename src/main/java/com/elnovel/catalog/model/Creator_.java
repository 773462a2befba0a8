/*
 * Holds a creator's id, name and image. It names the creator in the catalog with a CREATOR_ id
 * built from the string id on each call.
 */
package com.elnovel.catalog.model;

/** A creator of the catalog. The trailing _ keeps the name apart from Parcelable.Creator. */
public class Creator_ implements CatalogItem {
  public final String id;
  public final String name;
  public final Image image;

  public Creator_(String id, String name, Image image) {
    this.id = id;
    this.name = name;
    this.image = image;
  }

  @Override
  public CatalogId getCatalogId() {
    return new CatalogId(Type.CREATOR_, id);
  }
}
