/*
 * Holds one ordered list of unsigned item ids as a protobuf message. Decoding appends each tag-1
 * value to the Builder's initially empty list and builds an immutable copy. Encoding writes one
 * tag-1 field per id, followed by the preserved unknown bytes. Order and duplicates are kept
 * exactly as they appear on the wire.
 */
package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class SeriesOverviewProto extends Message<SeriesOverviewProto, SeriesOverviewProto.Builder> {
  public static final ProtoAdapter<SeriesOverviewProto> ADAPTER = new ProtoAdapter_SeriesOverview();

  private static final long serialVersionUID = 0L;

  /** The ids of the series' (or the story line's) issues, in reading order. */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REPEATED
  )
  public final List<Integer> item_id;

  public SeriesOverviewProto(List<Integer> item_id) {
    this(item_id, ByteString.EMPTY);
  }

  public SeriesOverviewProto(List<Integer> item_id, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // immutableCopyOf throws on a null list or a null element, so item_id is never null and is
    // used without checks below.
    this.item_id = Internal.immutableCopyOf("item_id", item_id);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets its own mutable copy, so edits to it never reach this message.
    builder.item_id = Internal.copyOf("item_id", item_id);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SeriesOverviewProto)) return false;
    SeriesOverviewProto o = (SeriesOverviewProto) other;
    return unknownFields().equals(o.unknownFields())
        && item_id.equals(o.item_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The List hash depends on order, so the same ids in another order give a different hash,
      // and equals returns false for them.
      result = result * 37 + item_id.hashCode();
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SeriesOverviewProto, Builder> {
    public List<Integer> item_id;

    public Builder() {
      item_id = Internal.newMutableList();
    }

    public Builder item_id(List<Integer> item_id) {
      // A null list or null element is rejected here. Otherwise the caller's list itself is kept
      // until build copies it.
      Internal.checkElementsNotNull(item_id);
      this.item_id = item_id;
      return this;
    }

    @Override
    public SeriesOverviewProto build() {
      return new SeriesOverviewProto(item_id, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SeriesOverview extends ProtoAdapter<SeriesOverviewProto> {
    ProtoAdapter_SeriesOverview() {
      super(FieldEncoding.LENGTH_DELIMITED, SeriesOverviewProto.class);
    }

    @Override
    public int encodedSize(SeriesOverviewProto value) {
      // Ids are written unpacked, one tag per element. For example, [5, 300] costs 1 + 1 for 5 and
      // 1 + 2 for 300, 5 bytes in all, and an empty list costs nothing.
      return ProtoAdapter.UINT32.asRepeated().encodedSizeWithTag(1, value.item_id)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SeriesOverviewProto value) throws IOException {
      ProtoAdapter.UINT32.asRepeated().encodeWithTag(writer, 1, value.item_id);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SeriesOverviewProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // This appends rather than replaces, so every tag-1 occurrence adds one more id.
          case 1: builder.item_id.add(ProtoAdapter.UINT32.decode(reader)); break;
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
