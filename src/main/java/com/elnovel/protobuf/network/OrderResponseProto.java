/*
 * Defines an order response message for the Wire protobuf runtime: a required
 * ResponseInformationProto under tag 1, a required BillingInformationResponseProto under tag 2, a
 * required CartResponseProto under tag 3, and an optional second ResponseInformationProto,
 * gift_response, under tag 4. Messages come from the Builder or from ADAPTER.decode, and both
 * paths end in build(), which refuses to create a message if any required field is missing. The
 * adapter's encodedSize and encode walk the fields in tag order with matching null checks and then
 * append any unknown fields kept from decoding. redact rebuilds the message with each present
 * sub-message redacted and the unknown fields dropped.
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

public final class OrderResponseProto extends Message<OrderResponseProto, OrderResponseProto.Builder> {
  /**
   * The single codec for this type; the constructor passes it to the Message superclass, and
   * encoding, decoding and redaction all go through it.
   */
  public static final ProtoAdapter<OrderResponseProto> ADAPTER = new ProtoAdapter_OrderResponse();

  private static final long serialVersionUID = 0L;
  /**
   * This is the first of three required fields: build() throws if any of them is null, and equals,
   * hashCode, toString and encode use all three without null checks.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.ResponseInformationProto#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final ResponseInformationProto response;
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.BillingInformationResponseProto#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final BillingInformationResponseProto billing;
  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.network.CartResponseProto#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final CartResponseProto cart;
  /**
   * Uses the same adapter as response, so on the wire the two are told apart only by their tag
   * numbers; null means absent.
   */
  @WireField(
      tag = 4,
      adapter = "com.elnovel.protobuf.network.ResponseInformationProto#ADAPTER"
  )
  public final ResponseInformationProto gift_response;

  public OrderResponseProto(ResponseInformationProto response, BillingInformationResponseProto billing, CartResponseProto cart, ResponseInformationProto gift_response) {
    // Delegates with ByteString.EMPTY as the extension data, so a message built here carries no unknown
    // fields.
    this(response, billing, cart, gift_response, ByteString.EMPTY);
  }

  public OrderResponseProto(ResponseInformationProto response, BillingInformationResponseProto billing, CartResponseProto cart, ResponseInformationProto gift_response, ByteString extensionData) {
    // extensionData becomes unknownFields(), which encode appends last and which equals and
    // hashCode include.
    super(ADAPTER, extensionData);
    this.response = response;
    this.billing = billing;
    this.cart = cart;
    this.gift_response = gift_response;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.response = response;
    builder.billing = billing;
    builder.cart = cart;
    builder.gift_response = gift_response;
    // Unknown fields are carried into the builder so a message rebuilt from it keeps them; redact
    // clears them again afterwards.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof OrderResponseProto)) return false;
    OrderResponseProto o = (OrderResponseProto) other;
    // Unknown fields count toward equality, and only gift_response needs the null-tolerant
    // comparison.
    return unknownFields().equals(o.unknownFields())
        && response.equals(o.response)
        && billing.equals(o.billing)
        && cart.equals(o.cart)
        && Internal.equals(gift_response, o.gift_response);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, with 0 meaning not yet computed; each field folds
    // in as result * 37 + h, and a null gift_response adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + response.hashCode();
      result = result * 37 + billing.hashCode();
      result = result * 37 + cart.hashCode();
      result = result * 37 + (gift_response != null ? gift_response.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The three required fields are always appended, so the first two characters are always the ",
    // " that the replace below turns into the class name, giving for example
    // OrderResponseProto{response=R, billing=B, cart=C}.
    builder.append(", response=").append(response);
    builder.append(", billing=").append(billing);
    builder.append(", cart=").append(cart);
    if (gift_response != null) builder.append(", gift_response=").append(gift_response);
    return builder.replace(0, 2, "OrderResponseProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<OrderResponseProto, Builder> {
    public ResponseInformationProto response;

    public BillingInformationResponseProto billing;

    public CartResponseProto cart;

    public ResponseInformationProto gift_response;

    /**
     * There are no repeated fields, so nothing needs initializing and every field starts null.
     */
    public Builder() {
    }

    public Builder response(ResponseInformationProto response) {
      this.response = response;
      return this;
    }

    public Builder billing(BillingInformationResponseProto billing) {
      this.billing = billing;
      return this;
    }

    public Builder cart(CartResponseProto cart) {
      this.cart = cart;
      return this;
    }

    public Builder gift_response(ResponseInformationProto gift_response) {
      this.gift_response = gift_response;
      return this;
    }

    @Override
    public OrderResponseProto build() {
      // All three value and name pairs are passed so that the error can name whichever of them are
      // null; gift_response is never checked.
      if (response == null
          || billing == null
          || cart == null) {
        throw Internal.missingRequiredFields(response, "response",
            billing, "billing",
            cart, "cart");
      }
      return new OrderResponseProto(response, billing, cart, gift_response, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_OrderResponse extends ProtoAdapter<OrderResponseProto> {
    ProtoAdapter_OrderResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, OrderResponseProto.class);
    }

    @Override
    public int encodedSize(OrderResponseProto value) {
      // The total must match what encode writes: the three required fields are always counted,
      // gift_response only when present, plus the raw length of the unknown fields.
      return ResponseInformationProto.ADAPTER.encodedSizeWithTag(1, value.response)
          + BillingInformationResponseProto.ADAPTER.encodedSizeWithTag(2, value.billing)
          + CartResponseProto.ADAPTER.encodedSizeWithTag(3, value.cart)
          + (value.gift_response != null ? ResponseInformationProto.ADAPTER.encodedSizeWithTag(4, value.gift_response) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, OrderResponseProto value) throws IOException {
      ResponseInformationProto.ADAPTER.encodeWithTag(writer, 1, value.response);
      BillingInformationResponseProto.ADAPTER.encodeWithTag(writer, 2, value.billing);
      CartResponseProto.ADAPTER.encodeWithTag(writer, 3, value.cart);
      if (value.gift_response != null) ResponseInformationProto.ADAPTER.encodeWithTag(writer, 4, value.gift_response);
      // Unknown fields kept from decoding are written last, as raw bytes that already carry their
      // own tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public OrderResponseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // A tag that repeats overwrites the value set earlier; any tag outside 1 to 4 is read with
      // the raw adapter for its wire type and kept as an unknown field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.response(ResponseInformationProto.ADAPTER.decode(reader)); break;
          case 2: builder.billing(BillingInformationResponseProto.ADAPTER.decode(reader)); break;
          case 3: builder.cart(CartResponseProto.ADAPTER.decode(reader)); break;
          case 4: builder.gift_response(ResponseInformationProto.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when tag 1, 2 or 3 was missing from the input.
      return builder.build();
    }

    @Override
    public OrderResponseProto redact(OrderResponseProto value) {
      Builder builder = value.newBuilder();
      // The required sub-messages are redacted without a check because build() and decode
      // guarantee they are present; gift_response is redacted only when it is set.
      builder.response = ResponseInformationProto.ADAPTER.redact(builder.response);
      builder.billing = BillingInformationResponseProto.ADAPTER.redact(builder.billing);
      builder.cart = CartResponseProto.ADAPTER.redact(builder.cart);
      if (builder.gift_response != null) builder.gift_response = ResponseInformationProto.ADAPTER.redact(builder.gift_response);
      // Unknown fields are dropped because their content cannot be inspected for redaction.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
