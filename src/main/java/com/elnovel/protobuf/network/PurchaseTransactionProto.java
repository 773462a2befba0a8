/*
 * Immutable protobuf message for one comic entry: a string id (tag 1), a TimestampProto date (tag
 * 2) and two optional booleans (tags 3 and 4). Every field is nullable and null means absent, so
 * each boolean has three states: true, false or not sent. The private adapter in ADAPTER writes
 * non-null fields in tag order followed by the retained unknown bytes, and decodes tags in any
 * order through a Builder. redact passes the timestamp to its own adapter and drops unknown
 * fields.
 */
package com.elnovel.protobuf.network;

import com.elnovel.protobuf.common.TimestampProto;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class PurchaseTransactionProto extends Message<PurchaseTransactionProto, PurchaseTransactionProto.Builder> {
  public static final ProtoAdapter<PurchaseTransactionProto> ADAPTER = new ProtoAdapter_PurchaseTransaction();

  private static final long serialVersionUID = 0L;

  /**
   * Not substituted by the code here; a missing id decodes to null.
   */
  public static final String DEFAULT_COMIC_ID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String comic_id;

  /**
   * Nested message, written as a length-delimited field through TimestampProto.ADAPTER.
   */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.common.TimestampProto#ADAPTER"
  )
  public final TimestampProto purchase_date;

  /** Whether the user archived the comic on the server. */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean archived;

  /** Whether the comic is borrowed through Comics Unlimited rather than bought. */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean borrowed;

  public PurchaseTransactionProto(String comic_id, TimestampProto purchase_date, Boolean archived,
      Boolean borrowed) {
    this(comic_id, purchase_date, archived, borrowed, ByteString.EMPTY);
  }

  public PurchaseTransactionProto(String comic_id, TimestampProto purchase_date, Boolean archived,
      Boolean borrowed, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.comic_id = comic_id;
    this.purchase_date = purchase_date;
    this.archived = archived;
    this.borrowed = borrowed;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.comic_id = comic_id;
    builder.purchase_date = purchase_date;
    builder.archived = archived;
    builder.borrowed = borrowed;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PurchaseTransactionProto)) return false;
    PurchaseTransactionProto o = (PurchaseTransactionProto) other;
    // Internal.equals treats two nulls as equal but a null and a set value as different. A flag
    // that is false and one that is null therefore make the messages unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(comic_id, o.comic_id)
        && Internal.equals(purchase_date, o.purchase_date)
        && Internal.equals(archived, o.archived)
        && Internal.equals(borrowed, o.borrowed);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (comic_id != null ? comic_id.hashCode() : 0);
      result = result * 37 + (purchase_date != null ? purchase_date.hashCode() : 0);
      // Boolean.hashCode differs for true and false, and null adds 0, so all three states of each
      // flag affect the hash.
      result = result * 37 + (archived != null ? archived.hashCode() : 0);
      result = result * 37 + (borrowed != null ? borrowed.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (comic_id != null) builder.append(", comic_id=").append(comic_id);
    if (purchase_date != null) builder.append(", purchase_date=").append(purchase_date);
    if (archived != null) builder.append(", archived=").append(archived);
    if (borrowed != null) builder.append(", borrowed=").append(borrowed);
    // With only archived set to false, ", archived=false" becomes
    // "PurchaseTransactionProto{archived=false}".
    return builder.replace(0, 2, "PurchaseTransactionProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<PurchaseTransactionProto, Builder> {
    public String comic_id;

    public TimestampProto purchase_date;

    public Boolean archived;

    public Boolean borrowed;

    public Builder comic_id(String comic_id) {
      this.comic_id = comic_id;
      return this;
    }

    public Builder purchase_date(TimestampProto purchase_date) {
      this.purchase_date = purchase_date;
      return this;
    }

    /**
     * Passing null clears the flag so it is left out of the encoding. That differs from passing
     * false.
     */
    public Builder archived(Boolean archived) {
      this.archived = archived;
      return this;
    }

    public Builder borrowed(Boolean borrowed) {
      this.borrowed = borrowed;
      return this;
    }

    @Override
    public PurchaseTransactionProto build() {
      return new PurchaseTransactionProto(comic_id, purchase_date, archived, borrowed, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PurchaseTransaction extends ProtoAdapter<PurchaseTransactionProto> {
    ProtoAdapter_PurchaseTransaction() {
      super(FieldEncoding.LENGTH_DELIMITED, PurchaseTransactionProto.class);
    }

    @Override
    public int encodedSize(PurchaseTransactionProto value) {
      // A present boolean costs two bytes here, one for the tag-3 or tag-4 key and one for the
      // varint, even when it is false.
      return (value.comic_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.comic_id) : 0)
          + (value.purchase_date != null ? TimestampProto.ADAPTER.encodedSizeWithTag(2, value.purchase_date) : 0)
          + (value.archived != null ? ProtoAdapter.BOOL.encodedSizeWithTag(3, value.archived) : 0)
          + (value.borrowed != null ? ProtoAdapter.BOOL.encodedSizeWithTag(4, value.borrowed) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PurchaseTransactionProto value) throws IOException {
      if (value.comic_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.comic_id);
      if (value.purchase_date != null) TimestampProto.ADAPTER.encodeWithTag(writer, 2, value.purchase_date);
      // false is still written, because the check is for null, not for a default value.
      if (value.archived != null) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.archived);
      if (value.borrowed != null) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.borrowed);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PurchaseTransactionProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Later occurrences of the same tag overwrite earlier ones, since each case calls a setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.comic_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.purchase_date(TimestampProto.ADAPTER.decode(reader)); break;
          case 3: builder.archived(ProtoAdapter.BOOL.decode(reader)); break;
          case 4: builder.borrowed(ProtoAdapter.BOOL.decode(reader)); break;
          // Tags other than 1 to 4 keep their raw value and encoding, so they survive re-encoding.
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
    public PurchaseTransactionProto redact(PurchaseTransactionProto value) {
      Builder builder = value.newBuilder();
      // Only the timestamp goes through a nested redact; comic_id and both flags are kept as they
      // are.
      if (builder.purchase_date != null) builder.purchase_date = TimestampProto.ADAPTER.redact(builder.purchase_date);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
