/*
 * Builds a gallery from its proto, turning each item id into a BOOK catalog id, and parcels the
 * title, the ids and the count. The count is the total the proto reports. It is kept apart from
 * catalogIds.size(), and the header compares the two.
 */
package com.elnovel.featured.model;

import android.os.Parcel;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.protobuf.network.FeaturedPageProto;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

/** A titled row of catalog items on a featured page, with how many there are in all. */
public class Gallery extends FeatureSection {
  public final String title;
  public final List<CatalogId> catalogIds;
  public final int count;

  public Gallery(String title, List<CatalogId> catalogIds, int count) {
    this.title = title;
    this.catalogIds = catalogIds;
    this.count = count;
  }

  /** The gallery of the proto; its items are the covers of books. */
  public Gallery(FeaturedPageProto.Gallery proto) {
    this.title = proto.title;
    this.catalogIds = new ArrayList<>(proto.item_id.size());
    for (Integer id : proto.item_id) {
      catalogIds.add(new CatalogId(Type.BOOK, id));
    }
    // Wire.get gives the proto's default when total_count is absent, so a gallery without it still
    // gets a count.
    this.count = Wire.get(proto.total_count, FeaturedPageProto.Gallery.DEFAULT_TOTAL_COUNT);
  }

  @Override
  public SectionType getType() {
    return SectionType.GALLERY;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Written as title, ids, count; createFromParcel reads them in the same order, relying on
    // left-to-right argument evaluation.
    out.writeString(title);
    out.writeTypedList(catalogIds);
    out.writeInt(count);
  }

  public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
    @Override
    public Gallery createFromParcel(Parcel in) {
      return new Gallery(in.readString(), in.createTypedArrayList(CatalogId.CREATOR), in.readInt());
    }

    @Override
    public Gallery[] newArray(int size) {
      return new Gallery[size];
    }
  };
}
