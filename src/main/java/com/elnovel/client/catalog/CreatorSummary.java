/*
 * Reads a creator's id and display name from its proto once, when the object is built.
 */
package com.elnovel.client.catalog;

import com.elnovel.protobuf.network.CreatorSummaryProto;

/** A creator of the store: id and display name. */
public class CreatorSummary {
  private final String id;
  private final String name;

  public CreatorSummary(CreatorSummaryProto proto) {
    this.id = proto.creator_id;
    // A proto without a name gives a null name.
    this.name = proto.name != null ? proto.name.display : null;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
