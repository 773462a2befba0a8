/*
 * Converts formats between the proto list, the enum list and an int bit set; the bit set is the
 * form parcels carry. There is only one constant, so only bit 0 is used and the flags are always 0
 * or 1.
 */
package com.elnovel.client.catalog;

import com.elnovel.protobuf.network.ComicFormatProto;

import java.util.ArrayList;
import java.util.List;

/**
 * A format an issue is available in. A set of formats is stored as a bit set, one bit per format
 * at its ordinal.
 */
public enum IssueFormats {
  IPAD_PROVISIONAL_HD;

  /** The formats of the proto values; STANDARD is every issue's format, so it is no flag. */
  public static List<IssueFormats> fromProtoValues(List<ComicFormatProto> values) {
    List<IssueFormats> formats = new ArrayList<>();
    if (values != null && values.contains(ComicFormatProto.PROVISIONAL_IPAD_HD)) {
      formats.add(IPAD_PROVISIONAL_HD);
    }
    return formats;
  }

  /** The bit set of the given formats. */
  public static int toFlags(List<IssueFormats> formats) {
    int flags = 0;
    if (formats != null) {
      for (IssueFormats format : formats) {
        // Each format sets the bit at its ordinal, so the first constant gives flags 1. Duplicates
        // set the same bit, and an empty or null list gives 0. Reordering the constants changes
        // their bits and breaks flags already stored.
        flags |= 1 << format.ordinal();
      }
    }
    return flags;
  }

  public static int encode(List<IssueFormats> formats) {
    return toFlags(formats);
  }

  /** The formats whose bits are set, in declaration order. */
  public static List<IssueFormats> fromFlags(int flags) {
    List<IssueFormats> formats = new ArrayList<>();
    for (IssueFormats format : values()) {
      // Bits that belong to no constant are ignored, so flags 3 gives only the first constant.
      if ((flags & (1 << format.ordinal())) != 0) {
        formats.add(format);
      }
    }
    return formats;
  }

  public static List<IssueFormats> fromMask(int mask) {
    return fromFlags(mask);
  }
}
