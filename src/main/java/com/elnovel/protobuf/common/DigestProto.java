/*
 * A Wire message wrapping one optional bytes field at tag 1, with unknown fields kept from
 * decoding. In ADAPTER, encodedSize and encode must agree: both skip a null data field and add the
 * unknown-field bytes. newBuilder copies both the field and the unknown fields, so a modified copy
 * can be built.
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

public final class DigestProto extends Message<DigestProto, DigestProto.Builder> {
  public static final ProtoAdapter<DigestProto> ADAPTER = new ProtoAdapter_Digest();

  private static final long serialVersionUID = 0L;

  /**
   * Absent data stays null rather than taking this empty default.
   */
  public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

  /**
   * ByteString is immutable, and newBuilder and build pass the same instance along directly.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString data;

  public DigestProto(ByteString data) {
    this(data, ByteString.EMPTY);
  }

  public DigestProto(ByteString data, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.data = data;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.data = data;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DigestProto)) return false;
    DigestProto o = (DigestProto) other;
    // Compares the byte contents through ByteString.equals, together with the unknown fields.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(data, o.data);
  }

  @Override
  public int hashCode() {
    // Cached in the base class's field, where 0 means not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (data != null ? data.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (data != null) builder.append(", data=").append(data);
    return builder.replace(0, 2, "DigestProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<DigestProto, Builder> {
    public ByteString data;

    public Builder data(ByteString data) {
      this.data = data;
      return this;
    }

    @Override
    public DigestProto build() {
      return new DigestProto(data, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Digest extends ProtoAdapter<DigestProto> {
    ProtoAdapter_Digest() {
      super(FieldEncoding.LENGTH_DELIMITED, DigestProto.class);
    }

    @Override
    public int encodedSize(DigestProto value) {
      // The size includes the tag and length prefix. An empty but non-null ByteString is still
      // written, with length 0.
      return (value.data != null ? ProtoAdapter.BYTES.encodedSizeWithTag(1, value.data) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DigestProto value) throws IOException {
      if (value.data != null) ProtoAdapter.BYTES.encodeWithTag(writer, 1, value.data);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DigestProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until -1 marks the end of this message. If tag 1 appears more than once, the
      // last data read wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.data(ProtoAdapter.BYTES.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Fields with unrecognised tags are kept by wire type so they survive re-encoding.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public DigestProto redact(DigestProto value) {
      Builder builder = value.newBuilder();
      // Removes only the unknown fields; data is kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
