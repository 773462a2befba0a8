/*
 * Carries an auth_token and a refresh_token string as an immutable protobuf message on the Wire
 * runtime. Instances come from Builder or from ADAPTER.decode, which fills a Builder tag by tag
 * and then calls build. ADAPTER.encode writes each non-null field in tag order, then the unknown
 * fields kept from decoding. A field missing on the wire stays null, and decoding never fills in
 * the DEFAULT_ constants.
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

public final class RefreshTokenResponseProto extends Message<RefreshTokenResponseProto, RefreshTokenResponseProto.Builder> {
  public static final ProtoAdapter<RefreshTokenResponseProto> ADAPTER = new ProtoAdapter_RefreshTokenResponse();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_AUTH_TOKEN = "";

  public static final String DEFAULT_REFRESH_TOKEN = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String auth_token;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String refresh_token;

  /**
   * Either argument may be null, which leaves that field out when encoding; this form starts with
   * no unknown fields.
   */
  public RefreshTokenResponseProto(String auth_token, String refresh_token) {
    this(auth_token, refresh_token, ByteString.EMPTY);
  }

  public RefreshTokenResponseProto(String auth_token, String refresh_token, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.auth_token = auth_token;
    this.refresh_token = refresh_token;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.auth_token = auth_token;
    builder.refresh_token = refresh_token;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RefreshTokenResponseProto)) return false;
    RefreshTokenResponseProto o = (RefreshTokenResponseProto) other;
    // Unknown fields count toward equality, so two messages with equal tokens but different
    // preserved extra bytes compare unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(auth_token, o.auth_token)
        && Internal.equals(refresh_token, o.refresh_token);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A true
    // hash of 0 is simply recomputed on each call, and it gives the same result every time because
    // all fields are final.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (auth_token != null ? auth_token.hashCode() : 0);
      result = result * 37 + (refresh_token != null ? refresh_token.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (auth_token != null) builder.append(", auth_token=").append(auth_token);
    if (refresh_token != null) builder.append(", refresh_token=").append(refresh_token);
    // Every appended piece starts with ", ", so replacing the first two characters swaps that
    // separator for the class prefix. For example, only auth_token "a" gives
    // "RefreshTokenResponseProto{auth_token=a}", and with both fields null the empty buffer still
    // yields "RefreshTokenResponseProto{}".
    return builder.replace(0, 2, "RefreshTokenResponseProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RefreshTokenResponseProto, Builder> {
    public String auth_token;

    public String refresh_token;

    public Builder auth_token(String auth_token) {
      this.auth_token = auth_token;
      return this;
    }

    public Builder refresh_token(String refresh_token) {
      this.refresh_token = refresh_token;
      return this;
    }

    @Override
    public RefreshTokenResponseProto build() {
      return new RefreshTokenResponseProto(auth_token, refresh_token, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RefreshTokenResponse extends ProtoAdapter<RefreshTokenResponseProto> {
    ProtoAdapter_RefreshTokenResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, RefreshTokenResponseProto.class);
    }

    @Override
    public int encodedSize(RefreshTokenResponseProto value) {
      // The size is each non-null string with its tag and length prefix, plus the raw unknown
      // bytes. For example, auth_token "abc" costs 1 tag byte, 1 length byte and 3 UTF-8 bytes, 5
      // in all.
      return (value.auth_token != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.auth_token) : 0)
          + (value.refresh_token != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.refresh_token) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RefreshTokenResponseProto value) throws IOException {
      if (value.auth_token != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.auth_token);
      if (value.refresh_token != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.refresh_token);
      // Unknown fields are appended as-is after the known ones, so data the schema here does not
      // name survives a decode and re-encode.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RefreshTokenResponseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the field loop, and nextTag returns -1 at the end of
      // this message rather than at the end of the whole stream.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the builder value, so the last occurrence on the wire wins.
          case 1: builder.auth_token(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.refresh_token(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Other tags are read with the raw adapter for their wire type and stored on the
            // builder, so they take part in equals, hashCode and re-encoding.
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
    public RefreshTokenResponseProto redact(RefreshTokenResponseProto value) {
      // Neither token is stripped. Redaction only drops the unknown fields, so the result still
      // carries both strings.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
