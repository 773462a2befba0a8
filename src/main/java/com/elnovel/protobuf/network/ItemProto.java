/*
 * Defines an immutable protobuf message holding an item id, a nested price record, a seller string
 * and an error string, along with its Builder and Wire adapter. Instances come from the
 * constructors or the Builder. ADAPTER turns them to and from wire bytes, and decode fills a fresh
 * Builder tag by tag before calling build. newBuilder copies an instance back into a Builder so
 * that a changed copy can be built. A null field is left out of the encoding, the size count,
 * equality and toString alike.
 */
package com.elnovel.protobuf.network;

import com.elnovel.protobuf.common.PriceDataProto;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class ItemProto extends Message<ItemProto, ItemProto.Builder> {
  /**
   * Created at class initialization, before any instance exists, because every constructor hands
   * it to the superclass; encoding, decoding and redaction all share this one adapter.
   */
  public static final ProtoAdapter<ItemProto> ADAPTER = new ProtoAdapter_Item();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_ITEM_ID = 0;

  public static final String DEFAULT_SELLER_OF_RECORD = "";

  public static final String DEFAULT_ERROR_MESSAGE = "";

  /**
   * Sent as a protobuf uint32 varint but held in a Java Integer, so a value above
   * Integer.MAX_VALUE shows up here as a negative number.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer item_id;

  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.common.PriceDataProto#ADAPTER"
  )
  public final PriceDataProto price_data;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String seller_of_record;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String error_message;

  public ItemProto(Integer item_id, PriceDataProto price_data, String seller_of_record, String error_message) {
    this(item_id, price_data, seller_of_record, error_message, ByteString.EMPTY);
  }

  /**
   * unknownFields carries the raw bytes of tags this class does not model, so they survive a
   * decode and re-encode round trip.
   */
  public ItemProto(Integer item_id, PriceDataProto price_data, String seller_of_record, String error_message, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.item_id = item_id;
    this.price_data = price_data;
    this.seller_of_record = seller_of_record;
    this.error_message = error_message;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.item_id = item_id;
    builder.price_data = price_data;
    builder.seller_of_record = seller_of_record;
    builder.error_message = error_message;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ItemProto)) return false;
    ItemProto o = (ItemProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(item_id, o.item_id)
        && Internal.equals(price_data, o.price_data)
        && Internal.equals(seller_of_record, o.seller_of_record)
        && Internal.equals(error_message, o.error_message);
  }

  /**
   * The result is cached in the inherited hashCode field, and a computed value of 0 is
   * indistinguishable from "not cached", so it is recomputed on each call. Each field folds in as
   * result * 37 + fieldHash; for example, a running 10 with item_id 5 gives 375.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (item_id != null ? item_id.hashCode() : 0);
      result = result * 37 + (price_data != null ? price_data.hashCode() : 0);
      result = result * 37 + (seller_of_record != null ? seller_of_record.hashCode() : 0);
      result = result * 37 + (error_message != null ? error_message.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (item_id != null) builder.append(", item_id=").append(item_id);
    if (price_data != null) builder.append(", price_data=").append(price_data);
    if (seller_of_record != null) builder.append(", seller_of_record=").append(seller_of_record);
    if (error_message != null) builder.append(", error_message=").append(error_message);
    // Every present field adds a ", " prefix, and replacing the first two characters turns the
    // leading one into the class name. With all fields null the buffer is empty, replace clamps
    // its end to the length, and the result is "ItemProto{}".
    return builder.replace(0, 2, "ItemProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ItemProto, Builder> {
    public Integer item_id;

    public PriceDataProto price_data;

    public String seller_of_record;

    public String error_message;

    public Builder item_id(Integer item_id) {
      this.item_id = item_id;
      return this;
    }

    public Builder price_data(PriceDataProto price_data) {
      this.price_data = price_data;
      return this;
    }

    public Builder seller_of_record(String seller_of_record) {
      this.seller_of_record = seller_of_record;
      return this;
    }

    public Builder error_message(String error_message) {
      this.error_message = error_message;
      return this;
    }

    @Override
    public ItemProto build() {
      return new ItemProto(item_id, price_data, seller_of_record, error_message, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Item extends ProtoAdapter<ItemProto> {
    ProtoAdapter_Item() {
      super(FieldEncoding.LENGTH_DELIMITED, ItemProto.class);
    }

    /**
     * Must match encode byte for byte, because a length prefix is written from this count: both
     * skip null fields and both add the unknown bytes. For example, item_id 5 alone costs 2 bytes
     * (key plus one varint byte), and seller_of_record "ab" costs 4 (key, length, two characters).
     */
    @Override
    public int encodedSize(ItemProto value) {
      return (value.item_id != null ? ProtoAdapter.UINT32.encodedSizeWithTag(1, value.item_id) : 0)
          + (value.price_data != null ? PriceDataProto.ADAPTER.encodedSizeWithTag(2, value.price_data) : 0)
          + (value.seller_of_record != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.seller_of_record) : 0)
          + (value.error_message != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.error_message) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ItemProto value) throws IOException {
      if (value.item_id != null) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.item_id);
      if (value.price_data != null) PriceDataProto.ADAPTER.encodeWithTag(writer, 2, value.price_data);
      if (value.seller_of_record != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.seller_of_record);
      if (value.error_message != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.error_message);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ItemProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the bytes bounded by beginMessage are used up. A tag seen twice
      // overwrites the earlier value, so the last occurrence wins, including for the nested
      // price_data.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.item_id(ProtoAdapter.UINT32.decode(reader)); break;
          case 2: builder.price_data(PriceDataProto.ADAPTER.decode(reader)); break;
          case 3: builder.seller_of_record(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.error_message(ProtoAdapter.STRING.decode(reader)); break;
          // Tags other than 1 to 4 are read with the raw adapter for their wire type and kept in
          // the builder, so encode writes them back after the known fields.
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

    /**
     * Builds a copy whose price_data has gone through its own adapter's redact and whose unknown
     * bytes are dropped; item_id, seller_of_record and error_message are copied unchanged.
     */
    @Override
    public ItemProto redact(ItemProto value) {
      Builder builder = value.newBuilder();
      if (builder.price_data != null) builder.price_data = PriceDataProto.ADAPTER.redact(builder.price_data);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
