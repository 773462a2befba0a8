package com.elnovel.protobuf.network;

import com.elnovel.protobuf.common.NameProto;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class CreatorSummaryProto extends Message<CreatorSummaryProto, CreatorSummaryProto.Builder> {
  public static final ProtoAdapter<CreatorSummaryProto> ADAPTER = new ProtoAdapter_CreatorSummary();

  private static final long serialVersionUID = 0L;

  /**
   * Not applied in this class: a decoded message with no tag 1 keeps creator_id null, so callers
   * who want this default must substitute it themselves.
   */
  public static final String DEFAULT_CREATOR_ID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String creator_id;

  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.common.NameProto#ADAPTER"
  )
  public final NameProto name;

  public CreatorSummaryProto(String creator_id, NameProto name) {
    this(creator_id, name, ByteString.EMPTY);
  }

  public CreatorSummaryProto(String creator_id, NameProto name, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.creator_id = creator_id;
    this.name = name;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.creator_id = creator_id;
    builder.name = name;
    // Carrying the unknown bytes over means a message rebuilt from this builder re-encodes fields
    // it never understood.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CreatorSummaryProto)) return false;
    CreatorSummaryProto o = (CreatorSummaryProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(creator_id, o.creator_id)
        && Internal.equals(name, o.name);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache inherited from Message, where 0 means not yet computed, so a message
    // whose hash really is 0 recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (creator_id != null ? creator_id.hashCode() : 0);
      result = result * 37 + (name != null ? name.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (creator_id != null) builder.append(", creator_id=").append(creator_id);
    if (name != null) builder.append(", name=").append(name);
    // Each present field adds a leading ", " and replace(0, 2, ...) swaps the first one for the
    // prefix: creator_id "c1" with no name gives "CreatorSummaryProto{creator_id=c1}", and with
    // both fields null the empty buffer becomes "CreatorSummaryProto{}".
    return builder.replace(0, 2, "CreatorSummaryProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CreatorSummaryProto, Builder> {
    public String creator_id;

    public NameProto name;

    public Builder creator_id(String creator_id) {
      this.creator_id = creator_id;
      return this;
    }

    public Builder name(NameProto name) {
      this.name = name;
      return this;
    }

    @Override
    public CreatorSummaryProto build() {
      return new CreatorSummaryProto(creator_id, name, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CreatorSummary extends ProtoAdapter<CreatorSummaryProto> {
    ProtoAdapter_CreatorSummary() {
      super(FieldEncoding.LENGTH_DELIMITED, CreatorSummaryProto.class);
    }

    @Override
    public int encodedSize(CreatorSummaryProto value) {
      // Must count exactly the bytes encode writes, so a null field contributes nothing, just as
      // encode skips it.
      return (value.creator_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.creator_id) : 0)
          + (value.name != null ? NameProto.ADAPTER.encodedSizeWithTag(2, value.name) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CreatorSummaryProto value) throws IOException {
      if (value.creator_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.creator_id);
      if (value.name != null) NameProto.ADAPTER.encodeWithTag(writer, 2, value.name);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CreatorSummaryProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes, and beginMessage and endMessage
      // bracket the loop so the reader knows where this message stops.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.creator_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.name(NameProto.ADAPTER.decode(reader)); break;
          // Any other tag is read with the raw adapter for its wire type and stored on the
          // builder, which is how unknown fields survive a round trip.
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
    public CreatorSummaryProto redact(CreatorSummaryProto value) {
      Builder builder = value.newBuilder();
      // Only the nested name goes through its own redaction, creator_id is kept as is, and unknown
      // fields are dropped.
      if (builder.name != null) builder.name = NameProto.ADAPTER.redact(builder.name);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
