/*
 * A Wire message with no declared fields. Everything decoded goes into the unknown fields, and
 * encode writes those back byte for byte. Equality and hashCode depend only on those bytes, and
 * hashCode is recomputed on every call without caching. redact removes them, so a redacted
 * gradient encodes to zero bytes.
 */
package com.elnovel.protobuf.common;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class GradientProto extends Message<GradientProto, GradientProto.Builder> {
  public static final ProtoAdapter<GradientProto> ADAPTER = new ProtoAdapter_Gradient();

  private static final long serialVersionUID = 0L;

  /**
   * Equal to every other gradient built with no unknown fields.
   */
  public GradientProto() {
    this(ByteString.EMPTY);
  }

  public GradientProto(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GradientProto)) return false;
    return unknownFields().equals(((GradientProto) other).unknownFields());
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  public static final class Builder extends Message.Builder<GradientProto, Builder> {
    @Override
    public GradientProto build() {
      return new GradientProto(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Gradient extends ProtoAdapter<GradientProto> {
    ProtoAdapter_Gradient() {
      super(FieldEncoding.LENGTH_DELIMITED, GradientProto.class);
    }

    @Override
    public int encodedSize(GradientProto value) {
      // With no declared fields, the size is only the retained unknown bytes, which must match
      // what encode writes.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GradientProto value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GradientProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        // The switch has only a default branch, so every tag read is kept as an unknown field.
        switch (tag) {
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public GradientProto redact(GradientProto value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
