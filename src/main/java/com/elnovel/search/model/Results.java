/*
 * Wraps the result groups of one search response and carries them across Parcel boundaries as a
 * typed list.
 */
package com.elnovel.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The answer of the search service: the result groups, one per category. */
public class Results implements Parcelable {
  private List<ResultGroup> groups;

  public List<ResultGroup> getGroups() {
    // A missing list reads as a new empty list, so callers can iterate without a null check.
    return groups != null ? groups : new ArrayList<ResultGroup>();
  }

  /** True when no group holds any result. */
  public boolean isEmpty() {
    // Empty when every group has no ids, or when there are no groups at all.
    for (ResultGroup group : getGroups()) {
      if (!group.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeTypedList(groups);
  }

  public static final Creator<Results> CREATOR = new Creator<Results>() {
    @Override
    public Results createFromParcel(Parcel in) {
      Results results = new Results();
      results.groups = in.createTypedArrayList(ResultGroup.CREATOR);
      return results;
    }

    @Override
    public Results[] newArray(int size) {
      return new Results[size];
    }
  };
}
