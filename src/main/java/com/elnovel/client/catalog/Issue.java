/*
 * Wraps the summary in the detail proto and answers the catalog item calls by delegating to it.
 * The nested genre is a plain pair of id and name.
 */
package com.elnovel.client.catalog;

import com.elnovel.protobuf.network.IssueProto;

/** A store issue as its detail page shows it, around its summary. */
public class Issue implements CatalogItem {
  private final IssueSummary summary;

  public Issue(IssueProto proto) {
    // Builds the summary from the nested proto, so every summary rule holds here too, such as a
    // price of zero or less counting as no price.
    this.summary = new IssueSummary(proto.summary);
  }

  public IssueSummary getSummary() {
    return summary;
  }

  @Override public String getId() {
    return summary.getId();
  }

  @Override public boolean isOwned() {
    return summary.isOwned();
  }

  /** A genre an issue belongs to. */
  public static class Genre {
    private final String id;
    private final String name;

    public Genre(String id, String name) {
      this.id = id;
      this.name = name;
    }

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }
  }
}
