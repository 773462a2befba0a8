/*
 * Defines the image alignment enum for the wire format; only UNKNOWN, numbered 0, exists, and
 * ADAPTER maps constants to and from their numbers.
 */
package com.elnovel.protobuf.network;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ImageAlignmentProto implements WireEnum {
  UNKNOWN(0);

  public static final ProtoAdapter<ImageAlignmentProto> ADAPTER = ProtoAdapter.newEnumAdapter(ImageAlignmentProto.class);

  /**
   * Wire number returned by getValue and matched by fromValue.
   */
  private final int value;

  ImageAlignmentProto(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static ImageAlignmentProto fromValue(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
