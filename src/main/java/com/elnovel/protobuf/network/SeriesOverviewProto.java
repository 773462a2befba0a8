package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class SeriesOverviewProto extends Message<SeriesOverviewProto, SeriesOverviewProto.Builder> {
  public static final ProtoAdapter<SeriesOverviewProto> ADAPTER = new ProtoAdapter_SeriesOverview();

  private static final long serialVersionUID = 0L;

  public SeriesOverviewProto() {
    this(ByteString.EMPTY);
  }

  public SeriesOverviewProto(ByteString unknownFields) {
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
    if (!(other instanceof SeriesOverviewProto)) return false;
    return unknownFields().equals(((SeriesOverviewProto) other).unknownFields());
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  public static final class Builder extends Message.Builder<SeriesOverviewProto, Builder> {
    @Override
    public SeriesOverviewProto build() {
      return new SeriesOverviewProto(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SeriesOverview extends ProtoAdapter<SeriesOverviewProto> {
    ProtoAdapter_SeriesOverview() {
      super(FieldEncoding.LENGTH_DELIMITED, SeriesOverviewProto.class);
    }

    @Override
    public int encodedSize(SeriesOverviewProto value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SeriesOverviewProto value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SeriesOverviewProto decode(ProtoReader reader) throws IOException {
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
    public SeriesOverviewProto redact(SeriesOverviewProto value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
