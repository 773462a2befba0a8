/*
 * Reads a publisher or imprint out of a PublisherProto into three strings that never change
 * afterwards; the proto must not be null, since the constructor reads its fields directly.
 */
package com.elnovel.client.catalog;

import com.elnovel.protobuf.network.PublisherProto;

/** A publisher of the store, or one of its imprints: company id, imprint id and name. */
public class Publisher {
  private final String id;
  private final String subId;
  private final String name;

  public Publisher(PublisherProto proto) {
    this.id = proto.company_id;
    this.subId = proto.imprint_id;
    this.name = proto.name;
  }

  public String getId() {
    return id;
  }

  /** The imprint's id; null for the publisher itself. */
  public String getSubId() {
    return subId;
  }

  public String getName() {
    return name;
  }
}
