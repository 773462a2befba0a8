/*
 * Holds a result group's facet values, filled from JSON by Gson through the serialized names and
 * passed on as a Parcelable; writeToParcel and CREATOR must keep the same field order.
 */
package com.elnovel.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Facet values of a search result group, as the search service returns them for the facets asked
 * for ("language" and "cu").
 */
public class Facets implements Parcelable {
  @SerializedName("language")
  private List<String> languages;

  @SerializedName("cu")
  private List<Boolean> cu;

  public List<String> getLanguages() {
    // Missing languages read as a new empty list, while getCU returns null when the field was
    // absent.
    return languages != null ? languages : new ArrayList<String>();
  }

  public List<Boolean> getCU() {
    return cu;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeStringList(languages);
    out.writeList(cu);
  }

  @SuppressWarnings("unchecked")
  public static final Creator<Facets> CREATOR = new Creator<Facets>() {
    @Override
    public Facets createFromParcel(Parcel in) {
      Facets facets = new Facets();
      // Read back in the order writeToParcel wrote them.
      facets.languages = in.createStringArrayList();
      facets.cu = in.readArrayList(Boolean.class.getClassLoader());
      return facets;
    }

    @Override
    public Facets[] newArray(int size) {
      return new Facets[size];
    }
  };
}
