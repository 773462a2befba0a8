/*
 * Describes one stored page image and converts its kind between the stored int value and the
 * book-file proto enum. Page.getRepresentation picks an image by comparing getType. Digests are
 * kept as raw arrays.
 */
package com.elnovel.library.model;

import com.elnovel.protobuf.fileformat.BinaryComicProto;

/**
 * One stored image of a page: its size, kind, and the digests of its plain and encrypted data.
 */
public class ImageRepresentation {
  /** Kind of a page image, by the value stored for it. */
  public enum ImageType {
    FULL(1),
    THUMBNAIL(2);

    private final int value;

    ImageType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /** The type stored as the given value, or null for none. */
    public static ImageType fromValue(int value) {
      // Scans both constants in turn. An unmatched value such as 0 returns null, so callers must
      // check for null.
      for (ImageType type : values()) {
        if (type.value == value) {
          return type;
        }
      }
      return null;
    }

    /** The type of a book file's image descriptor, or null for UNKNOWN. */
    public static ImageType fromProto(BinaryComicProto.ImageDescriptor.Type type) {
      // A null argument throws NullPointerException at the switch. Any proto constant other than
      // FULL and THUMBNAIL maps to null.
      switch (type) {
        case FULL:
          return FULL;
        case THUMBNAIL:
          return THUMBNAIL;
        default:
          return null;
      }
    }
  }

  private final String url;
  private final int width;
  private final int height;
  private final ImageType type;
  private final byte[] digest;
  private final byte[] encryptedDigest;
  private final int expectedSize;
  private final int size;

  public ImageRepresentation(String url, int width, int height, ImageType type, byte[] digest,
      byte[] encryptedDigest, int expectedSize, int size) {
    this.url = url;
    this.width = width;
    this.height = height;
    this.type = type;
    this.digest = digest;
    this.encryptedDigest = encryptedDigest;
    this.expectedSize = expectedSize;
    this.size = size;
  }

  public ImageType getType() {
    return type;
  }

  /** The digest of the image data, which keys its scrambling. */
  public byte[] getData() {
    // Returns the stored array itself, so changes made by the caller alter this object's digest.
    return digest;
  }
}
