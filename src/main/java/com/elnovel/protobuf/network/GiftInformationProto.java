package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class GiftInformationProto extends Message<GiftInformationProto, GiftInformationProto.Builder> {
  public static final ProtoAdapter<GiftInformationProto> ADAPTER = new ProtoAdapter_GiftInformation();

  private static final long serialVersionUID = 0L;

  public GiftInformationProto() {
    this(ByteString.EMPTY);
  }

  public GiftInformationProto(ByteString unknownFields) {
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
    if (!(other instanceof GiftInformationProto)) return false;
    // Two instances are equal exactly when their unknown-field bytes match, so all empty instances
    // are equal.
    return unknownFields().equals(((GiftInformationProto) other).unknownFields());
  }

  @Override
  public int hashCode() {
    // Not cached in the inherited hashCode field, so it is recomputed on every call.
    return unknownFields().hashCode();
  }

  public static final class Builder extends Message.Builder<GiftInformationProto, Builder> {
    @Override
    public GiftInformationProto build() {
      return new GiftInformationProto(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GiftInformation extends ProtoAdapter<GiftInformationProto> {
    ProtoAdapter_GiftInformation() {
      super(FieldEncoding.LENGTH_DELIMITED, GiftInformationProto.class);
    }

    @Override
    public int encodedSize(GiftInformationProto value) {
      // The size is just the retained bytes, so a message built with no unknown fields encodes to
      // zero bytes.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GiftInformationProto value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GiftInformationProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // With no known tags the switch has only a default branch: each field is read with the
          // adapter for its wire type and appended to the builder.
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
    public GiftInformationProto redact(GiftInformationProto value) {
      Builder builder = value.newBuilder();
      // Redaction drops every unknown field, which here is all of the content, so the result
      // equals new GiftInformationProto().
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
