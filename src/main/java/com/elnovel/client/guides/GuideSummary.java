/*
 * Holds a reading guide and makes it Parcelable so it can travel between Android components.
 * writeToParcel flattens the fields in a fixed order, and CREATOR reads them back in exactly that
 * order.
 */
package com.elnovel.client.guides;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovel.client.image.ImageDescriptor;

/** A reading guide: its title, how many books it lists, its image and the link that opens it. */
public class GuideSummary implements Parcelable {
  private final String guideId;
  private final String link;
  private final String title;
  private final int bookCount;
  private final ImageDescriptor image;

  public GuideSummary(String guideId, String link, String title, int bookCount,
      ImageDescriptor image) {
    this.guideId = guideId;
    this.link = link;
    this.title = title;
    this.bookCount = bookCount;
    this.image = image;
  }

  public String getTitle() {
    return title;
  }

  public int getBookCount() {
    return bookCount;
  }

  public String getLink() {
    return link;
  }

  /** The url to load for a view of the given size; the image is scalable, so it is its uri. */
  public String getImageUrl(int width, int height) {
    return image != null ? image.getUri() : null;
  }

  @Override
  public int describeContents() {
    // 0 because the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(guideId);
    out.writeString(link);
    out.writeString(title);
    out.writeInt(bookCount);
    // A 1 or 0 flag comes first so the reader knows whether the three image fields follow; without
    // it a null image could not be told apart from the next value.
    out.writeInt(image != null ? 1 : 0);
    if (image != null) {
      out.writeString(image.getUri());
      out.writeInt(image.getWidth());
      out.writeInt(image.getHeight());
    }
  }

  public static final Creator<GuideSummary> CREATOR = new Creator<GuideSummary>() {
    @Override
    public GuideSummary createFromParcel(Parcel in) {
      String guideId = in.readString();
      String link = in.readString();
      String title = in.readString();
      int bookCount = in.readInt();
      ImageDescriptor image =
          in.readInt() == 1 ? new ImageDescriptor(in.readString(), in.readInt(), in.readInt()) : null;
      return new GuideSummary(guideId, link, title, bookCount, image);
    }

    @Override
    public GuideSummary[] newArray(int size) {
      return new GuideSummary[size];
    }
  };
}
