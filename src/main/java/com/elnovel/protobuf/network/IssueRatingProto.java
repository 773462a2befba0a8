/*
 * Defines an immutable protobuf message that pairs an item id with a rating, both required
 * unsigned 32-bit values, plus any unrecognized fields kept as raw bytes. The Builder gathers the
 * two values, and build() refuses to produce a message unless both are set. The private ADAPTER
 * decodes through that Builder, so a payload missing either tag fails to parse. Encoding writes
 * tag 1, then tag 2, then the saved unknown bytes.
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

import okio.ByteString;

public final class IssueRatingProto extends Message<IssueRatingProto, IssueRatingProto.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<IssueRatingProto> ADAPTER = new ProtoAdapter_IssueRating();

  public static final Integer DEFAULT_ITEM_ID = 0;

  public static final Integer DEFAULT_RATING = 0;

  /**
   * Both tags are unsigned varints held in a Java Integer, so a wire value above 2147483647 reads
   * back as a negative number.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer item_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer rating;

  public IssueRatingProto(Integer item_id, Integer rating) {
    this(item_id, rating, ByteString.EMPTY);
  }

  /**
   * This constructor does not check for null; a null item_id or rating makes equals and hashCode
   * throw NullPointerException, so use Builder.build() to enforce both.
   */
  public IssueRatingProto(Integer item_id, Integer rating, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.item_id = item_id;
    this.rating = rating;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.item_id = item_id;
    builder.rating = rating;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IssueRatingProto)) return false;
    IssueRatingProto o = (IssueRatingProto) other;
    // Unknown fields are part of equality, so identical id and rating with different unrecognized
    // data compare unequal.
    return unknownFields().equals(o.unknownFields())
        && item_id.equals(o.item_id)
        && rating.equals(o.rating);
  }

  @Override
  public int hashCode() {
    // Zero means not yet cached. Worked example with unknown-field hash u, item_id 5 and rating 3:
    // (u*37 + 5)*37 + 3 = u*1369 + 188.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + item_id.hashCode();
      result = result * 37 + rating.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The leading ", " is replaced by the class name, e.g. item_id 5 and rating 3 give
    // IssueRatingProto{item_id=5, rating=3}.
    builder.append(", item_id=").append(item_id);
    builder.append(", rating=").append(rating);
    return builder.replace(0, 2, "IssueRatingProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<IssueRatingProto, Builder> {
    public Integer item_id;

    public Integer rating;

    public Builder item_id(Integer item_id) {
      this.item_id = item_id;
      return this;
    }

    public Builder rating(Integer rating) {
      this.rating = rating;
      return this;
    }

    @Override
    public IssueRatingProto build() {
      if (item_id == null
          || rating == null) {
        // The exception names only the missing fields, e.g. item_id set and rating null reports
        // rating alone.
        throw Internal.missingRequiredFields(item_id, "item_id",
            rating, "rating");
      }
      return new IssueRatingProto(item_id, rating, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_IssueRating extends ProtoAdapter<IssueRatingProto> {
    ProtoAdapter_IssueRating() {
      // LENGTH_DELIMITED because a nested message is written as a byte length followed by its
      // fields.
      super(FieldEncoding.LENGTH_DELIMITED, IssueRatingProto.class);
    }

    @Override
    public int encodedSize(IssueRatingProto value) {
      // This must equal what encode writes, unknown bytes included, because the total serves as
      // the length prefix when this message is nested.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.item_id)
          + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.rating)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, IssueRatingProto value) throws IOException {
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.item_id);
      ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.rating);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public IssueRatingProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; if a tag repeats, the builder keeps the
      // last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.item_id(ProtoAdapter.UINT32.decode(reader)); break;
          case 2: builder.rating(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            // Unknown tags are read by wire type and kept as unknown fields, so re-encoding
            // preserves them.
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
    public IssueRatingProto redact(IssueRatingProto value) {
      // Neither field is marked for redaction, so item_id and rating stay and only the unknown
      // fields are dropped.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
