/*
 * Holds a story arc's id, title, image and eligible count, and identifies it by a STORY_ARC
 * catalog id. The overview screen looks up its book count separately.
 */
package com.elnovel.catalog.model;

/** A story arc of the catalog, with how many of its books CU lends. */
public class StoryArc implements CatalogItem {
  public final String id;
  public final String title;
  public final Image image;
  public final int subscriptionEligibleCount;

  public StoryArc(String id, String title, Image image, int subscriptionEligibleCount) {
    this.id = id;
    this.title = title;
    this.image = image;
    this.subscriptionEligibleCount = subscriptionEligibleCount;
  }

  @Override
  public CatalogId getCatalogId() {
    return new CatalogId(Type.STORY_ARC, id);
  }
}
