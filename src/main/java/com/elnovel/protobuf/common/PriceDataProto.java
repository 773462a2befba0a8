/*
 * Immutable Wire protocol-buffer message with ten optional price fields, each an int32 or a
 * string, plus a Builder that assembles it and a private ProtoAdapter that converts it to and from
 * wire bytes. Reading goes through ADAPTER.decode, which fills a fresh Builder one tag at a time
 * and then calls build(). Writing goes through encode, which emits the present fields in tag order
 * and then any unknown bytes kept from decoding. Every field may be null, meaning absent, and
 * equals, hashCode and toString all treat null as a value of its own.
 */
package com.elnovel.protobuf.common;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class PriceDataProto extends Message<PriceDataProto, PriceDataProto.Builder> {
  /**
   * Single stateless adapter shared by all instances. Both constructors hand it to super, which is
   * how Message knows how to encode the instance. Callers read bytes back with ADAPTER.decode.
   */
  public static final ProtoAdapter<PriceDataProto> ADAPTER = new ProtoAdapter_PriceData();

  private static final long serialVersionUID = 0L;

  /**
   * Proto default for tag 1. Nothing in this class puts it in place of null: a message decoded
   * without tag 1 keeps list_price_in_micros null, so a caller that needs a number must fall back
   * to this constant itself. The other DEFAULT_ constants below work the same way for their
   * fields.
   */
  public static final Integer DEFAULT_LIST_PRICE_IN_MICROS = 0;

  public static final Integer DEFAULT_SALE_PRICE_IN_MICROS = 0;

  public static final String DEFAULT_DISPLAY_PRICE = "";

  public static final String DEFAULT_CURRENCY_CODE = "";

  public static final String DEFAULT_LIST_PRICE = "";

  public static final Integer DEFAULT_CU_MEMBER_PRICE_IN_MICROS = 0;

  public static final String DEFAULT_CU_MEMBER_DISPLAY_PRICE = "";

  public static final Integer DEFAULT_CU_MEMBER_PERCENT_SAVED = 0;

  public static final Integer DEFAULT_TOTAL_PERCENT_SAVED = 0;

  public static final Integer DEFAULT_CU_MEMBER_TOTAL_PERCENT_SAVED = 0;

  /**
   * Tag 1, written as an INT32 varint. A value of 5 costs 2 bytes with its key. A negative value
   * is sign-extended to 64 bits and costs 10 bytes plus the key, because INT32 is not
   * zigzag-encoded.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer list_price_in_micros;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer sale_price_in_micros;

  /**
   * Tag 3 and the other STRING fields are written as a length prefix followed by UTF-8 bytes,
   * exactly as given; this class does no formatting or checking of the text.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String display_price;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String currency_code;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String list_price;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cu_member_price_in_micros;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String cu_member_display_price;

  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cu_member_percent_saved;

  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer total_percent_saved;

  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cu_member_total_percent_saved;

  /**
   * For building a message from scratch. It passes ByteString.EMPTY as the unknown fields, so
   * encode appends nothing after the known fields.
   */
  public PriceDataProto(Integer list_price_in_micros, Integer sale_price_in_micros, String display_price, String currency_code, String list_price, Integer cu_member_price_in_micros, String cu_member_display_price, Integer cu_member_percent_saved, Integer total_percent_saved, Integer cu_member_total_percent_saved) {
    this(list_price_in_micros, sale_price_in_micros, display_price, currency_code, list_price, cu_member_price_in_micros, cu_member_display_price, cu_member_percent_saved, total_percent_saved, cu_member_total_percent_saved, ByteString.EMPTY);
  }

  /**
   * Main constructor, also reached from Builder.build(). Values are stored without checks, so any
   * of them may be null. unknownFields holds already-encoded bytes for tags this class does not
   * know, and encode writes them back unchanged.
   */
  public PriceDataProto(Integer list_price_in_micros, Integer sale_price_in_micros, String display_price, String currency_code, String list_price, Integer cu_member_price_in_micros, String cu_member_display_price, Integer cu_member_percent_saved, Integer total_percent_saved, Integer cu_member_total_percent_saved, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.list_price_in_micros = list_price_in_micros;
    this.sale_price_in_micros = sale_price_in_micros;
    this.display_price = display_price;
    this.currency_code = currency_code;
    this.list_price = list_price;
    this.cu_member_price_in_micros = cu_member_price_in_micros;
    this.cu_member_display_price = cu_member_display_price;
    this.cu_member_percent_saved = cu_member_percent_saved;
    this.total_percent_saved = total_percent_saved;
    this.cu_member_total_percent_saved = cu_member_total_percent_saved;
  }

  /**
   * Copies every field into a new Builder so a caller can change a few values and build another
   * instance; this message is unaffected because its fields are final. The values are shared by
   * reference, which is sound because they are immutable Integer and String objects.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.list_price_in_micros = list_price_in_micros;
    builder.sale_price_in_micros = sale_price_in_micros;
    builder.display_price = display_price;
    builder.currency_code = currency_code;
    builder.list_price = list_price;
    builder.cu_member_price_in_micros = cu_member_price_in_micros;
    builder.cu_member_display_price = cu_member_display_price;
    builder.cu_member_percent_saved = cu_member_percent_saved;
    builder.total_percent_saved = total_percent_saved;
    builder.cu_member_total_percent_saved = cu_member_total_percent_saved;
    // Without this call, an edit-and-rebuild of decoded data would quietly drop the tags that
    // decode could not recognise.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Two messages are equal only when their unknown-field bytes are equal and every field matches
   * under Internal.equals, where two nulls count as equal. So a message carrying an unrecognised
   * tag never equals one without it, even when all ten named fields agree.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PriceDataProto)) return false;
    PriceDataProto o = (PriceDataProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(list_price_in_micros, o.list_price_in_micros)
        && Internal.equals(sale_price_in_micros, o.sale_price_in_micros)
        && Internal.equals(display_price, o.display_price)
        && Internal.equals(currency_code, o.currency_code)
        && Internal.equals(list_price, o.list_price)
        && Internal.equals(cu_member_price_in_micros, o.cu_member_price_in_micros)
        && Internal.equals(cu_member_display_price, o.cu_member_display_price)
        && Internal.equals(cu_member_percent_saved, o.cu_member_percent_saved)
        && Internal.equals(total_percent_saved, o.total_percent_saved)
        && Internal.equals(cu_member_total_percent_saved, o.cu_member_total_percent_saved);
  }

  /**
   * The hash is computed once and cached in the hashCode field inherited from Message; the fields
   * are final, so the cached value cannot go stale. The value 0 means not yet computed, so a
   * message whose hash really comes out as 0 is recomputed on every call, with the same result.
   * Each step multiplies by 37 and adds the next field's hash, counting null as 0, in the same
   * order that equals compares the fields.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (list_price_in_micros != null ? list_price_in_micros.hashCode() : 0);
      result = result * 37 + (sale_price_in_micros != null ? sale_price_in_micros.hashCode() : 0);
      result = result * 37 + (display_price != null ? display_price.hashCode() : 0);
      result = result * 37 + (currency_code != null ? currency_code.hashCode() : 0);
      result = result * 37 + (list_price != null ? list_price.hashCode() : 0);
      result = result * 37 + (cu_member_price_in_micros != null ? cu_member_price_in_micros.hashCode() : 0);
      result = result * 37 + (cu_member_display_price != null ? cu_member_display_price.hashCode() : 0);
      result = result * 37 + (cu_member_percent_saved != null ? cu_member_percent_saved.hashCode() : 0);
      result = result * 37 + (total_percent_saved != null ? total_percent_saved.hashCode() : 0);
      result = result * 37 + (cu_member_total_percent_saved != null ? cu_member_total_percent_saved.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Each present field is appended with a leading ", ", and the first two characters are then
   * replaced by the class name and a brace. With only currency_code set to USD the buffer is ",
   * currency_code=USD", which becomes PriceDataProto{currency_code=USD}. With nothing set, the
   * replace runs on an empty buffer and yields PriceDataProto{}.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (list_price_in_micros != null) builder.append(", list_price_in_micros=").append(list_price_in_micros);
    if (sale_price_in_micros != null) builder.append(", sale_price_in_micros=").append(sale_price_in_micros);
    if (display_price != null) builder.append(", display_price=").append(display_price);
    if (currency_code != null) builder.append(", currency_code=").append(currency_code);
    if (list_price != null) builder.append(", list_price=").append(list_price);
    if (cu_member_price_in_micros != null) builder.append(", cu_member_price_in_micros=").append(cu_member_price_in_micros);
    if (cu_member_display_price != null) builder.append(", cu_member_display_price=").append(cu_member_display_price);
    if (cu_member_percent_saved != null) builder.append(", cu_member_percent_saved=").append(cu_member_percent_saved);
    if (total_percent_saved != null) builder.append(", total_percent_saved=").append(total_percent_saved);
    if (cu_member_total_percent_saved != null) builder.append(", cu_member_total_percent_saved=").append(cu_member_total_percent_saved);
    return builder.replace(0, 2, "PriceDataProto{").append('}').toString();
  }

  /**
   * Mutable builder with no synchronisation. Each setter returns this for chaining, and passing
   * null clears that field. The public fields can also be assigned directly, as newBuilder and
   * decode do.
   */
  public static final class Builder extends Message.Builder<PriceDataProto, Builder> {
    public Integer list_price_in_micros;

    public Integer sale_price_in_micros;

    public String display_price;

    public String currency_code;

    public String list_price;

    public Integer cu_member_price_in_micros;

    public String cu_member_display_price;

    public Integer cu_member_percent_saved;

    public Integer total_percent_saved;

    public Integer cu_member_total_percent_saved;

    public Builder list_price_in_micros(Integer list_price_in_micros) {
      this.list_price_in_micros = list_price_in_micros;
      return this;
    }

    public Builder sale_price_in_micros(Integer sale_price_in_micros) {
      this.sale_price_in_micros = sale_price_in_micros;
      return this;
    }

    public Builder display_price(String display_price) {
      this.display_price = display_price;
      return this;
    }

    public Builder currency_code(String currency_code) {
      this.currency_code = currency_code;
      return this;
    }

    public Builder list_price(String list_price) {
      this.list_price = list_price;
      return this;
    }

    public Builder cu_member_price_in_micros(Integer cu_member_price_in_micros) {
      this.cu_member_price_in_micros = cu_member_price_in_micros;
      return this;
    }

    public Builder cu_member_display_price(String cu_member_display_price) {
      this.cu_member_display_price = cu_member_display_price;
      return this;
    }

    public Builder cu_member_percent_saved(Integer cu_member_percent_saved) {
      this.cu_member_percent_saved = cu_member_percent_saved;
      return this;
    }

    public Builder total_percent_saved(Integer total_percent_saved) {
      this.total_percent_saved = total_percent_saved;
      return this;
    }

    public Builder cu_member_total_percent_saved(Integer cu_member_total_percent_saved) {
      this.cu_member_total_percent_saved = cu_member_total_percent_saved;
      return this;
    }

    @Override
    public PriceDataProto build() {
      // No field is required, so build never fails for a missing value. The unknown bytes gathered
      // by addUnknownField or addUnknownFields are attached to the new message.
      return new PriceDataProto(list_price_in_micros, sale_price_in_micros, display_price, currency_code, list_price, cu_member_price_in_micros, cu_member_display_price, cu_member_percent_saved, total_percent_saved, cu_member_total_percent_saved, super.buildUnknownFields());
    }
  }

  /**
   * LENGTH_DELIMITED tells Wire that, when this message is nested inside another, it is written as
   * a length prefix followed by its own bytes.
   */
  private static final class ProtoAdapter_PriceData extends ProtoAdapter<PriceDataProto> {
    ProtoAdapter_PriceData() {
      super(FieldEncoding.LENGTH_DELIMITED, PriceDataProto.class);
    }

    /**
     * Must equal the exact number of bytes encode writes, because a parent message writes this
     * count as the length prefix before calling encode. Each present field adds its key plus its
     * payload. For example, display_price "1.99" under tag 3 costs 1 key byte + 1 length byte + 4
     * bytes = 6. Absent fields add 0, and unknown fields add their stored byte count.
     */
    @Override
    public int encodedSize(PriceDataProto value) {
      return (value.list_price_in_micros != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.list_price_in_micros) : 0)
          + (value.sale_price_in_micros != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.sale_price_in_micros) : 0)
          + (value.display_price != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.display_price) : 0)
          + (value.currency_code != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.currency_code) : 0)
          + (value.list_price != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.list_price) : 0)
          + (value.cu_member_price_in_micros != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.cu_member_price_in_micros) : 0)
          + (value.cu_member_display_price != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.cu_member_display_price) : 0)
          + (value.cu_member_percent_saved != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.cu_member_percent_saved) : 0)
          + (value.total_percent_saved != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.total_percent_saved) : 0)
          + (value.cu_member_total_percent_saved != null ? ProtoAdapter.INT32.encodedSizeWithTag(10, value.cu_member_total_percent_saved) : 0)
          + value.unknownFields().size();
    }

    /**
     * Writes the present fields in ascending tag order and then the retained unknown bytes.
     * Unknown tags therefore always come after the known ones, even if they came first in the
     * input. Any new field must be added to encode, encodedSize and decode together.
     */
    @Override
    public void encode(ProtoWriter writer, PriceDataProto value) throws IOException {
      if (value.list_price_in_micros != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.list_price_in_micros);
      if (value.sale_price_in_micros != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.sale_price_in_micros);
      if (value.display_price != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.display_price);
      if (value.currency_code != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.currency_code);
      if (value.list_price != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.list_price);
      if (value.cu_member_price_in_micros != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.cu_member_price_in_micros);
      if (value.cu_member_display_price != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.cu_member_display_price);
      if (value.cu_member_percent_saved != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.cu_member_percent_saved);
      if (value.total_percent_saved != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.total_percent_saved);
      if (value.cu_member_total_percent_saved != null) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.cu_member_total_percent_saved);
      writer.writeBytes(value.unknownFields());
    }

    /**
     * beginMessage returns a token that marks the end of this message. nextTag yields each field
     * number until it returns -1 at that end, and endMessage(token) hands the reader back to the
     * enclosing message. A tag seen twice overwrites the earlier value, so the last one wins. Any
     * tag outside 1 to 10 is kept as an unknown field.
     */
    @Override
    public PriceDataProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.list_price_in_micros(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.sale_price_in_micros(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.display_price(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.currency_code(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.list_price(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.cu_member_price_in_micros(ProtoAdapter.INT32.decode(reader)); break;
          case 7: builder.cu_member_display_price(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.cu_member_percent_saved(ProtoAdapter.INT32.decode(reader)); break;
          case 9: builder.total_percent_saved(ProtoAdapter.INT32.decode(reader)); break;
          case 10: builder.cu_member_total_percent_saved(ProtoAdapter.INT32.decode(reader)); break;
          // peekFieldEncoding reports the wire type of the current field, so its raw value can be
          // read without knowing its meaning. The tag, encoding and value are stored together so
          // that encode can write them back unchanged.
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
     * No field here is marked as redacted, so the result keeps all ten values and loses only the
     * unknown fields.
     */
    @Override
    public PriceDataProto redact(PriceDataProto value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
