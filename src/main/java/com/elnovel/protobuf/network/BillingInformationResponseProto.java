/*
 * A protobuf message with no declared fields, so everything it carries is held as unknown bytes.
 * Decode routes every tag to the unknown-field branch, encode writes those bytes back, and
 * encodedSize is simply their length. Equality and hashing look only at the same bytes.
 */
package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class BillingInformationResponseProto extends Message<BillingInformationResponseProto, BillingInformationResponseProto.Builder> {
  public static final ProtoAdapter<BillingInformationResponseProto> ADAPTER = new ProtoAdapter_BillingInformationResponse();

  private static final long serialVersionUID = 0L;

  public BillingInformationResponseProto() {
    this(ByteString.EMPTY);
  }

  public BillingInformationResponseProto(ByteString unknownFields) {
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
    if (!(other instanceof BillingInformationResponseProto)) return false;
    // Equality depends only on the unknown bytes, so any two instances with no unknown fields are
    // equal.
    return unknownFields().equals(((BillingInformationResponseProto) other).unknownFields());
  }

  @Override
  public int hashCode() {
    // Unlike the messages that declare fields, this one caches nothing and reads the hash from the
    // unknown bytes on every call.
    return unknownFields().hashCode();
  }

  public static final class Builder extends Message.Builder<BillingInformationResponseProto, Builder> {
    @Override
    public BillingInformationResponseProto build() {
      return new BillingInformationResponseProto(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_BillingInformationResponse extends ProtoAdapter<BillingInformationResponseProto> {
    ProtoAdapter_BillingInformationResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, BillingInformationResponseProto.class);
    }

    @Override
    public int encodedSize(BillingInformationResponseProto value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BillingInformationResponseProto value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BillingInformationResponseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        // The switch has only a default branch, so every tag, whatever its number, is kept raw
        // with its wire encoding.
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
    public BillingInformationResponseProto redact(BillingInformationResponseProto value) {
      // Clearing the unknown fields removes all content, so the redacted copy carries no unknown
      // fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
