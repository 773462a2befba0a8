/*
 * Turns the page's brick advertisements into a list of Banner objects, one per brick, in proto
 * order. The list is parcelled as a typed list: each Banner writes itself, and Banner.CREATOR
 * reads it back.
 */
package com.elnovel.featured.model;

import android.os.Parcel;

import com.elnovel.protobuf.network.BannerAdvertisementProto;
import com.elnovel.protobuf.network.FeaturedPageProto;

import java.util.ArrayList;
import java.util.List;

/** The tiles of advertisements on a featured page, one banner each. */
public class BrickSet extends FeatureSection {
  public final List<Banner> bricks;

  public BrickSet(FeaturedPageProto page) {
    // Sized to the brick count. A page with no bricks gives an empty list, which isEmpty reports
    // as true.
    bricks = new ArrayList<>(page.brick.size());
    for (BannerAdvertisementProto brick : page.brick) {
      bricks.add(new Banner(brick.image));
    }
  }

  private BrickSet(List<Banner> bricks) {
    this.bricks = bricks;
  }

  public boolean isEmpty() {
    return bricks.isEmpty();
  }

  @Override
  public SectionType getType() {
    return SectionType.BRICK_SET;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeTypedList(bricks);
  }

  public static final Creator<BrickSet> CREATOR = new Creator<BrickSet>() {
    @Override
    public BrickSet createFromParcel(Parcel in) {
      // Reads the list back with Banner's own CREATOR, matching the writeTypedList call above.
      return new BrickSet(in.createTypedArrayList(Banner.CREATOR));
    }

    @Override
    public BrickSet[] newArray(int size) {
      return new BrickSet[size];
    }
  };
}
