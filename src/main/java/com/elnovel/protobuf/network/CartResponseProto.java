/*
 * Carries a cart response made of four optional strings, a repeated list of ItemProto entries and
 * an optional discount string, with ADAPTER converting it to and from protobuf bytes. The strings
 * use tags 1-4 and 6 and the items use tag 5, so encode writes the items between the fourth and
 * sixth strings, following tag order. Fields are final, and edits go through newBuilder, the
 * public mutable Builder, and then build. Fields with unrecognized tags are kept as unknown bytes
 * and written back after the known ones.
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

public final class CartResponseProto extends Message<CartResponseProto, CartResponseProto.Builder> {
  public static final ProtoAdapter<CartResponseProto> ADAPTER = new ProtoAdapter_CartResponse();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_STORE_PARAM = "";

  public static final String DEFAULT_USER_CURRENCY = "";

  public static final String DEFAULT_EGIFTCARD_BALANCE = "";

  public static final String DEFAULT_EGIFTCARD_REMAINING = "";

  public static final String DEFAULT_DISCOUNT_CODE = "";

  /**
   * Tag 1; as with every string field here, null means absent, and encode and encodedSize skip it.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String store_param;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String user_currency;

  /**
   * The balance is held as a plain string, and nothing in this class parses it as a number; the
   * same holds for egiftcard_remaining.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String egiftcard_balance;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String egiftcard_remaining;

  /**
   * Tag 5, repeated: decode appends one ItemProto per occurrence, in arrival order.
   */
  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.network.ItemProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ItemProto> item;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String discount_code;

  public CartResponseProto(String store_param, String user_currency, String egiftcard_balance, String egiftcard_remaining, List<ItemProto> item, String discount_code) {
    this(store_param, user_currency, egiftcard_balance, egiftcard_remaining, item, discount_code, ByteString.EMPTY);
  }

  /**
   * Unknown fields go to the superclass, where equals, hashCode, encode and redact reach them
   * through unknownFields().
   */
  public CartResponseProto(String store_param, String user_currency, String egiftcard_balance, String egiftcard_remaining, List<ItemProto> item, String discount_code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.store_param = store_param;
    this.user_currency = user_currency;
    this.egiftcard_balance = egiftcard_balance;
    this.egiftcard_remaining = egiftcard_remaining;
    // equals, hashCode, toString and encode use item without a null check, so this field must hold
    // a list once construction finishes.
    this.item = Internal.immutableCopyOf("item", item);
    this.discount_code = discount_code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.store_param = store_param;
    builder.user_currency = user_currency;
    builder.egiftcard_balance = egiftcard_balance;
    builder.egiftcard_remaining = egiftcard_remaining;
    // Internal.copyOf is used because the builder's list is public and mutable, and both decode
    // and redact change it in place.
    builder.item = Internal.copyOf("item", item);
    builder.discount_code = discount_code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CartResponseProto)) return false;
    CartResponseProto o = (CartResponseProto) other;
    // Unknown bytes take part in equality, so a response decoded with an extra unrecognized tag is
    // unequal to one built by hand with the same known fields. Items are compared pairwise and in
    // order.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(store_param, o.store_param)
        && Internal.equals(user_currency, o.user_currency)
        && Internal.equals(egiftcard_balance, o.egiftcard_balance)
        && Internal.equals(egiftcard_remaining, o.egiftcard_remaining)
        && item.equals(o.item)
        && Internal.equals(discount_code, o.discount_code);
  }

  @Override
  public int hashCode() {
    // The hash is cached, with 0 meaning uncomputed. Fields are folded in declaration order with
    // multiplier 37, so swapping the values of two string fields usually changes the result.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (store_param != null ? store_param.hashCode() : 0);
      result = result * 37 + (user_currency != null ? user_currency.hashCode() : 0);
      result = result * 37 + (egiftcard_balance != null ? egiftcard_balance.hashCode() : 0);
      result = result * 37 + (egiftcard_remaining != null ? egiftcard_remaining.hashCode() : 0);
      result = result * 37 + item.hashCode();
      result = result * 37 + (discount_code != null ? discount_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each present field adds ", name=value", and the first two characters become the class
    // prefix. For example, only user_currency "EUR" gives "CartResponseProto{user_currency=EUR}",
    // and an empty message gives "CartResponseProto{}".
    StringBuilder builder = new StringBuilder();
    if (store_param != null) builder.append(", store_param=").append(store_param);
    if (user_currency != null) builder.append(", user_currency=").append(user_currency);
    if (egiftcard_balance != null) builder.append(", egiftcard_balance=").append(egiftcard_balance);
    if (egiftcard_remaining != null) builder.append(", egiftcard_remaining=").append(egiftcard_remaining);
    if (!item.isEmpty()) builder.append(", item=").append(item);
    if (discount_code != null) builder.append(", discount_code=").append(discount_code);
    return builder.replace(0, 2, "CartResponseProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CartResponseProto, Builder> {
    public String store_param;

    public String user_currency;

    public String egiftcard_balance;

    public String egiftcard_remaining;

    public List<ItemProto> item;

    public String discount_code;

    /**
     * The list starts empty and mutable, so decode can add items without calling the item setter.
     */
    public Builder() {
      item = Internal.newMutableList();
    }

    public Builder store_param(String store_param) {
      this.store_param = store_param;
      return this;
    }

    public Builder user_currency(String user_currency) {
      this.user_currency = user_currency;
      return this;
    }

    public Builder egiftcard_balance(String egiftcard_balance) {
      this.egiftcard_balance = egiftcard_balance;
      return this;
    }

    public Builder egiftcard_remaining(String egiftcard_remaining) {
      this.egiftcard_remaining = egiftcard_remaining;
      return this;
    }

    /**
     * The list is stored by reference, so caller changes to it before build appear in the built
     * message.
     */
    public Builder item(List<ItemProto> item) {
      Internal.checkElementsNotNull(item);
      this.item = item;
      return this;
    }

    public Builder discount_code(String discount_code) {
      this.discount_code = discount_code;
      return this;
    }

    @Override
    public CartResponseProto build() {
      return new CartResponseProto(store_param, user_currency, egiftcard_balance, egiftcard_remaining, item, discount_code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CartResponse extends ProtoAdapter<CartResponseProto> {
    ProtoAdapter_CartResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, CartResponseProto.class);
    }

    @Override
    public int encodedSize(CartResponseProto value) {
      // This total must equal the bytes encode writes, because it becomes the length prefix when
      // the response is nested. For example, store_param "us" alone costs 1 key byte, 1 length
      // byte and 2 data bytes, 4 in all; adding user_currency "USD" adds 5, for 9. An empty item
      // list adds 0.
      return (value.store_param != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.store_param) : 0)
          + (value.user_currency != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.user_currency) : 0)
          + (value.egiftcard_balance != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.egiftcard_balance) : 0)
          + (value.egiftcard_remaining != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.egiftcard_remaining) : 0)
          + ItemProto.ADAPTER.asRepeated().encodedSizeWithTag(5, value.item)
          + (value.discount_code != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.discount_code) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CartResponseProto value) throws IOException {
      if (value.store_param != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.store_param);
      if (value.user_currency != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.user_currency);
      if (value.egiftcard_balance != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.egiftcard_balance);
      if (value.egiftcard_remaining != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.egiftcard_remaining);
      // The list is written without a null check, one tagged record per item, after tag 4 and
      // before tag 6.
      ItemProto.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.item);
      if (value.discount_code != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.discount_code);
      // Unknown bytes go last, so a round trip keeps them but may move them after the known
      // fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CartResponseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message, and the token from beginMessage must be
      // handed back to endMessage after the loop.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // String tags overwrite on repeat, so the last occurrence of a tag is the one kept.
          case 1: builder.store_param(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.user_currency(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.egiftcard_balance(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.egiftcard_remaining(ProtoAdapter.STRING.decode(reader)); break;
          // Tag 5 appends, so two tag-5 records yield a list of two items.
          case 5: builder.item.add(ItemProto.ADAPTER.decode(reader)); break;
          case 6: builder.discount_code(ProtoAdapter.STRING.decode(reader)); break;
          // Unrecognized tags are read raw according to their wire encoding and kept as unknown
          // fields.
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
    public CartResponseProto redact(CartResponseProto value) {
      // Works on a copy from newBuilder: the strings are kept, each item passes through
      // ItemProto.ADAPTER.redact, and this message's unknown fields are dropped.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.item, ItemProto.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
