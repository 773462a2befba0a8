/*
 * Carries a cart request: an optional nested credentials message, a repeated list of ItemProto
 * entries and an optional discount string, converted to and from protobuf bytes by ADAPTER. The
 * nested types are serialized through their own adapters, UserCredentialsProto.ADAPTER for tag 1
 * and ItemProto.ADAPTER for each tag-2 record, so this class only handles tags, ordering and
 * unknown fields. Fields are final; an edit goes through newBuilder, the Builder, and then build.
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

public final class CartRequestProto extends Message<CartRequestProto, CartRequestProto.Builder> {
  public static final ProtoAdapter<CartRequestProto> ADAPTER = new ProtoAdapter_CartRequest();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_DISCOUNT_CODE = "";

  /**
   * Tag 1, a nested message; null means absent, and encode and encodedSize both skip it.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.UserCredentialsProto#ADAPTER"
  )
  public final UserCredentialsProto user;

  /**
   * Tag 2, repeated: decode appends one ItemProto per occurrence, in arrival order.
   */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.ItemProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ItemProto> item;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String discount_code;

  public CartRequestProto(UserCredentialsProto user, List<ItemProto> item, String discount_code) {
    this(user, item, discount_code, ByteString.EMPTY);
  }

  public CartRequestProto(UserCredentialsProto user, List<ItemProto> item, String discount_code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.user = user;
    // equals, hashCode, toString and encode use item without a null check, so this field must hold
    // a list once construction finishes.
    this.item = Internal.immutableCopyOf("item", item);
    this.discount_code = discount_code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.user = user;
    // Internal.copyOf is used because the builder's item list is public and mutable, and redact
    // rewrites it through Internal.redactElements.
    builder.item = Internal.copyOf("item", item);
    builder.discount_code = discount_code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CartRequestProto)) return false;
    CartRequestProto o = (CartRequestProto) other;
    // The nested user is compared with its own equals through Internal.equals, which also accepts
    // two null users as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(user, o.user)
        && item.equals(o.item)
        && Internal.equals(discount_code, o.discount_code);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means uncomputed, so a true hash
    // of 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + item.hashCode();
      result = result * 37 + (discount_code != null ? discount_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // For example, with only discount_code "X" set, the result is
    // "CartRequestProto{discount_code=X}"; the nested user and items print through their own
    // toString.
    StringBuilder builder = new StringBuilder();
    if (user != null) builder.append(", user=").append(user);
    if (!item.isEmpty()) builder.append(", item=").append(item);
    if (discount_code != null) builder.append(", discount_code=").append(discount_code);
    return builder.replace(0, 2, "CartRequestProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CartRequestProto, Builder> {
    public UserCredentialsProto user;

    public List<ItemProto> item;

    public String discount_code;

    /**
     * The list starts empty and mutable, so decode can call item.add directly for each tag-2
     * record.
     */
    public Builder() {
      item = Internal.newMutableList();
    }

    public Builder user(UserCredentialsProto user) {
      this.user = user;
      return this;
    }

    /**
     * The list is kept by reference, so changes the caller makes to it before build appear in the
     * built message.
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
    public CartRequestProto build() {
      return new CartRequestProto(user, item, discount_code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CartRequest extends ProtoAdapter<CartRequestProto> {
    ProtoAdapter_CartRequest() {
      super(FieldEncoding.LENGTH_DELIMITED, CartRequestProto.class);
    }

    @Override
    public int encodedSize(CartRequestProto value) {
      // The user term covers its key, length prefix and nested body, and it must agree with what
      // UserCredentialsProto.ADAPTER writes in encode. An empty item list contributes 0.
      return (value.user != null ? UserCredentialsProto.ADAPTER.encodedSizeWithTag(1, value.user) : 0)
          + ItemProto.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item)
          + (value.discount_code != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.discount_code) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CartRequestProto value) throws IOException {
      if (value.user != null) UserCredentialsProto.ADAPTER.encodeWithTag(writer, 1, value.user);
      ItemProto.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item);
      if (value.discount_code != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.discount_code);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CartRequestProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Tag 3 overwrites on repeat, so the last discount_code wins; tag 1 likewise keeps only the
      // last user record read.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.user(UserCredentialsProto.ADAPTER.decode(reader)); break;
          case 2: builder.item.add(ItemProto.ADAPTER.decode(reader)); break;
          case 3: builder.discount_code(ProtoAdapter.STRING.decode(reader)); break;
          // Unrecognized tags are stored raw with their wire encoding and written back after the
          // known fields.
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
    public CartRequestProto redact(CartRequestProto value) {
      Builder builder = value.newBuilder();
      // user is optional, so redact is called only when it is present; items are then redacted one
      // by one, and this message's unknown fields are dropped.
      if (builder.user != null) builder.user = UserCredentialsProto.ADAPTER.redact(builder.user);
      Internal.redactElements(builder.item, ItemProto.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
