/*
 * Holds one category of search results parsed from JSON, with the returned ids under the name
 * "ids" and the group's facets, and carries it across Parcel boundaries. count is the service's
 * total while size() counts only the ids held here; the two are kept separately.
 */
package com.elnovel.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovel.catalog.model.CatalogId;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of search results: its title key, category, the total count of matches and the ids
 * of the matches returned, with the group's facets.
 */
public class ResultGroup implements Parcelable {
  private String title;
  private String category;
  private int count;
  @SerializedName("ids")
  private List<CatalogId> catalogIds;
  private Facets facets;

  public String getTitle() {
    return title;
  }

  public String getCategory() {
    return category;
  }

  public int getCount() {
    return count;
  }

  public List<CatalogId> getCatalogIds() {
    // A missing id list reads as a new empty list, and changes to that list are not kept in the
    // group.
    return catalogIds != null ? catalogIds : new ArrayList<CatalogId>();
  }

  public Facets getFacets() {
    return facets;
  }

  /** The number of ids returned in this group. */
  public int size() {
    // Null ids count as zero, so isEmpty holds for a group with no id list.
    return catalogIds != null ? catalogIds.size() : 0;
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Fields are written in the order createFromParcel reads them; the facets go in as a nested
    // Parcelable.
    out.writeString(title);
    out.writeString(category);
    out.writeInt(count);
    out.writeTypedList(catalogIds);
    out.writeParcelable(facets, flags);
  }

  public static final Creator<ResultGroup> CREATOR = new Creator<ResultGroup>() {
    @Override
    public ResultGroup createFromParcel(Parcel in) {
      ResultGroup group = new ResultGroup();
      group.title = in.readString();
      group.category = in.readString();
      group.count = in.readInt();
      group.catalogIds = in.createTypedArrayList(CatalogId.CREATOR);
      group.facets = in.readParcelable(Facets.class.getClassLoader());
      return group;
    }

    @Override
    public ResultGroup[] newArray(int size) {
      return new ResultGroup[size];
    }
  };
}
