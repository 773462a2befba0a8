/*
 * A Wire message with one optional uint32 field at tag 1, plus any unknown fields kept from
 * decoding. newBuilder gives an editable copy. ADAPTER sizes, writes, reads and redacts the
 * message, and encodedSize must match encode byte for byte. A null value means the field is
 * absent, so it is neither counted nor written.
 */
package com.elnovel.protobuf.common;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class ColorProto extends Message<ColorProto, ColorProto.Builder> {
  public static final ProtoAdapter<ColorProto> ADAPTER = new ProtoAdapter_Color();

  private static final long serialVersionUID = 0L;

  /**
   * An absent field stays null rather than taking this default.
   */
  public static final Integer DEFAULT_VALUE = 0;

  /**
   * A uint32 above Integer.MAX_VALUE keeps its 32 bits in the Integer, so it reads as negative.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer value;

  public ColorProto(Integer value) {
    this(value, ByteString.EMPTY);
  }

  public ColorProto(Integer value, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.value = value;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.value = value;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ColorProto)) return false;
    ColorProto o = (ColorProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(value, o.value);
  }

  @Override
  public int hashCode() {
    // The base class's hashCode field caches the result and 0 means unset, so a hash that works
    // out to 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (value != null) builder.append(", value=").append(value);
    // Replaces the leading ", " of the first field. With no value the builder is empty and the
    // result is "ColorProto{}".
    return builder.replace(0, 2, "ColorProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ColorProto, Builder> {
    public Integer value;

    public Builder value(Integer value) {
      this.value = value;
      return this;
    }

    @Override
    public ColorProto build() {
      return new ColorProto(value, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Color extends ProtoAdapter<ColorProto> {
    ProtoAdapter_Color() {
      // Length-delimited, because a nested message is framed by its byte length.
      super(FieldEncoding.LENGTH_DELIMITED, ColorProto.class);
    }

    @Override
    public int encodedSize(ColorProto value) {
      return (value.value != null ? ProtoAdapter.UINT32.encodedSizeWithTag(1, value.value) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ColorProto value) throws IOException {
      if (value.value != null) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.value);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ColorProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // endMessage must receive the token returned by beginMessage. nextTag returns -1 at the end
      // of this message's bytes.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.value(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unknown tags are decoded by their wire type and kept, so re-encoding writes them
            // back unchanged.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public ColorProto redact(ColorProto value) {
      Builder builder = value.newBuilder();
      // Drops only the unknown fields; value is not marked as redacted and is kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
