/*
 * An ArrayList of items that also carries a group key and a display label, and can be written to
 * and read back from an Android Parcel. getId and getSortKey both return the key, and getTitle
 * returns the label.
 */
package com.elnovel.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A list of items grouped under one key, such as a series id or a first letter, with the label
 * shown for the group.
 */
public class SortableList<K, E> extends ArrayList<E> implements Parcelable {
  private final K key;
  private final String label;

  public SortableList(K key, String label) {
    this.key = key;
    this.label = label;
  }

  public SortableList(K key, String label, int capacity) {
    super(capacity);
    this.key = key;
    this.label = label;
  }

  public K getKey() {
    return key;
  }

  /** The group's id, which is its key. */
  public K getId() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  /** The label shown for the group. */
  public String getTitle() {
    return label;
  }

  /** The key the group sorts by, which is its key. */
  public K getSortKey() {
    return key;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue accepts only types that Parcel supports, so a key of any other type throws here.
    dest.writeValue(key);
    dest.writeString(label);
    // Each item is written with writeValue, so every item must also be a Parcel-supported type.
    dest.writeList(this);
  }

  /** Reads a group back as written by writeToParcel: key, label, then the items. */
  public static final Creator<SortableList> CREATOR = new Creator<SortableList>() {
    @Override
    public SortableList createFromParcel(Parcel in) {
      // This class's own loader reads the key and the items, so their classes must be visible to
      // it.
      ClassLoader loader = SortableList.class.getClassLoader();
      // Java evaluates arguments left to right, so the key is read before the label, matching the
      // order writeToParcel used.
      SortableList list = new SortableList<>(in.readValue(loader), in.readString());
      in.readList(list, loader);
      return list;
    }

    @Override
    public SortableList[] newArray(int size) {
      return new SortableList[size];
    }
  };
}
