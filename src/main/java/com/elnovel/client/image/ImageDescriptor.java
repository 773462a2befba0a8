/*
 * Describes one image by uri, width and height, either given directly or picked out of an
 * ImageSetProto.
 */
package com.elnovel.client.image;

import com.elnovel.protobuf.network.ImageRepresentationProto;
import com.elnovel.protobuf.network.ImageSetProto;

/** An image of the store: the uri of its scalable representation and its size in pixels. */
public class ImageDescriptor {
  private final String uri;
  private final int width;
  private final int height;

  public ImageDescriptor(String uri, int width, int height) {
    this.uri = uri;
    this.width = width;
    this.height = height;
  }

  /**
   * The image of a set: its scalable representation, else its first prescaled one; a null or
   * empty set gives no uri and size 0.
   */
  public ImageDescriptor(ImageSetProto set) {
    ImageRepresentationProto rep = null;
    if (set != null) {
      rep = set.scalable_representation;
      // A scalable representation wins; for example, a set with none and two prescaled ones takes
      // the first prescaled url and size.
      if (rep == null && !set.prescaled_representation.isEmpty()) {
        rep = set.prescaled_representation.get(0);
      }
    }
    this.uri = rep != null ? rep.url : null;
    // A representation without a width or height gives 0 for that side instead of unboxing a null.
    this.width = rep != null && rep.width != null ? rep.width : 0;
    this.height = rep != null && rep.height != null ? rep.height : 0;
  }

  public String getUri() {
    return uri;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
