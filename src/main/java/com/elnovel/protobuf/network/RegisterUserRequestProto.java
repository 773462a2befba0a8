/*
 * Holds one user-registration request as an immutable Wire protobuf message with seven required
 * fields: email, username, password, birth year, month and day, and a newsletter number. Callers
 * fill the nested Builder, and its build rejects any field left null. The private adapter turns a
 * message into protobuf bytes and back, passing each decoded tag to a builder setter and finishing
 * with that same build check. Tags the adapter does not recognise are kept as unknown fields and
 * written again after the known ones, so a request that is decoded and then re-encoded keeps them.
 * Equality and the cached hash both include these unknown bytes.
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

public final class RegisterUserRequestProto extends Message<RegisterUserRequestProto, RegisterUserRequestProto.Builder> {
  /**
   * Shared codec for this type; each constructor hands it to Message, which uses it to encode the
   * instance.
   */
  public static final ProtoAdapter<RegisterUserRequestProto> ADAPTER = new ProtoAdapter_RegisterUserRequest();

  private static final long serialVersionUID = 0L;

  /**
   * Empty and zero defaults declared for the fields; build never puts them in place of a null, so
   * an unset field still fails.
   */
  public static final String DEFAULT_EMAIL = "";

  public static final String DEFAULT_USERNAME = "";

  public static final String DEFAULT_PASSWORD = "";

  public static final Integer DEFAULT_BIRTH_YEAR = 0;

  public static final Integer DEFAULT_BIRTH_MONTH = 0;

  public static final Integer DEFAULT_BIRTH_DAY = 0;

  public static final Integer DEFAULT_NEWSLETTER = 0;

  /**
   * The tag fixes the wire key: tag 1 with the length-delimited string type gives key byte (1 <<
   * 3) | 2 = 10, so renumbering a tag makes bytes already written unreadable as this field.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String email;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String username;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String password;

  /**
   * Written as UINT32 varints; for example, 1990 takes two varint bytes because it is at least 128
   * and below 16384, plus one key byte.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer birth_year;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer birth_month;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer birth_day;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer newsletter;

  public RegisterUserRequestProto(String email, String username, String password, Integer birth_year, Integer birth_month, Integer birth_day, Integer newsletter) {
    // Convenience form for a message that carries no unknown fields.
    this(email, username, password, birth_year, birth_month, birth_day, newsletter, ByteString.EMPTY);
  }

  /**
   * Stores the values as given, with no null checks; Builder.build is the path that makes sure
   * every field is set.
   */
  public RegisterUserRequestProto(String email, String username, String password, Integer birth_year, Integer birth_month, Integer birth_day, Integer newsletter, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.email = email;
    this.username = username;
    this.password = password;
    this.birth_year = birth_year;
    this.birth_month = birth_month;
    this.birth_day = birth_day;
    this.newsletter = newsletter;
  }

  @Override
  public Builder newBuilder() {
    // Copies every field and the unknown bytes into a new builder, so changes made through the
    // builder leave this message as it is.
    Builder builder = new Builder();
    builder.email = email;
    builder.username = username;
    builder.password = password;
    builder.birth_year = birth_year;
    builder.birth_month = birth_month;
    builder.birth_day = birth_day;
    builder.newsletter = newsletter;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RegisterUserRequestProto)) return false;
    RegisterUserRequestProto o = (RegisterUserRequestProto) other;
    // Unknown fields are compared as well, so two requests with equal fields but different unknown
    // bytes are not equal; the field comparisons call equals directly on the required values.
    return unknownFields().equals(o.unknownFields())
        && email.equals(o.email)
        && username.equals(o.username)
        && password.equals(o.password)
        && birth_year.equals(o.birth_year)
        && birth_month.equals(o.birth_month)
        && birth_day.equals(o.birth_day)
        && newsletter.equals(o.newsletter);
  }

  @Override
  public int hashCode() {
    // hashCode is the cache field inherited from Message; zero means it has not been computed yet,
    // so a hash that really is zero is worked out again on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Folds each field into the running value with multiplier 37, in declaration order, starting
      // from the unknown-field hash.
      result = result * 37 + email.hashCode();
      result = result * 37 + username.hashCode();
      result = result * 37 + password.hashCode();
      result = result * 37 + birth_year.hashCode();
      result = result * 37 + birth_month.hashCode();
      result = result * 37 + birth_day.hashCode();
      result = result * 37 + newsletter.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", email=").append(email);
    builder.append(", username=").append(username);
    builder.append(", password=").append(password);
    builder.append(", birth_year=").append(birth_year);
    builder.append(", birth_month=").append(birth_month);
    builder.append(", birth_day=").append(birth_day);
    builder.append(", newsletter=").append(newsletter);
    // Each append starts with ", ", so the first two characters are replaced with the class name
    // and a brace: ", email=x, ..." becomes "RegisterUserRequestProto{email=x, ...}".
    return builder.replace(0, 2, "RegisterUserRequestProto{").append('}').toString();
  }

  /**
   * Mutable collector used by callers and by decode; setters return this for chaining and accept
   * null, which only build checks.
   */
  public static final class Builder extends Message.Builder<RegisterUserRequestProto, Builder> {
    public String email;

    public String username;

    public String password;

    public Integer birth_year;

    public Integer birth_month;

    public Integer birth_day;

    public Integer newsletter;

    public Builder email(String email) {
      this.email = email;
      return this;
    }

    public Builder username(String username) {
      this.username = username;
      return this;
    }

    public Builder password(String password) {
      this.password = password;
      return this;
    }

    public Builder birth_year(Integer birth_year) {
      this.birth_year = birth_year;
      return this;
    }

    public Builder birth_month(Integer birth_month) {
      this.birth_month = birth_month;
      return this;
    }

    public Builder birth_day(Integer birth_day) {
      this.birth_day = birth_day;
      return this;
    }

    public Builder newsletter(Integer newsletter) {
      this.newsletter = newsletter;
      return this;
    }

    @Override
    public RegisterUserRequestProto build() {
      // Fails if any required field is null; the exception from missingRequiredFields names the
      // null fields, for example only "password" when that is the one field left unset.
      if (email == null
          || username == null
          || password == null
          || birth_year == null
          || birth_month == null
          || birth_day == null
          || newsletter == null) {
        throw Internal.missingRequiredFields(email, "email",
            username, "username",
            password, "password",
            birth_year, "birth_year",
            birth_month, "birth_month",
            birth_day, "birth_day",
            newsletter, "newsletter");
      }
      // buildUnknownFields turns the fields gathered through addUnknownField(s) into the bytes
      // that the message keeps.
      return new RegisterUserRequestProto(email, username, password, birth_year, birth_month, birth_day, newsletter, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RegisterUserRequest extends ProtoAdapter<RegisterUserRequestProto> {
    ProtoAdapter_RegisterUserRequest() {
      // The length-delimited encoding is used when this message is written as a nested field of
      // another message.
      super(FieldEncoding.LENGTH_DELIMITED, RegisterUserRequestProto.class);
    }

    @Override
    public RegisterUserRequestProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and the matching endMessage(token) mark off this message's bytes, so the same
      // code can decode it when it sits nested inside a larger stream.
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the message; if a tag appears twice, its setter runs
      // twice and the later value wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.email(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.username(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.password(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.birth_year(ProtoAdapter.UINT32.decode(reader)); break;
          case 5: builder.birth_month(ProtoAdapter.UINT32.decode(reader)); break;
          case 6: builder.birth_day(ProtoAdapter.UINT32.decode(reader)); break;
          case 7: builder.newsletter(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            // An unrecognised tag is read with the raw adapter for its wire type and stored, so
            // encode can write it back later.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Input with a required tag absent fails here in build rather than giving back a partly
      // filled request.
      return builder.build();
    }

    @Override
    public void encode(ProtoWriter writer, RegisterUserRequestProto value) throws IOException {
      // Known fields are written in tag order, then the stored unknown bytes exactly as they were
      // kept.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.email);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.username);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.password);
      ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.birth_year);
      ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.birth_month);
      ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.birth_day);
      ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.newsletter);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public int encodedSize(RegisterUserRequestProto value) {
      // Must add up to exactly what encode writes, because the size becomes the length prefix when
      // this message is nested; for example, username "abc" costs 1 key byte + 1 length byte + 3
      // bytes = 5.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.email)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.username)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.password)
          + ProtoAdapter.UINT32.encodedSizeWithTag(4, value.birth_year)
          + ProtoAdapter.UINT32.encodedSizeWithTag(5, value.birth_month)
          + ProtoAdapter.UINT32.encodedSizeWithTag(6, value.birth_day)
          + ProtoAdapter.UINT32.encodedSizeWithTag(7, value.newsletter)
          + value.unknownFields().size();
    }

    @Override
    public RegisterUserRequestProto redact(RegisterUserRequestProto value) {
      // Copies the message and drops only the unknown fields; every known field passes through
      // unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
