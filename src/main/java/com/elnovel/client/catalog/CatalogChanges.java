/*
 * Wraps the raw object-set proto of catalog changes without reading or converting it.
 */
package com.elnovel.client.catalog;

import com.elnovel.protobuf.network.ObjectSetProto;

/** The catalog objects changed since a date, as the server sends them. */
public class CatalogChanges {
  public final ObjectSetProto changes;

  public CatalogChanges(ObjectSetProto changes) {
    this.changes = changes;
  }
}
