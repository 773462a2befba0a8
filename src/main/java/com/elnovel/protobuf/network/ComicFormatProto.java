/*
 * Maps the two comic format constants to their wire numbers 0 and 1, with a Wire enum adapter for
 * encoding and fromValue for the reverse lookup, which returns null for any other number.
 */
package com.elnovel.protobuf.network;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ComicFormatProto implements WireEnum {
  STANDARD(0),

  PROVISIONAL_IPAD_HD(1);

  public static final ProtoAdapter<ComicFormatProto> ADAPTER = ProtoAdapter.newEnumAdapter(ComicFormatProto.class);

  private final int value;

  ComicFormatProto(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static ComicFormatProto fromValue(int value) {
    switch (value) {
      case 0: return STANDARD;
      case 1: return PROVISIONAL_IPAD_HD;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
