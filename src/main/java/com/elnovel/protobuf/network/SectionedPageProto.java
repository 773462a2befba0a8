package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class SectionedPageProto extends Message<SectionedPageProto, SectionedPageProto.Builder> {
  public static final ProtoAdapter<SectionedPageProto> ADAPTER = new ProtoAdapter_SectionedPage();

  private static final long serialVersionUID = 0L;

  public SectionedPageProto() {
    this(ByteString.EMPTY);
  }

  public SectionedPageProto(ByteString unknownFields) {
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
    if (!(other instanceof SectionedPageProto)) return false;
    return unknownFields().equals(((SectionedPageProto) other).unknownFields());
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  public static final class Builder extends Message.Builder<SectionedPageProto, Builder> {
    @Override
    public SectionedPageProto build() {
      return new SectionedPageProto(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SectionedPage extends ProtoAdapter<SectionedPageProto> {
    ProtoAdapter_SectionedPage() {
      super(FieldEncoding.LENGTH_DELIMITED, SectionedPageProto.class);
    }

    @Override
    public int encodedSize(SectionedPageProto value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SectionedPageProto value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SectionedPageProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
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
    public SectionedPageProto redact(SectionedPageProto value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
