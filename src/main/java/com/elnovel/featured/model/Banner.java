/*
 * A featured-page banner that holds one image descriptor. The constructors chain from the page
 * proto to its image set and then to the descriptor. The parcel form stores the descriptor's uri,
 * width and height, and CREATOR rebuilds the descriptor from them.
 */
package com.elnovel.featured.model;

import android.os.Parcel;

import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.protobuf.network.FeaturedPageProto;
import com.elnovel.protobuf.network.ImageSetProto;

/** A promotional image on a featured page. */
public class Banner extends FeatureSection {
  private final ImageDescriptor image;

  /** The page's banner image. */
  public Banner(FeaturedPageProto page) {
    this(page.banner_image);
  }

  Banner(ImageSetProto image) {
    this(new ImageDescriptor(image));
  }

  private Banner(ImageDescriptor image) {
    this.image = image;
  }

  /** The url to load for a view of the given size; the image is scalable, so it is its uri. */
  public String getImageUrl(int width, int height) {
    return image.getUri();
  }

  @Override
  public SectionType getType() {
    return SectionType.BANNER;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Written as uri, width, height; createFromParcel must read them back in this same order.
    out.writeString(image.getUri());
    out.writeInt(image.getWidth());
    out.writeInt(image.getHeight());
  }

  public static final Creator<Banner> CREATOR = new Creator<Banner>() {
    @Override
    public Banner createFromParcel(Parcel in) {
      // Java evaluates arguments left to right, so the string and then the two ints are read in
      // the order writeToParcel wrote them.
      return new Banner(new ImageDescriptor(in.readString(), in.readInt(), in.readInt()));
    }

    @Override
    public Banner[] newArray(int size) {
      return new Banner[size];
    }
  };
}
