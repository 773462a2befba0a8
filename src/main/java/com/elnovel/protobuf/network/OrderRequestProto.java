/*
 * Defines an order request message for the Wire protobuf runtime: a required UserCredentialsProto
 * (tag 1), a repeated list of ItemProto (tag 2), optional billing and gift sub-messages (tags 3
 * and 4), and optional currency and discount_code strings (tags 5 and 6). Instances are immutable
 * and come either from the Builder, whose build() rejects a missing user, or from ADAPTER.decode,
 * which fills a Builder tag by tag and ends in the same build(). ADAPTER also sizes, writes and
 * redacts messages, checking the same fields for null in encodedSize and encode so the two stay in
 * step. Unknown tags read from the wire are kept and written back after the known fields.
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

import java.util.List;

public final class OrderRequestProto extends Message<OrderRequestProto, OrderRequestProto.Builder> {
  /**
   * The single codec for this type; the constructor hands it to the Message superclass, and
   * encoding, decoding and redaction all go through it.
   */
  public static final ProtoAdapter<OrderRequestProto> ADAPTER = new ProtoAdapter_OrderRequest();

  private static final long serialVersionUID = 0L;

  /**
   * The constructor never substitutes this default, so an unset currency stays null and is left
   * out of encoding and toString.
   */
  public static final String DEFAULT_CURRENCY = "";

  public static final String DEFAULT_DISCOUNT_CODE = "";
  /**
   * Required: build() throws when it is null, and equals, hashCode, toString and encode all use it
   * without a null check.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.UserCredentialsProto#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final UserCredentialsProto user;
  /**
   * equals, hashCode and toString call methods on this list directly, so it must be non-null; an
   * empty list writes no bytes under tag 2 and is omitted from toString.
   */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.ItemProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ItemProto> item;
  /**
   * This field and the three below use null to mean absent: each is skipped when null by
   * encodedSize, encode and toString, and compared with the null-tolerant Internal.equals.
   */
  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.network.BillingInformationProto#ADAPTER"
  )
  public final BillingInformationProto billing_information;
  @WireField(
      tag = 4,
      adapter = "com.elnovel.protobuf.network.GiftInformationProto#ADAPTER"
  )
  public final GiftInformationProto gift_infromation;
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String currency;
  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String discount_code;

  public OrderRequestProto(UserCredentialsProto user, List<ItemProto> item, BillingInformationProto billing_information, GiftInformationProto gift_infromation, String currency, String discount_code) {
    // Delegates with ByteString.EMPTY as the extension data, so a message built here carries no unknown
    // fields.
    this(user, item, billing_information, gift_infromation, currency, discount_code, ByteString.EMPTY);
  }

  public OrderRequestProto(UserCredentialsProto user, List<ItemProto> item, BillingInformationProto billing_information, GiftInformationProto gift_infromation, String currency, String discount_code, ByteString extensionData) {
    // extensionData becomes unknownFields(), which encode appends after the known fields and which
    // equals and hashCode include.
    super(ADAPTER, extensionData);
    this.user = user;
    this.item = Internal.immutableCopyOf("item", item);
    this.billing_information = billing_information;
    this.gift_infromation = gift_infromation;
    this.currency = currency;
    this.discount_code = discount_code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.user = user;
    // redact later rewrites builder.item element by element, so the builder is given its own list
    // from Internal.copyOf rather than this message's list.
    builder.item = Internal.copyOf("item", item);
    builder.billing_information = billing_information;
    builder.gift_infromation = gift_infromation;
    builder.currency = currency;
    builder.discount_code = discount_code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof OrderRequestProto)) return false;
    OrderRequestProto o = (OrderRequestProto) other;
    // Unknown fields take part in equality, so two messages with the same known fields but
    // different extra tags are unequal; user and item are compared without null checks.
    return unknownFields().equals(o.unknownFields())
        && user.equals(o.user)
        && item.equals(o.item)
        && Internal.equals(billing_information, o.billing_information)
        && Internal.equals(gift_infromation, o.gift_infromation)
        && Internal.equals(currency, o.currency)
        && Internal.equals(discount_code, o.discount_code);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // hash that really comes out as 0 is recomputed on every call; each field folds in as result *
    // 37 + h, with 0 for a null optional field.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + user.hashCode();
      result = result * 37 + item.hashCode();
      result = result * 37 + (billing_information != null ? billing_information.hashCode() : 0);
      result = result * 37 + (gift_infromation != null ? gift_infromation.hashCode() : 0);
      result = result * 37 + (currency != null ? currency.hashCode() : 0);
      result = result * 37 + (discount_code != null ? discount_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", " and user is always appended first, so the replace below swaps
    // that leading ", " for the class name: a message holding only user U prints
    // OrderRequestProto{user=U}.
    builder.append(", user=").append(user);
    if (!item.isEmpty()) builder.append(", item=").append(item);
    if (billing_information != null) builder.append(", billing_information=").append(billing_information);
    if (gift_infromation != null) builder.append(", gift_infromation=").append(gift_infromation);
    if (currency != null) builder.append(", currency=").append(currency);
    if (discount_code != null) builder.append(", discount_code=").append(discount_code);
    return builder.replace(0, 2, "OrderRequestProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<OrderRequestProto, Builder> {
    public UserCredentialsProto user;

    public List<ItemProto> item;

    public BillingInformationProto billing_information;

    public GiftInformationProto gift_infromation;

    public String currency;

    public String discount_code;

    public Builder() {
      // item starts as a mutable list so that decode can add one element each time tag 2 appears.
      item = Internal.newMutableList();
    }

    public Builder user(UserCredentialsProto user) {
      this.user = user;
      return this;
    }

    public Builder item(List<ItemProto> item) {
      // Null elements are rejected, but the caller's list itself is stored, so changes the caller
      // makes to it before build() still reach the message.
      Internal.checkElementsNotNull(item);
      this.item = item;
      return this;
    }

    public Builder billing_information(BillingInformationProto billing_information) {
      this.billing_information = billing_information;
      return this;
    }

    public Builder gift_infromation(GiftInformationProto gift_infromation) {
      this.gift_infromation = gift_infromation;
      return this;
    }

    public Builder currency(String currency) {
      this.currency = currency;
      return this;
    }

    public Builder discount_code(String discount_code) {
      this.discount_code = discount_code;
      return this;
    }

    @Override
    public OrderRequestProto build() {
      // Only user is enforced; item may be empty and every other field null.
      if (user == null) {
        throw Internal.missingRequiredFields(user, "user");
      }
      return new OrderRequestProto(user, item, billing_information, gift_infromation, currency, discount_code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_OrderRequest extends ProtoAdapter<OrderRequestProto> {
    ProtoAdapter_OrderRequest() {
      super(FieldEncoding.LENGTH_DELIMITED, OrderRequestProto.class);
    }

    @Override
    public int encodedSize(OrderRequestProto value) {
      // The sum must match exactly what encode writes, using the same tags and the same null
      // checks, plus the raw length of the unknown fields; for a length-delimited message this
      // size becomes the prefix written ahead of its bytes.
      return UserCredentialsProto.ADAPTER.encodedSizeWithTag(1, value.user)
          + ItemProto.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item)
          + (value.billing_information != null ? BillingInformationProto.ADAPTER.encodedSizeWithTag(3, value.billing_information) : 0)
          + (value.gift_infromation != null ? GiftInformationProto.ADAPTER.encodedSizeWithTag(4, value.gift_infromation) : 0)
          + (value.currency != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.currency) : 0)
          + (value.discount_code != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.discount_code) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, OrderRequestProto value) throws IOException {
      UserCredentialsProto.ADAPTER.encodeWithTag(writer, 1, value.user);
      // asRepeated writes one tag-2 field per element in list order, and nothing at all for an
      // empty list.
      ItemProto.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item);
      if (value.billing_information != null) BillingInformationProto.ADAPTER.encodeWithTag(writer, 3, value.billing_information);
      if (value.gift_infromation != null) GiftInformationProto.ADAPTER.encodeWithTag(writer, 4, value.gift_infromation);
      if (value.currency != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.currency);
      if (value.discount_code != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.discount_code);
      // Unknown fields kept from decoding go last, as raw bytes that already carry their own tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public OrderRequestProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the loop, and nextTag returns -1 once this message's
      // bytes are used up, so a nested message stops at its own end.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A singular field is set each time its tag appears, so the last occurrence wins; tag 2
          // instead appends, building the list in wire order.
          case 1: builder.user(UserCredentialsProto.ADAPTER.decode(reader)); break;
          case 2: builder.item.add(ItemProto.ADAPTER.decode(reader)); break;
          case 3: builder.billing_information(BillingInformationProto.ADAPTER.decode(reader)); break;
          case 4: builder.gift_infromation(GiftInformationProto.ADAPTER.decode(reader)); break;
          case 5: builder.currency(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.discount_code(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Any other tag is read with the raw adapter for its wire type and stored as an
            // unknown field, so re-encoding the message writes it back out.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when tag 1 never appeared in the input.
      return builder.build();
    }

    @Override
    public OrderRequestProto redact(OrderRequestProto value) {
      Builder builder = value.newBuilder();
      // user needs no null check here because both build() and decode refuse to produce a message
      // without it.
      builder.user = UserCredentialsProto.ADAPTER.redact(builder.user);
      Internal.redactElements(builder.item, ItemProto.ADAPTER);
      if (builder.billing_information != null) builder.billing_information = BillingInformationProto.ADAPTER.redact(builder.billing_information);
      if (builder.gift_infromation != null) builder.gift_infromation = GiftInformationProto.ADAPTER.redact(builder.gift_infromation);
      // currency and discount_code are kept unchanged, while unknown fields are dropped because
      // their content cannot be inspected for redaction.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
