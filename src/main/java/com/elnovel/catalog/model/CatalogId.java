/*
 * Pairs a Type with a string id to name any catalog item, with value equality so ids can serve as
 * map and selection keys. Its parcel form is the type's ordinal (-1 for a null type) followed by
 * the id.
 */
package com.elnovel.catalog.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id of a catalog item: its type and its id within that type. Equal ids are the same item, so it
 * serves as a map key and a selection key.
 */
public class CatalogId implements Parcelable {
  public final Type type;
  public final String id;

  public CatalogId(Type type, String id) {
    this.type = type;
    this.id = id;
  }

  public CatalogId(Type type, int id) {
    // Int ids become their decimal text, so new CatalogId(Type.BOOK, 42) equals new
    // CatalogId(Type.BOOK, "42").
    this(type, String.valueOf(id));
  }

  public CatalogId getCatalogId() {
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CatalogId)) {
      return false;
    }
    CatalogId other = (CatalogId) obj;
    return type == other.type && (id == null ? other.id == null : id.equals(other.id));
  }

  @Override
  public int hashCode() {
    // Null parts hash as 0, so an id with a null type and a null id hashes to 0.
    return 31 * (type == null ? 0 : type.hashCode()) + (id == null ? 0 : id.hashCode());
  }

  @Override
  public String toString() {
    return type + ":" + id;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(type == null ? -1 : type.ordinal());
    out.writeString(id);
  }

  public static final Creator<CatalogId> CREATOR = new Creator<CatalogId>() {
    @Override
    public CatalogId createFromParcel(Parcel in) {
      int type = in.readInt();
      // A negative ordinal restores a null type; an ordinal past the end of the enum gives
      // Type.UNKNOWN through Type.from.
      return new CatalogId(type < 0 ? null : Type.from(type), in.readString());
    }

    @Override
    public CatalogId[] newArray(int size) {
      return new CatalogId[size];
    }
  };
}
