package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class GenerateUUIDResponseProto extends Message<GenerateUUIDResponseProto, GenerateUUIDResponseProto.Builder> {
  public static final ProtoAdapter<GenerateUUIDResponseProto> ADAPTER = new ProtoAdapter_GenerateUUIDResponse();

  private static final long serialVersionUID = 0L;

  /**
   * decode never applies this, so a response without tag 1 has a null uuid.
   */
  public static final String DEFAULT_UUID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String uuid;

  public GenerateUUIDResponseProto(String uuid) {
    this(uuid, ByteString.EMPTY);
  }

  public GenerateUUIDResponseProto(String uuid, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.uuid = uuid;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.uuid = uuid;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GenerateUUIDResponseProto)) return false;
    GenerateUUIDResponseProto o = (GenerateUUIDResponseProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(uuid, o.uuid);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The hash starts from the unknown-field hash and folds in the uuid with multiplier 37,
      // where a null uuid contributes 0. It is cached in the inherited hashCode field, and the
      // cache is skipped only when the result is 0.
      result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (uuid != null) builder.append(", uuid=").append(uuid);
    // For uuid "a" this gives "GenerateUUIDResponseProto{uuid=a}", and with a null uuid it gives
    // "GenerateUUIDResponseProto{}".
    return builder.replace(0, 2, "GenerateUUIDResponseProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GenerateUUIDResponseProto, Builder> {
    public String uuid;

    public Builder uuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    @Override
    public GenerateUUIDResponseProto build() {
      return new GenerateUUIDResponseProto(uuid, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GenerateUUIDResponse extends ProtoAdapter<GenerateUUIDResponseProto> {
    ProtoAdapter_GenerateUUIDResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, GenerateUUIDResponseProto.class);
    }

    @Override
    public int encodedSize(GenerateUUIDResponseProto value) {
      // A null uuid adds 0 bytes, matching encode, which writes nothing for it. A uuid "ab" costs
      // 4 bytes: one key byte, one length byte and two characters.
      return (value.uuid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GenerateUUIDResponseProto value) throws IOException {
      if (value.uuid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GenerateUUIDResponseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // A second tag-1 entry overwrites the first uuid. Other tags are kept through the raw
      // adapter for their wire type.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.uuid(ProtoAdapter.STRING.decode(reader)); break;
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
    public GenerateUUIDResponseProto redact(GenerateUUIDResponseProto value) {
      Builder builder = value.newBuilder();
      // uuid is left as is, and redaction only drops unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
