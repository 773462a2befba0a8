/*
 * Lets lists, selections and caches handle every kind of catalog item through its CatalogId.
 */
package com.elnovel.catalog.model;

/** An item of the catalog, known by its id. */
public interface CatalogItem {
  CatalogId getCatalogId();
}
