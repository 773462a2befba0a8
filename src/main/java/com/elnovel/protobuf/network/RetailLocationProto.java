/*
 * Defines an immutable protobuf message for a retail location, built with the Wire library. It has
 * sixteen tagged fields: two required strings (store_id, name), ten optional strings, a float
 * distance, double latitude and longitude, and a boolean partner. The message holds only final
 * fields, and the nested Builder is how instances are assembled or copied. The private adapter
 * writes a message to the wire by tag and reads it back. Decoding fills a Builder tag by tag and
 * finishes with build(), so a decoded message passes the same required-field check as one made by
 * hand.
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

public final class RetailLocationProto extends Message<RetailLocationProto, RetailLocationProto.Builder> {
  /**
   * Shared codec for this type: it is passed to the superclass in every constructor and serves
   * encoding, decoding and redaction for the whole class.
   */
  public static final ProtoAdapter<RetailLocationProto> ADAPTER = new ProtoAdapter_RetailLocation();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_STORE_ID = "";

  public static final String DEFAULT_NAME = "";

  public static final String DEFAULT_STREET_ADDRESS1 = "";

  public static final String DEFAULT_STREET_ADDRESS2 = "";

  public static final String DEFAULT_TOWN = "";

  public static final String DEFAULT_PROVINCE = "";

  public static final String DEFAULT_ZIPCODE = "";

  public static final String DEFAULT_PHONE = "";

  public static final String DEFAULT_EMAIL_ADDRESS = "";

  public static final String DEFAULT_WEBSITE_URL = "";

  public static final String DEFAULT_DESCRIPTION = "";

  public static final String DEFAULT_HOURS = "";

  public static final Float DEFAULT_DISTANCE = 0.0F;

  public static final Double DEFAULT_LATITUDE = 0D;

  public static final Double DEFAULT_LONGITUDE = 0D;

  public static final Boolean DEFAULT_PARTNER = false;

  /**
   * Tags 1 and 2 are REQUIRED; the adapter writes them without a null check, and Builder.build()
   * rejects a null in either one.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String store_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String name;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String street_address1;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String street_address2;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String town;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String province;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String zipcode;

  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String phone;

  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String email_address;

  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String website_url;

  @WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String description;

  @WireField(
      tag = 12,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String hours;

  /**
   * The float and double fields are boxed, so null means absent; encode skips them, whereas a
   * present 0.0 is still written.
   */
  @WireField(
      tag = 13,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float distance;

  @WireField(
      tag = 14,
      adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
  )
  public final Double latitude;

  @WireField(
      tag = 15,
      adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
  )
  public final Double longitude;

  /**
   * Tag 16 is the only field whose key takes two varint bytes, because 16 shifted left by 3 gives
   * 128.
   */
  @WireField(
      tag = 16,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean partner;

  public RetailLocationProto(String store_id, String name, String street_address1,
      String street_address2, String town, String province, String zipcode, String phone,
      String email_address, String website_url, String description, String hours, Float distance,
      Double latitude, Double longitude, Boolean partner) {
    // Used when there are no unrecognized fields to keep, so the message carries an empty
    // unknown-field payload.
    this(store_id, name, street_address1, street_address2, town, province, zipcode, phone, email_address, website_url, description, hours, distance, latitude, longitude, partner, ByteString.EMPTY);
  }

  public RetailLocationProto(String store_id, String name, String street_address1,
      String street_address2, String town, String province, String zipcode, String phone,
      String email_address, String website_url, String description, String hours, Float distance,
      Double latitude, Double longitude, Boolean partner, ByteString extensionData) {
    // The extension data becomes unknownFields(), which encode writes back after the known fields.
    super(ADAPTER, extensionData);
    this.store_id = store_id;
    this.name = name;
    this.street_address1 = street_address1;
    this.street_address2 = street_address2;
    this.town = town;
    this.province = province;
    this.zipcode = zipcode;
    this.phone = phone;
    this.email_address = email_address;
    this.website_url = website_url;
    this.description = description;
    this.hours = hours;
    this.distance = distance;
    this.latitude = latitude;
    this.longitude = longitude;
    this.partner = partner;
  }

  @Override
  public Builder newBuilder() {
    // Copies every field and the unknown fields into a new Builder, so calling build() on it
    // without changes gives a message equal to this one.
    Builder builder = new Builder();
    builder.store_id = store_id;
    builder.name = name;
    builder.street_address1 = street_address1;
    builder.street_address2 = street_address2;
    builder.town = town;
    builder.province = province;
    builder.zipcode = zipcode;
    builder.phone = phone;
    builder.email_address = email_address;
    builder.website_url = website_url;
    builder.description = description;
    builder.hours = hours;
    builder.distance = distance;
    builder.latitude = latitude;
    builder.longitude = longitude;
    builder.partner = partner;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetailLocationProto)) return false;
    RetailLocationProto o = (RetailLocationProto) other;
    // Checks unknown fields first and then each tag in order. store_id and name use plain equals,
    // which relies on the non-null values that build() enforces; the other fields go through
    // Internal.equals, which treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && store_id.equals(o.store_id)
        && name.equals(o.name)
        && Internal.equals(street_address1, o.street_address1)
        && Internal.equals(street_address2, o.street_address2)
        && Internal.equals(town, o.town)
        && Internal.equals(province, o.province)
        && Internal.equals(zipcode, o.zipcode)
        && Internal.equals(phone, o.phone)
        && Internal.equals(email_address, o.email_address)
        && Internal.equals(website_url, o.website_url)
        && Internal.equals(description, o.description)
        && Internal.equals(hours, o.hours)
        && Internal.equals(distance, o.distance)
        && Internal.equals(latitude, o.latitude)
        && Internal.equals(longitude, o.longitude)
        && Internal.equals(partner, o.partner);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, which is safe because every field is
    // final. A message whose hash really comes out as 0 is recomputed on each call and gives the
    // same value each time.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + store_id.hashCode();
      result = result * 37 + name.hashCode();
      // A null optional field adds 0, so for that slot a null field and a field whose own hash is
      // 0 mix in the same way.
      result = result * 37 + (street_address1 != null ? street_address1.hashCode() : 0);
      result = result * 37 + (street_address2 != null ? street_address2.hashCode() : 0);
      result = result * 37 + (town != null ? town.hashCode() : 0);
      result = result * 37 + (province != null ? province.hashCode() : 0);
      result = result * 37 + (zipcode != null ? zipcode.hashCode() : 0);
      result = result * 37 + (phone != null ? phone.hashCode() : 0);
      result = result * 37 + (email_address != null ? email_address.hashCode() : 0);
      result = result * 37 + (website_url != null ? website_url.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (hours != null ? hours.hashCode() : 0);
      result = result * 37 + (distance != null ? distance.hashCode() : 0);
      result = result * 37 + (latitude != null ? latitude.hashCode() : 0);
      result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
      result = result * 37 + (partner != null ? partner.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each part is written with a leading ", " and null optional fields are left out.
    StringBuilder builder = new StringBuilder();
    builder.append(", store_id=").append(store_id);
    builder.append(", name=").append(name);
    if (street_address1 != null) builder.append(", street_address1=").append(street_address1);
    if (street_address2 != null) builder.append(", street_address2=").append(street_address2);
    if (town != null) builder.append(", town=").append(town);
    if (province != null) builder.append(", province=").append(province);
    if (zipcode != null) builder.append(", zipcode=").append(zipcode);
    if (phone != null) builder.append(", phone=").append(phone);
    if (email_address != null) builder.append(", email_address=").append(email_address);
    if (website_url != null) builder.append(", website_url=").append(website_url);
    if (description != null) builder.append(", description=").append(description);
    if (hours != null) builder.append(", hours=").append(hours);
    if (distance != null) builder.append(", distance=").append(distance);
    if (latitude != null) builder.append(", latitude=").append(latitude);
    if (longitude != null) builder.append(", longitude=").append(longitude);
    if (partner != null) builder.append(", partner=").append(partner);
    // store_id is always appended first, so the first two characters are always ", ", and they are
    // swapped for the type name. For example, store_id "s1" and name "n" with nothing else set
    // give "RetailLocationProto{store_id=s1, name=n}".
    return builder.replace(0, 2, "RetailLocationProto{").append('}').toString();
  }

  /**
   * A mutable and chainable holder for building a message. Every field starts as null, and each
   * setter only assigns its field and returns this, so setting a field twice keeps only the later
   * value.
   */
  public static final class Builder extends Message.Builder<RetailLocationProto, Builder> {
    public String store_id;

    public String name;

    public String street_address1;

    public String street_address2;

    public String town;

    public String province;

    public String zipcode;

    public String phone;

    public String email_address;

    public String website_url;

    public String description;

    public String hours;

    public Float distance;

    public Double latitude;

    public Double longitude;

    public Boolean partner;

    public Builder() {
    }

    /**
     * Required.
     */
    public Builder store_id(String store_id) {
      this.store_id = store_id;
      return this;
    }

    /**
     * Required.
     */
    public Builder name(String name) {
      this.name = name;
      return this;
    }

    /**
     * Passing null clears the optional field, and the built message then leaves its tag out of
     * encoding and toString.
     */
    public Builder street_address1(String street_address1) {
      this.street_address1 = street_address1;
      return this;
    }

    public Builder street_address2(String street_address2) {
      this.street_address2 = street_address2;
      return this;
    }

    public Builder town(String town) {
      this.town = town;
      return this;
    }

    public Builder province(String province) {
      this.province = province;
      return this;
    }

    public Builder zipcode(String zipcode) {
      this.zipcode = zipcode;
      return this;
    }

    public Builder phone(String phone) {
      this.phone = phone;
      return this;
    }

    public Builder email_address(String email_address) {
      this.email_address = email_address;
      return this;
    }

    public Builder website_url(String website_url) {
      this.website_url = website_url;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder hours(String hours) {
      this.hours = hours;
      return this;
    }

    public Builder distance(Float distance) {
      this.distance = distance;
      return this;
    }

    public Builder latitude(Double latitude) {
      this.latitude = latitude;
      return this;
    }

    public Builder longitude(Double longitude) {
      this.longitude = longitude;
      return this;
    }

    public Builder partner(Boolean partner) {
      this.partner = partner;
      return this;
    }

    @Override
    public RetailLocationProto build() {
      if (store_id == null
          || name == null) {
        // Internal.missingRequiredFields names only the fields that are null, so a builder with a
        // name but no store_id reports just store_id.
        throw Internal.missingRequiredFields(store_id, "store_id",
            name, "name");
      }
      // Calls the full constructor with buildUnknownFields(), so fields gathered by decode or
      // newBuilder survive the round trip.
      return new RetailLocationProto(store_id, name, street_address1, street_address2, town, province, zipcode, phone, email_address, website_url, description, hours, distance, latitude, longitude, partner, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RetailLocation extends ProtoAdapter<RetailLocationProto> {
    ProtoAdapter_RetailLocation() {
      // LENGTH_DELIMITED means that, when nested in another message, this type is written as a
      // length prefix followed by its bytes.
      super(FieldEncoding.LENGTH_DELIMITED, RetailLocationProto.class);
    }

    @Override
    public int encodedSize(RetailLocationProto value) {
      // Must count exactly the bytes that encode writes, because a length prefix is taken from
      // this sum. A field added to one method has to be added to the other as well. As an example,
      // store_id "abc" costs 5 bytes (key, length, three characters), distance costs 5 (key plus
      // four bytes), latitude costs 9, and partner costs 3 because its key is two bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.store_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
          + (value.street_address1 != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.street_address1) : 0)
          + (value.street_address2 != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.street_address2) : 0)
          + (value.town != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.town) : 0)
          + (value.province != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.province) : 0)
          + (value.zipcode != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.zipcode) : 0)
          + (value.phone != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.phone) : 0)
          + (value.email_address != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.email_address) : 0)
          + (value.website_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.website_url) : 0)
          + (value.description != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.description) : 0)
          + (value.hours != null ? ProtoAdapter.STRING.encodedSizeWithTag(12, value.hours) : 0)
          + (value.distance != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(13, value.distance) : 0)
          + (value.latitude != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(14, value.latitude) : 0)
          + (value.longitude != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(15, value.longitude) : 0)
          + (value.partner != null ? ProtoAdapter.BOOL.encodedSizeWithTag(16, value.partner) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RetailLocationProto value) throws IOException {
      // The required fields are written without a null check, so a message built through the
      // public constructor with a null store_id or name fails here rather than in build().
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.store_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name);
      // Fields are written in ascending tag order and null optional fields are left out
      // completely, so no default value reaches the wire.
      if (value.street_address1 != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.street_address1);
      if (value.street_address2 != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.street_address2);
      if (value.town != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.town);
      if (value.province != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.province);
      if (value.zipcode != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.zipcode);
      if (value.phone != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.phone);
      if (value.email_address != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.email_address);
      if (value.website_url != null) ProtoAdapter.STRING.encodeWithTag(writer, 10, value.website_url);
      if (value.description != null) ProtoAdapter.STRING.encodeWithTag(writer, 11, value.description);
      if (value.hours != null) ProtoAdapter.STRING.encodeWithTag(writer, 12, value.hours);
      if (value.distance != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 13, value.distance);
      if (value.latitude != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 14, value.latitude);
      if (value.longitude != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 15, value.longitude);
      if (value.partner != null) ProtoAdapter.BOOL.encodeWithTag(writer, 16, value.partner);
      // Unknown fields are appended last as raw bytes that were already encoded, which keeps data
      // from unrecognized tags during re-encoding.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RetailLocationProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage has to be handed back to endMessage so that the reader can
      // return to the enclosing message's limits.
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes run out. A repeated tag calls the setter
      // again, so the last value read wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.store_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.name(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.street_address1(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.street_address2(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.town(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.province(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.zipcode(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.phone(ProtoAdapter.STRING.decode(reader)); break;
          case 9: builder.email_address(ProtoAdapter.STRING.decode(reader)); break;
          case 10: builder.website_url(ProtoAdapter.STRING.decode(reader)); break;
          case 11: builder.description(ProtoAdapter.STRING.decode(reader)); break;
          case 12: builder.hours(ProtoAdapter.STRING.decode(reader)); break;
          case 13: builder.distance(ProtoAdapter.FLOAT.decode(reader)); break;
          case 14: builder.latitude(ProtoAdapter.DOUBLE.decode(reader)); break;
          case 15: builder.longitude(ProtoAdapter.DOUBLE.decode(reader)); break;
          case 16: builder.partner(ProtoAdapter.BOOL.decode(reader)); break;
          // An unrecognized tag is read with the raw adapter for its wire encoding and kept as an
          // unknown field instead of being dropped.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fields that are absent stay null in the builder instead of taking the DEFAULT_ constants.
      // If store_id or name never appeared, build() throws, so decoding cannot yield a message
      // without them.
      return builder.build();
    }

    @Override
    public RetailLocationProto redact(RetailLocationProto value) {
      // None of the known fields is marked as redacted, so only the unknown fields are removed,
      // and all sixteen tagged values are kept as they are.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
