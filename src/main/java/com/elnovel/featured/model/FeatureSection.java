/*
 * Common base of the featured-page sections; getType tells a view which subclass a section is, so
 * the view can cast it.
 */
package com.elnovel.featured.model;

import android.os.Parcelable;

/** A section of a featured page: a banner, a brick set or a gallery. */
public abstract class FeatureSection implements Parcelable {
  /** Kind of a section. */
  public enum SectionType {
    BANNER,
    BRICK_SET,
    GALLERY
  }

  public abstract SectionType getType();

  @Override
  public int describeContents() {
    // No section holds file descriptors, so every subclass reports 0.
    return 0;
  }
}
