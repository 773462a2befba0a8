/*
 * Reads a story arc out of a StorylineSummaryProto once. Absent counts are taken from the proto's
 * declared defaults and the square image is wrapped in an ImageDescriptor; the getters then return
 * those values unchanged.
 */
package com.elnovel.client.catalog;

import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.protobuf.network.StorylineSummaryProto;
import com.squareup.wire.Wire;

/** A story arc as lists show it: title, index letter, book counts and square image. */
public class StorylineSummary {
  private final String id;
  private final String title;
  private final String indexKey;
  private final int bookCount;
  private final int unlimitedBookCount;
  private final ImageDescriptor image;

  public StorylineSummary(StorylineSummaryProto proto) {
    this.id = proto.storyline_id;
    this.title = proto.title;
    this.indexKey = proto.collation_letter;
    // Wire.get falls back to the declared default when the count field is null, so an absent count
    // never unboxes a null.
    this.bookCount = Wire.get(proto.total_comics, StorylineSummaryProto.DEFAULT_TOTAL_COMICS);
    this.unlimitedBookCount = Wire.get(proto.total_borrowable_comics,
        StorylineSummaryProto.DEFAULT_TOTAL_BORROWABLE_COMICS);
    // Always creates a descriptor, even for an absent image, which is why getImageUrl can call
    // getUri without a null check; an absent image then gives a null url.
    this.image = new ImageDescriptor(proto.square_image);
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  /** The letter the arc is listed under. */
  public String getIndexKey() {
    return indexKey;
  }

  public int getBookCount() {
    return bookCount;
  }

  public int getUnlimitedBookCount() {
    return unlimitedBookCount;
  }

  /** The url to load for a view of the given size; the image is scalable, so it is its uri. */
  public String getImageUrl(int width, int height) {
    return image.getUri();
  }
}
