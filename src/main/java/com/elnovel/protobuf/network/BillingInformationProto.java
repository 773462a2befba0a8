/*
 * Defines an immutable message of fifteen numbered fields, together with a mutable Builder and a
 * ProtoAdapter that converts it to and from the protobuf wire format. The fields are an id, name
 * and address strings, a phone, a card number and four optional unsigned integers. Callers fill a
 * Builder, whose build() rejects nulls in the eleven required fields, and get back an instance
 * whose final fields cannot change. The adapter's decode reads tagged fields into a Builder and
 * then calls build(), while encode and encodedSize walk the same tags 1 to 15 in ascending order.
 * Fields with tags this class does not know are kept as unknownFields and written back after the
 * known ones, so a decode followed by an encode preserves them.
 */
package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;

public final class BillingInformationProto extends Message<BillingInformationProto, BillingInformationProto.Builder> {
  public static final ProtoAdapter<BillingInformationProto> ADAPTER = new ProtoAdapter_BillingInformation();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_BILLING_INFORMATION_ID = 0;

  public static final String DEFAULT_FIRST_NAME = "";

  public static final String DEFAULT_LAST_NAME = "";

  public static final String DEFAULT_ADDRESS1 = "";

  public static final String DEFAULT_ADDRESS2 = "";

  public static final String DEFAULT_CITY = "";

  public static final String DEFAULT_STATE = "";

  public static final String DEFAULT_ZIP = "";

  public static final String DEFAULT_COUNTRY = "";

  public static final String DEFAULT_PHONE = "";

  public static final String DEFAULT_CARD_NUMBER = "";

  public static final Integer DEFAULT_EXPIRATION_MONTH = 0;

  public static final Integer DEFAULT_EXPIRATION_YEAR = 0;

  public static final Integer DEFAULT_CVV2 = 0;

  public static final Integer DEFAULT_SAVE_BILLING = 0;

  /**
   * Tag 1, required: build() throws if it is null, so equals and hashCode call methods on this and
   * the other required fields directly, without null checks.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer billing_information_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String first_name;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String last_name;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String address1;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String address2;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String city;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String state;

  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String zip;

  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String country;

  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String phone;

  @WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String card_number;

  /**
   * Tags 12 to 15 are optional and may stay null; equals, hashCode, toString, encode and
   * encodedSize each test for null before using them, and a null field is left off the wire
   * entirely.
   */
  @WireField(
      tag = 12,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer expiration_month;

  @WireField(
      tag = 13,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer expiration_year;

  @WireField(
      tag = 14,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer CVV2;

  @WireField(
      tag = 15,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer save_billing;

  /**
   * Convenience constructor for a message with no unknown fields, passing ByteString.EMPTY; unlike
   * build(), neither constructor checks required fields for null.
   */
  public BillingInformationProto(Integer billing_information_id, String first_name, String last_name, String address1, String address2, String city, String state, String zip, String country, String phone, String card_number, Integer expiration_month, Integer expiration_year, Integer CVV2, Integer save_billing) {
    this(billing_information_id, first_name, last_name, address1, address2, city, state, zip, country, phone, card_number, expiration_month, expiration_year, CVV2, save_billing, ByteString.EMPTY);
  }

  /**
   * extensionData becomes the message's unknownFields, the raw bytes of tags this class does not
   * recognise.
   */
  public BillingInformationProto(Integer billing_information_id, String first_name, String last_name, String address1, String address2, String city, String state, String zip, String country, String phone, String card_number, Integer expiration_month, Integer expiration_year, Integer CVV2, Integer save_billing, ByteString extensionData) {
    super(ADAPTER, extensionData);
    this.billing_information_id = billing_information_id;
    this.first_name = first_name;
    this.last_name = last_name;
    this.address1 = address1;
    this.address2 = address2;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.country = country;
    this.phone = phone;
    this.card_number = card_number;
    this.expiration_month = expiration_month;
    this.expiration_year = expiration_year;
    this.CVV2 = CVV2;
    this.save_billing = save_billing;
  }

  /**
   * Copies every field into a fresh Builder so a caller can change a few values and build a new
   * instance; the original keeps its values because its fields are final.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.billing_information_id = billing_information_id;
    builder.first_name = first_name;
    builder.last_name = last_name;
    builder.address1 = address1;
    builder.address2 = address2;
    builder.city = city;
    builder.state = state;
    builder.zip = zip;
    builder.country = country;
    builder.phone = phone;
    builder.card_number = card_number;
    builder.expiration_month = expiration_month;
    builder.expiration_year = expiration_year;
    builder.CVV2 = CVV2;
    builder.save_billing = save_billing;
    // Unrecognised fields are carried over too, so a message rebuilt from this builder keeps them
    // unless clearUnknownFields is called, as redact does.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BillingInformationProto)) return false;
    BillingInformationProto o = (BillingInformationProto) other;
    // Unknown fields are compared first, so two messages with identical known fields but different
    // unrecognised bytes are not equal. Required fields use equals directly because build()
    // guarantees they are non-null, while optional ones go through Internal.equals, which accepts
    // nulls.
    return unknownFields().equals(o.unknownFields())
        && billing_information_id.equals(o.billing_information_id)
        && first_name.equals(o.first_name)
        && last_name.equals(o.last_name)
        && address1.equals(o.address1)
        && address2.equals(o.address2)
        && city.equals(o.city)
        && state.equals(o.state)
        && zip.equals(o.zip)
        && country.equals(o.country)
        && phone.equals(o.phone)
        && card_number.equals(o.card_number)
        && Internal.equals(expiration_month, o.expiration_month)
        && Internal.equals(expiration_year, o.expiration_year)
        && Internal.equals(CVV2, o.CVV2)
        && Internal.equals(save_billing, o.save_billing);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The result is cached in the inherited hashCode field, with 0 meaning not yet computed; a
    // message whose hash happens to be 0 is simply recomputed on every call and gets the same
    // answer.
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field's hash, wrapping on overflow; if
      // unknownFields hashes to h and billing_information_id is 5, result becomes h * 37 + 5
      // before first_name is mixed in.
      result = result * 37 + billing_information_id.hashCode();
      result = result * 37 + first_name.hashCode();
      result = result * 37 + last_name.hashCode();
      result = result * 37 + address1.hashCode();
      result = result * 37 + address2.hashCode();
      result = result * 37 + city.hashCode();
      result = result * 37 + state.hashCode();
      result = result * 37 + zip.hashCode();
      result = result * 37 + country.hashCode();
      result = result * 37 + phone.hashCode();
      result = result * 37 + card_number.hashCode();
      // A null optional field contributes 0, and a field set to 0 also contributes
      // Integer.hashCode(0) = 0, so the two hash alike even though equals tells them apart.
      result = result * 37 + (expiration_month != null ? expiration_month.hashCode() : 0);
      result = result * 37 + (expiration_year != null ? expiration_year.hashCode() : 0);
      result = result * 37 + (CVV2 != null ? CVV2.hashCode() : 0);
      result = result * 37 + (save_billing != null ? save_billing.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", billing_information_id=").append(billing_information_id);
    builder.append(", first_name=").append(first_name);
    builder.append(", last_name=").append(last_name);
    builder.append(", address1=").append(address1);
    builder.append(", address2=").append(address2);
    builder.append(", city=").append(city);
    builder.append(", state=").append(state);
    builder.append(", zip=").append(zip);
    builder.append(", country=").append(country);
    builder.append(", phone=").append(phone);
    builder.append(", card_number=").append(card_number);
    // Optional fields appear in the text only when non-null.
    if (expiration_month != null) builder.append(", expiration_month=").append(expiration_month);
    if (expiration_year != null) builder.append(", expiration_year=").append(expiration_year);
    if (CVV2 != null) builder.append(", CVV2=").append(CVV2);
    if (save_billing != null) builder.append(", save_billing=").append(save_billing);
    // Every part was appended with a leading ", " so none needs a first-item check; replace swaps
    // those first two characters for the class name and brace, turning ",
    // billing_information_id=5, first_name=Ann" into
    // "BillingInformationProto{billing_information_id=5, first_name=Ann}".
    return builder.replace(0, 2, "BillingInformationProto{").append('}').toString();
  }

  /**
   * Mutable staging object with public fields and chained setters; nothing is validated until
   * build(), so fields may be set in any order and overwritten freely.
   */
  public static final class Builder extends Message.Builder<BillingInformationProto, Builder> {
    public Integer billing_information_id;

    public String first_name;

    public String last_name;

    public String address1;

    public String address2;

    public String city;

    public String state;

    public String zip;

    public String country;

    public String phone;

    public String card_number;

    public Integer expiration_month;

    public Integer expiration_year;

    public Integer CVV2;

    public Integer save_billing;

    public Builder() {
    }

    /**
     * Each setter stores the value as given, including null, and returns this for chaining; decode
     * calls these same setters, so a tag seen twice on the wire keeps the last value.
     */
    public Builder billing_information_id(Integer billing_information_id) {
      this.billing_information_id = billing_information_id;
      return this;
    }

    public Builder first_name(String first_name) {
      this.first_name = first_name;
      return this;
    }

    public Builder last_name(String last_name) {
      this.last_name = last_name;
      return this;
    }

    public Builder address1(String address1) {
      this.address1 = address1;
      return this;
    }

    public Builder address2(String address2) {
      this.address2 = address2;
      return this;
    }

    public Builder city(String city) {
      this.city = city;
      return this;
    }

    public Builder state(String state) {
      this.state = state;
      return this;
    }

    public Builder zip(String zip) {
      this.zip = zip;
      return this;
    }

    public Builder country(String country) {
      this.country = country;
      return this;
    }

    public Builder phone(String phone) {
      this.phone = phone;
      return this;
    }

    public Builder card_number(String card_number) {
      this.card_number = card_number;
      return this;
    }

    public Builder expiration_month(Integer expiration_month) {
      this.expiration_month = expiration_month;
      return this;
    }

    public Builder expiration_year(Integer expiration_year) {
      this.expiration_year = expiration_year;
      return this;
    }

    public Builder CVV2(Integer CVV2) {
      this.CVV2 = CVV2;
      return this;
    }

    public Builder save_billing(Integer save_billing) {
      this.save_billing = save_billing;
      return this;
    }

    @Override
    public BillingInformationProto build() {
      // Only the eleven required fields are checked here; the four optional ones may remain null.
      if (billing_information_id == null
          || first_name == null
          || last_name == null
          || address1 == null
          || address2 == null
          || city == null
          || state == null
          || zip == null
          || country == null
          || phone == null
          || card_number == null) {
        // Each value is passed alongside its field name so the thrown exception can be built from
        // the ones that are null.
        throw Internal.missingRequiredFields(billing_information_id, "billing_information_id", first_name, "first_name", last_name, "last_name", address1, "address1", address2, "address2", city, "city", state, "state", zip, "zip", country, "country", phone, "phone", card_number, "card_number");
      }
      // buildUnknownFields gathers whatever was added through addUnknownField or addUnknownFields
      // into the bytes stored on the message.
      return new BillingInformationProto(billing_information_id, first_name, last_name, address1, address2, city, state, zip, country, phone, card_number, expiration_month, expiration_year, CVV2, save_billing, super.buildUnknownFields());
    }
  }

  /**
   * Codec behind ADAPTER; the message is LENGTH_DELIMITED, so when nested inside another message
   * it is written as a tag, a length and these encoded bytes.
   */
  private static final class ProtoAdapter_BillingInformation extends ProtoAdapter<BillingInformationProto> {
    ProtoAdapter_BillingInformation() {
      super(FieldEncoding.LENGTH_DELIMITED, BillingInformationProto.class);
    }

    @Override
    public int encodedSize(BillingInformationProto value) {
      // Must stay in step with encode, counting each written field with the same tag and adapter.
      // For example, billing_information_id 5 costs one key byte plus one varint byte, which is 2,
      // and first_name "Ann" costs a key byte, a length byte and 3 bytes, which is 5. Null
      // optionals add 0 and unknownFields add their raw size.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.billing_information_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.first_name)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.last_name)
          + ProtoAdapter.STRING.encodedSizeWithTag(4, value.address1)
          + ProtoAdapter.STRING.encodedSizeWithTag(5, value.address2)
          + ProtoAdapter.STRING.encodedSizeWithTag(6, value.city)
          + ProtoAdapter.STRING.encodedSizeWithTag(7, value.state)
          + ProtoAdapter.STRING.encodedSizeWithTag(8, value.zip)
          + ProtoAdapter.STRING.encodedSizeWithTag(9, value.country)
          + ProtoAdapter.STRING.encodedSizeWithTag(10, value.phone)
          + ProtoAdapter.STRING.encodedSizeWithTag(11, value.card_number)
          + (value.expiration_month != null ? ProtoAdapter.UINT32.encodedSizeWithTag(12, value.expiration_month) : 0)
          + (value.expiration_year != null ? ProtoAdapter.UINT32.encodedSizeWithTag(13, value.expiration_year) : 0)
          + (value.CVV2 != null ? ProtoAdapter.UINT32.encodedSizeWithTag(14, value.CVV2) : 0)
          + (value.save_billing != null ? ProtoAdapter.UINT32.encodedSizeWithTag(15, value.save_billing) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BillingInformationProto value) throws IOException {
      // Fields go out in ascending tag order; required ones are written without a null check
      // because build() has ensured they are set.
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.billing_information_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.first_name);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.last_name);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.address1);
      ProtoAdapter.STRING.encodeWithTag(writer, 5, value.address2);
      ProtoAdapter.STRING.encodeWithTag(writer, 6, value.city);
      ProtoAdapter.STRING.encodeWithTag(writer, 7, value.state);
      ProtoAdapter.STRING.encodeWithTag(writer, 8, value.zip);
      ProtoAdapter.STRING.encodeWithTag(writer, 9, value.country);
      ProtoAdapter.STRING.encodeWithTag(writer, 10, value.phone);
      ProtoAdapter.STRING.encodeWithTag(writer, 11, value.card_number);
      // Skipped when null, so no tag for that field appears in the output.
      if (value.expiration_month != null) ProtoAdapter.UINT32.encodeWithTag(writer, 12, value.expiration_month);
      if (value.expiration_year != null) ProtoAdapter.UINT32.encodeWithTag(writer, 13, value.expiration_year);
      if (value.CVV2 != null) ProtoAdapter.UINT32.encodeWithTag(writer, 14, value.CVV2);
      if (value.save_billing != null) ProtoAdapter.UINT32.encodeWithTag(writer, 15, value.save_billing);
      // Unrecognised fields are appended as their original raw bytes after all known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BillingInformationProto redact(BillingInformationProto value) {
      Builder builder = value.newBuilder();
      // No field here is marked as redacted, so redaction only drops the unknown fields and
      // rebuilds; every known value, the card fields included, is kept.
      builder.clearUnknownFields();
      return builder.build();
    }

    @Override
    public BillingInformationProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the read and must be paired through this token;
      // nextTag returns -1 once the message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // Each known tag is decoded with the adapter matching its declared type and stored
            // through the Builder setter, so a repeated tag overwrites the earlier value.
            builder.billing_information_id(ProtoAdapter.UINT32.decode(reader));
            break;
          }
          case 2: {
            builder.first_name(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 3: {
            builder.last_name(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 4: {
            builder.address1(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 5: {
            builder.address2(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 6: {
            builder.city(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 7: {
            builder.state(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 8: {
            builder.zip(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 9: {
            builder.country(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 10: {
            builder.phone(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 11: {
            builder.card_number(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 12: {
            builder.expiration_month(ProtoAdapter.UINT32.decode(reader));
            break;
          }
          case 13: {
            builder.expiration_year(ProtoAdapter.UINT32.decode(reader));
            break;
          }
          case 14: {
            builder.CVV2(ProtoAdapter.UINT32.decode(reader));
            break;
          }
          case 15: {
            builder.save_billing(ProtoAdapter.UINT32.decode(reader));
            break;
          }
          // Tags outside 1 to 15 are read with the raw adapter for their wire encoding and stored
          // as unknown fields rather than discarded, so encode can write them back.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build() enforces the required fields, so input lacking any of tags 1 to 11 makes decode
      // throw instead of returning a partial message.
      return builder.build();
    }
  }
}
