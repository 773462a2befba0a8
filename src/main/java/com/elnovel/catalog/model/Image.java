/*
 * Wraps the url of a catalog item's image and parcels it as that single string.
 */
package com.elnovel.catalog.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Image of a catalog item, as the url of its scalable representation. */
public class Image implements Parcelable {
  public final String url;

  public Image(String url) {
    this.url = url;
  }

  /**
   * The url to load for a view of the given size. The representation is scalable, so every size
   * reads the same url and the view scales it.
   */
  public String getUrl(int width, int height) {
    // Width and height are ignored: every call returns the stored url, which is null if the image
    // was built with none.
    return url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(url);
  }

  public static final Creator<Image> CREATOR = new Creator<Image>() {
    @Override
    public Image createFromParcel(Parcel in) {
      return new Image(in.readString());
    }

    @Override
    public Image[] newArray(int size) {
      return new Image[size];
    }
  };
}
