/*
 * Bundles a nested MerchantAccountProto with three strings, auth_token, amz_access_token and
 * account_type, as an immutable protobuf message on tags 1 to 4. Decoding fills a Builder tag by
 * tag and then builds it. Encoding writes every non-null field in tag order and then the preserved
 * unknown bytes. The nested account is sized, written, read and redacted through
 * MerchantAccountProto.ADAPTER. Fields missing on the wire stay null rather than taking the
 * DEFAULT_ constants.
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

public final class UserCredentialsProto extends Message<UserCredentialsProto, UserCredentialsProto.Builder> {
  public static final ProtoAdapter<UserCredentialsProto> ADAPTER = new ProtoAdapter_UserCredentials();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_AUTH_TOKEN = "";

  public static final String DEFAULT_AMZ_ACCESS_TOKEN = "";

  public static final String DEFAULT_ACCOUNT_TYPE = "";

  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.MerchantAccountProto#ADAPTER"
  )
  public final MerchantAccountProto account;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String auth_token;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String amz_access_token;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String account_type;

  /**
   * Any argument may be null to leave that field out, and unknown fields start empty.
   */
  public UserCredentialsProto(MerchantAccountProto account, String auth_token, String amz_access_token, String account_type) {
    this(account, auth_token, amz_access_token, account_type, ByteString.EMPTY);
  }

  public UserCredentialsProto(MerchantAccountProto account, String auth_token, String amz_access_token, String account_type, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.account = account;
    this.auth_token = auth_token;
    this.amz_access_token = amz_access_token;
    this.account_type = account_type;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.account = account;
    builder.auth_token = auth_token;
    builder.amz_access_token = amz_access_token;
    builder.account_type = account_type;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserCredentialsProto)) return false;
    UserCredentialsProto o = (UserCredentialsProto) other;
    // Unknown fields are compared first. The nested account is compared through its own equals, so
    // two credentials that differ only inside the account are unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(account, o.account)
        && Internal.equals(auth_token, o.auth_token)
        && Internal.equals(amz_access_token, o.amz_access_token)
        && Internal.equals(account_type, o.account_type);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Fields fold in left to right as result * 37 + hash, using 0 for null. So swapping the
      // values of auth_token and amz_access_token changes the hash.
      result = result * 37 + (account != null ? account.hashCode() : 0);
      result = result * 37 + (auth_token != null ? auth_token.hashCode() : 0);
      result = result * 37 + (amz_access_token != null ? amz_access_token.hashCode() : 0);
      result = result * 37 + (account_type != null ? account_type.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each non-null field adds ", name=value", with token strings printed exactly as stored. The
    // replace below swaps the first ", " for the class prefix, so only account_type "x" yields
    // "UserCredentialsProto{account_type=x}".
    StringBuilder builder = new StringBuilder();
    if (account != null) builder.append(", account=").append(account);
    if (auth_token != null) builder.append(", auth_token=").append(auth_token);
    if (amz_access_token != null) builder.append(", amz_access_token=").append(amz_access_token);
    if (account_type != null) builder.append(", account_type=").append(account_type);
    return builder.replace(0, 2, "UserCredentialsProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<UserCredentialsProto, Builder> {
    /**
     * The public fields mirror the message, and build reads them as they stand, so assigning a
     * field directly has the same effect as calling its setter.
     */
    public MerchantAccountProto account;

    public String auth_token;

    public String amz_access_token;

    public String account_type;

    public Builder account(MerchantAccountProto account) {
      this.account = account;
      return this;
    }

    public Builder auth_token(String auth_token) {
      this.auth_token = auth_token;
      return this;
    }

    public Builder amz_access_token(String amz_access_token) {
      this.amz_access_token = amz_access_token;
      return this;
    }

    public Builder account_type(String account_type) {
      this.account_type = account_type;
      return this;
    }

    @Override
    public UserCredentialsProto build() {
      // build accepts whatever is set, including all nulls; no field is required.
      return new UserCredentialsProto(account, auth_token, amz_access_token, account_type, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UserCredentials extends ProtoAdapter<UserCredentialsProto> {
    ProtoAdapter_UserCredentials() {
      super(FieldEncoding.LENGTH_DELIMITED, UserCredentialsProto.class);
    }

    @Override
    public int encodedSize(UserCredentialsProto value) {
      // Each string costs its tag, a length varint and its UTF-8 bytes, so account_type "x" is 3
      // bytes. The account is sized as a nested length-delimited message.
      return (value.account != null ? MerchantAccountProto.ADAPTER.encodedSizeWithTag(1, value.account) : 0)
          + (value.auth_token != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.auth_token) : 0)
          + (value.amz_access_token != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.amz_access_token) : 0)
          + (value.account_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.account_type) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserCredentialsProto value) throws IOException {
      if (value.account != null) MerchantAccountProto.ADAPTER.encodeWithTag(writer, 1, value.account);
      if (value.auth_token != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.auth_token);
      if (value.amz_access_token != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.amz_access_token);
      if (value.account_type != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.account_type);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserCredentialsProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag-1 account replaces the earlier one instead of merging into it.
          case 1: builder.account(MerchantAccountProto.ADAPTER.decode(reader)); break;
          case 2: builder.auth_token(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.amz_access_token(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.account_type(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unrecognized tags are kept as unknown fields with their wire type, to be written
            // back after the known fields.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public UserCredentialsProto redact(UserCredentialsProto value) {
      Builder builder = value.newBuilder();
      // Only the nested account is redacted through its adapter. auth_token, amz_access_token and
      // account_type pass into the redacted result unchanged.
      if (builder.account != null) builder.account = MerchantAccountProto.ADAPTER.redact(builder.account);
      // Because unknown fields are dropped, the redacted copy encodes only tags 1 to 4.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
