/*
 * Defines an immutable protobuf message for a login result: a nested account record plus the
 * strings store_param, validate_payment_url, egift_card_balance, user_currency and merge_alert,
 * together with a mutable Builder and a Wire adapter. Encoding walks the fields in tag order and
 * writes the preserved unknown bytes last. Decoding fills a new Builder until the message ends and
 * then calls build. newBuilder and build move state between the two forms, and equals, hashCode
 * and toString read the same six fields plus the unknown bytes.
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

public final class LoginResultProto extends Message<LoginResultProto, LoginResultProto.Builder> {
  /**
   * Must be set before any constructor runs, since each one passes it to the superclass; it is the
   * only codec for this message, including when it is nested in other messages.
   */
  public static final ProtoAdapter<LoginResultProto> ADAPTER = new ProtoAdapter_LoginResult();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_STORE_PARAM = "";

  public static final String DEFAULT_VALIDATE_PAYMENT_URL = "";

  public static final String DEFAULT_EGIFT_CARD_BALANCE = "";

  public static final String DEFAULT_USER_CURRENCY = "";

  public static final String DEFAULT_MERGE_ALERT = "";

  /**
   * A nested message encoded as a length-delimited submessage by AccountInfoProto's own adapter;
   * it stays null when tag 1 is absent from the input.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.AccountInfoProto#ADAPTER"
  )
  public final AccountInfoProto account_info;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String store_param;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String validate_payment_url;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String egift_card_balance;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String user_currency;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String merge_alert;

  /**
   * Starts with no unknown bytes, so an instance built this way re-encodes only its six modelled
   * fields.
   */
  public LoginResultProto(AccountInfoProto account_info, String store_param, String validate_payment_url, String egift_card_balance, String user_currency, String merge_alert) {
    this(account_info, store_param, validate_payment_url, egift_card_balance, user_currency, merge_alert, ByteString.EMPTY);
  }

  public LoginResultProto(AccountInfoProto account_info, String store_param, String validate_payment_url, String egift_card_balance, String user_currency, String merge_alert, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.account_info = account_info;
    this.store_param = store_param;
    this.validate_payment_url = validate_payment_url;
    this.egift_card_balance = egift_card_balance;
    this.user_currency = user_currency;
    this.merge_alert = merge_alert;
  }

  /**
   * Copies every field and the unknown bytes, so building the returned builder unchanged yields an
   * instance equal to this one. Later setter calls change only the builder.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.account_info = account_info;
    builder.store_param = store_param;
    builder.validate_payment_url = validate_payment_url;
    builder.egift_card_balance = egift_card_balance;
    builder.user_currency = user_currency;
    builder.merge_alert = merge_alert;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * The unknown bytes take part in equality, so two results with identical fields differ if one
   * was decoded with extra tags the other lacks. Internal.equals lets null fields compare equal to
   * null.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LoginResultProto)) return false;
    LoginResultProto o = (LoginResultProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(account_info, o.account_info)
        && Internal.equals(store_param, o.store_param)
        && Internal.equals(validate_payment_url, o.validate_payment_url)
        && Internal.equals(egift_card_balance, o.egift_card_balance)
        && Internal.equals(user_currency, o.user_currency)
        && Internal.equals(merge_alert, o.merge_alert);
  }

  /**
   * Computed once and stored in the inherited hashCode field; a result that happens to be 0 is
   * recomputed on every call. Each step multiplies by 37 and adds the field's hash, with null
   * counting as 0; for example, 2 followed by a null field and then a field hashing to 4 gives (2
   * * 37 + 0) * 37 + 4 = 2742.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (account_info != null ? account_info.hashCode() : 0);
      result = result * 37 + (store_param != null ? store_param.hashCode() : 0);
      result = result * 37 + (validate_payment_url != null ? validate_payment_url.hashCode() : 0);
      result = result * 37 + (egift_card_balance != null ? egift_card_balance.hashCode() : 0);
      result = result * 37 + (user_currency != null ? user_currency.hashCode() : 0);
      result = result * 37 + (merge_alert != null ? merge_alert.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (account_info != null) builder.append(", account_info=").append(account_info);
    if (store_param != null) builder.append(", store_param=").append(store_param);
    if (validate_payment_url != null) builder.append(", validate_payment_url=").append(validate_payment_url);
    if (egift_card_balance != null) builder.append(", egift_card_balance=").append(egift_card_balance);
    if (user_currency != null) builder.append(", user_currency=").append(user_currency);
    if (merge_alert != null) builder.append(", merge_alert=").append(merge_alert);
    // Each present field was prefixed with ", ", and the replace turns the first prefix into
    // "LoginResultProto{". If every field is null the buffer is empty, replace clamps its end to
    // the length, and the text is "LoginResultProto{}".
    return builder.replace(0, 2, "LoginResultProto{").append('}').toString();
  }

  /**
   * Fields are public and the setters return the builder for chaining. Nothing is checked, so any
   * field may be left null.
   */
  public static final class Builder extends Message.Builder<LoginResultProto, Builder> {
    public AccountInfoProto account_info;

    public String store_param;

    public String validate_payment_url;

    public String egift_card_balance;

    public String user_currency;

    public String merge_alert;

    public Builder account_info(AccountInfoProto account_info) {
      this.account_info = account_info;
      return this;
    }

    public Builder store_param(String store_param) {
      this.store_param = store_param;
      return this;
    }

    public Builder validate_payment_url(String validate_payment_url) {
      this.validate_payment_url = validate_payment_url;
      return this;
    }

    public Builder egift_card_balance(String egift_card_balance) {
      this.egift_card_balance = egift_card_balance;
      return this;
    }

    public Builder user_currency(String user_currency) {
      this.user_currency = user_currency;
      return this;
    }

    public Builder merge_alert(String merge_alert) {
      this.merge_alert = merge_alert;
      return this;
    }

    /**
     * Each call makes a new instance from the builder's current state, so the builder can be
     * changed and built again without affecting earlier results.
     */
    @Override
    public LoginResultProto build() {
      return new LoginResultProto(account_info, store_param, validate_payment_url, egift_card_balance, user_currency, merge_alert, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_LoginResult extends ProtoAdapter<LoginResultProto> {
    ProtoAdapter_LoginResult() {
      super(FieldEncoding.LENGTH_DELIMITED, LoginResultProto.class);
    }

    /**
     * Used to write the length prefix when this message is nested, so it must add exactly what
     * encode writes: the same null checks, the same tags and the unknown bytes. For example, only
     * user_currency "USD" gives 1 key byte + 1 length byte + 3 = 5 bytes.
     */
    @Override
    public int encodedSize(LoginResultProto value) {
      return (value.account_info != null ? AccountInfoProto.ADAPTER.encodedSizeWithTag(1, value.account_info) : 0)
          + (value.store_param != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.store_param) : 0)
          + (value.validate_payment_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.validate_payment_url) : 0)
          + (value.egift_card_balance != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.egift_card_balance) : 0)
          + (value.user_currency != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.user_currency) : 0)
          + (value.merge_alert != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.merge_alert) : 0)
          + value.unknownFields().size();
    }

    /**
     * Writes known fields in tag order 1 to 6 and appends the retained unknown bytes, so tags read
     * earlier but not modelled here are written out again.
     */
    @Override
    public void encode(ProtoWriter writer, LoginResultProto value) throws IOException {
      if (value.account_info != null) AccountInfoProto.ADAPTER.encodeWithTag(writer, 1, value.account_info);
      if (value.store_param != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_param);
      if (value.validate_payment_url != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.validate_payment_url);
      if (value.egift_card_balance != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.egift_card_balance);
      if (value.user_currency != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.user_currency);
      if (value.merge_alert != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.merge_alert);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public LoginResultProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop stops when nextTag reports -1, meaning the span opened by beginMessage is
      // exhausted. Tags can arrive in any order, and a repeated tag replaces the earlier value,
      // including the nested account_info.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.account_info(AccountInfoProto.ADAPTER.decode(reader)); break;
          case 2: builder.store_param(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.validate_payment_url(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.egift_card_balance(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.user_currency(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.merge_alert(ProtoAdapter.STRING.decode(reader)); break;
          // Any tag beyond 1 to 6 is decoded as a raw value of its wire type and stored with its
          // tag and encoding so that it survives re-encoding.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the span opened with the token from beginMessage before the collected fields are
      // built into the result.
      reader.endMessage(token);
      return builder.build();
    }

    /**
     * Only account_info is passed through its adapter's redact, and unknown bytes are cleared; all
     * five string fields are copied into the result unchanged.
     */
    @Override
    public LoginResultProto redact(LoginResultProto value) {
      Builder builder = value.newBuilder();
      if (builder.account_info != null) builder.account_info = AccountInfoProto.ADAPTER.redact(builder.account_info);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
