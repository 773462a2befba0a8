/*
 * Protobuf message with no declared fields: every tagged field it receives is kept only as
 * unknown-field bytes. Decoding stores each tag raw and encoding writes those bytes back
 * unchanged. Equality and hashing compare only those bytes, so a round trip through ADAPTER
 * reproduces the input fields.
 */
package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class ObjectSetProto extends Message<ObjectSetProto, ObjectSetProto.Builder> {
  public static final ProtoAdapter<ObjectSetProto> ADAPTER = new ProtoAdapter_ObjectSet();

  private static final long serialVersionUID = 0L;

  public ObjectSetProto() {
    this(ByteString.EMPTY);
  }

  public ObjectSetProto(ByteString unknownFields) {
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
    if (!(other instanceof ObjectSetProto)) return false;
    // Two instances are equal exactly when their retained unknown-field bytes are equal.
    return unknownFields().equals(((ObjectSetProto) other).unknownFields());
  }

  @Override
  public int hashCode() {
    // Unlike the messages with declared fields, this does not use the cached hashCode field; it
    // delegates on every call.
    return unknownFields().hashCode();
  }

  public static final class Builder extends Message.Builder<ObjectSetProto, Builder> {
    @Override
    public ObjectSetProto build() {
      return new ObjectSetProto(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ObjectSet extends ProtoAdapter<ObjectSetProto> {
    ProtoAdapter_ObjectSet() {
      super(FieldEncoding.LENGTH_DELIMITED, ObjectSetProto.class);
    }

    @Override
    public int encodedSize(ObjectSetProto value) {
      // The size is just the retained bytes, which matches encode, since encode writes nothing
      // else.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ObjectSetProto value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ObjectSetProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag lands here because none are declared. Each field's value is read with the
          // encoding its wire type announces.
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
    public ObjectSetProto redact(ObjectSetProto value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
