/*
 * Carries the title and counts of one section of catalog items and can be parcelled. It writes the
 * item type as its ordinal, then count, total and title, then the compact-title flag as 1 or 0.
 */
package com.elnovel.catalog.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of a section of catalog items: the section title, the kind of its items, how many it
 * shows and how many there are in all.
 */
public class Header implements Parcelable {
  public final Type itemType;
  /**
   * count is how many items the section shows and total how many exist in all.
   */
  public final int count;
  public final int total;
  public final String title;
  public final boolean showCompactTitle;

  public Header(Type itemType, int count, int total, String title, boolean showCompactTitle) {
    this.itemType = itemType;
    this.count = count;
    this.total = total;
    this.title = title;
    this.showCompactTitle = showCompactTitle;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // itemType must be set here, since its ordinal is read. On reading, an ordinal past the end of
    // the enum maps to UNKNOWN.
    out.writeInt(itemType.ordinal());
    out.writeInt(count);
    out.writeInt(total);
    out.writeString(title);
    out.writeInt(showCompactTitle ? 1 : 0);
  }

  public static final Creator<Header> CREATOR = new Creator<Header>() {
    @Override
    public Header createFromParcel(Parcel in) {
      // Arguments are read left to right, in the order they were written.
      return new Header(Type.from(in.readInt()), in.readInt(), in.readInt(), in.readString(),
          in.readInt() == 1);
    }

    @Override
    public Header[] newArray(int size) {
      return new Header[size];
    }
  };
}
