/*
 * A Wire message with one optional string field, display, at tag 1, plus unknown fields kept from
 * decoding. newBuilder gives an editable copy. ADAPTER frames the message as length-delimited and
 * keeps encodedSize and encode in step.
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

public final class NameProto extends Message<NameProto, NameProto.Builder> {
  public static final ProtoAdapter<NameProto> ADAPTER = new ProtoAdapter_Name();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_DISPLAY = "";

  /**
   * Carried as UTF-8 on the wire; the STRING adapter turns it into a Java String.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String display;

  public NameProto(String display) {
    this(display, ByteString.EMPTY);
  }

  public NameProto(String display, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.display = display;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.display = display;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof NameProto)) return false;
    NameProto o = (NameProto) other;
    // Both the display text and the unknown fields must match. A null display equals only another
    // null.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(display, o.display);
  }

  @Override
  public int hashCode() {
    // Lazily cached in the base class's hashCode field. Because 0 means unset, a hash of 0 is
    // recomputed each time.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (display != null ? display.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (display != null) builder.append(", display=").append(display);
    // replace(0, 2) swaps the leading ", " for the class name. With a null display the builder is
    // empty and the result is "NameProto{}".
    return builder.replace(0, 2, "NameProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<NameProto, Builder> {
    public String display;

    public Builder display(String display) {
      this.display = display;
      return this;
    }

    @Override
    public NameProto build() {
      return new NameProto(display, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Name extends ProtoAdapter<NameProto> {
    ProtoAdapter_Name() {
      super(FieldEncoding.LENGTH_DELIMITED, NameProto.class);
    }

    @Override
    public int encodedSize(NameProto value) {
      // Counts the tag, the length prefix and the UTF-8 bytes, so a non-ASCII name takes more
      // bytes than it has chars.
      return (value.display != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.display) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, NameProto value) throws IOException {
      if (value.display != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public NameProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag returns -1. If tag 1 repeats, the last display read is kept.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.display(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            // Unrecognised fields are stored by wire type so encode can write them back.
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public NameProto redact(NameProto value) {
      Builder builder = value.newBuilder();
      // Clears only the unknown fields; display is not marked as redacted and is kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
