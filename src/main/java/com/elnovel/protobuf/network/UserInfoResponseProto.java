/*
 * Defines an immutable protobuf message with thirteen optional fields, twelve strings and one
 * nested UserSubscriptionInfoProto at tag 5, plus its builder and the Wire ProtoAdapter that reads
 * and writes it. Decoding runs through ProtoAdapter_UserInfoResponse.decode. It fills a Builder
 * tag by tag and then calls build, which calls the full constructor. Encoding goes the other way:
 * encodedSize and encode each skip null fields. Bytes for tags the adapter does not declare are
 * kept as unknownFields, so they count in equals and hashCode and are written again on encode.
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

/**
 * Instances cannot change after construction; to alter a field, call newBuilder, set the field and
 * build a new message.
 */
public final class UserInfoResponseProto extends Message<UserInfoResponseProto, UserInfoResponseProto.Builder> {
  public static final ProtoAdapter<UserInfoResponseProto> ADAPTER = new ProtoAdapter_UserInfoResponse();

  private static final long serialVersionUID = 0L;

  /**
   * No code in this class reads any DEFAULT_ constant, so a field missing from the wire stays null
   * rather than becoming this value; callers that want the default must apply it themselves.
   */
  public static final String DEFAULT_STORE_PARAM = "";

  public static final String DEFAULT_USER_CURRENCY = "";

  public static final String DEFAULT_VALIDATE_PAYMENT_URL = "";

  public static final String DEFAULT_EGIFT_CARD_BALANCE = "";

  public static final String DEFAULT_EMAIL = "";

  public static final String DEFAULT_FULLNAME = "";

  public static final String DEFAULT_CMXUSERNAME = "";

  public static final String DEFAULT_AMAZONID = "";

  public static final String DEFAULT_USERMESSAGE = "";

  public static final String DEFAULT_MESSAGEACTION = "";

  public static final String DEFAULT_MESSAGETEXT = "";

  public static final String DEFAULT_COMIXOLOGYID = "";

  /**
   * The tag in each annotation must match the case label in decode and the tag passed in
   * encodedSize and encode; changing one without the others sends the bytes to the wrong field or
   * into unknownFields.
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

  /**
   * The only nested message field, encoded as a length-delimited submessage through
   * UserSubscriptionInfoProto.ADAPTER; it is also the only field that redact descends into.
   */
  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.network.UserSubscriptionInfoProto#ADAPTER"
  )
  public final UserSubscriptionInfoProto subscription_info;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String email;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String fullName;

  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String cmxUsername;

  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String amazonId;

  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String userMessage;

  @WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String messageAction;

  @WireField(
      tag = 12,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String messageText;

  @WireField(
      tag = 13,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String comixologyId;

  /**
   * Convenience constructor for a message with no unknown fields; passing ByteString.EMPTY makes
   * it compare and hash like a built message with nothing extra.
   */
  public UserInfoResponseProto(String store_param, String user_currency, String validate_payment_url, String egift_card_balance, UserSubscriptionInfoProto subscription_info, String email, String fullName, String cmxUsername, String amazonId, String userMessage, String messageAction, String messageText, String comixologyId) {
    this(store_param, user_currency, validate_payment_url, egift_card_balance, subscription_info, email, fullName, cmxUsername, amazonId, userMessage, messageAction, messageText, comixologyId, ByteString.EMPTY);
  }

  /**
   * Full constructor, reached through Builder.build and hence from decode; any argument may be
   * null, which means the field is absent and is neither encoded nor printed.
   */
  public UserInfoResponseProto(String store_param, String user_currency, String validate_payment_url, String egift_card_balance, UserSubscriptionInfoProto subscription_info, String email, String fullName, String cmxUsername, String amazonId, String userMessage, String messageAction, String messageText, String comixologyId, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.store_param = store_param;
    this.user_currency = user_currency;
    this.validate_payment_url = validate_payment_url;
    this.egift_card_balance = egift_card_balance;
    this.subscription_info = subscription_info;
    this.email = email;
    this.fullName = fullName;
    this.cmxUsername = cmxUsername;
    this.amazonId = amazonId;
    this.userMessage = userMessage;
    this.messageAction = messageAction;
    this.messageText = messageText;
    this.comixologyId = comixologyId;
  }

  @Override
  public Builder newBuilder() {
    // Copies every field and the unknown bytes, so building the returned builder unchanged yields
    // a message equal to this one.
    Builder builder = new Builder();
    builder.store_param = store_param;
    builder.user_currency = user_currency;
    builder.validate_payment_url = validate_payment_url;
    builder.egift_card_balance = egift_card_balance;
    builder.subscription_info = subscription_info;
    builder.email = email;
    builder.fullName = fullName;
    builder.cmxUsername = cmxUsername;
    builder.amazonId = amazonId;
    builder.userMessage = userMessage;
    builder.messageAction = messageAction;
    builder.messageText = messageText;
    builder.comixologyId = comixologyId;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserInfoResponseProto)) return false;
    UserInfoResponseProto o = (UserInfoResponseProto) other;
    // Unknown fields are compared first, so two messages with the same known fields but different
    // unrecognised bytes are not equal; Internal.equals treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(store_param, o.store_param)
        && Internal.equals(user_currency, o.user_currency)
        && Internal.equals(validate_payment_url, o.validate_payment_url)
        && Internal.equals(egift_card_balance, o.egift_card_balance)
        && Internal.equals(subscription_info, o.subscription_info)
        && Internal.equals(email, o.email)
        && Internal.equals(fullName, o.fullName)
        && Internal.equals(cmxUsername, o.cmxUsername)
        && Internal.equals(amazonId, o.amazonId)
        && Internal.equals(userMessage, o.userMessage)
        && Internal.equals(messageAction, o.messageAction)
        && Internal.equals(messageText, o.messageText)
        && Internal.equals(comixologyId, o.comixologyId);
  }

  @Override
  public int hashCode() {
    // hashCode is the cache field inherited from Message, and 0 means the hash has not been
    // computed yet.
    int result = hashCode;
    // A message whose real hash works out to 0 is recomputed on every call; the value is the same,
    // only the caching is lost.
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds one field's hash, with null counting as 0, so field
      // order matters; starting from h, a store_param with hash 5 and every other field null ends
      // as h·37¹³ + 5·37¹², wrapping silently on int overflow.
      result = result * 37 + (store_param != null ? store_param.hashCode() : 0);
      result = result * 37 + (user_currency != null ? user_currency.hashCode() : 0);
      result = result * 37 + (validate_payment_url != null ? validate_payment_url.hashCode() : 0);
      result = result * 37 + (egift_card_balance != null ? egift_card_balance.hashCode() : 0);
      result = result * 37 + (subscription_info != null ? subscription_info.hashCode() : 0);
      result = result * 37 + (email != null ? email.hashCode() : 0);
      result = result * 37 + (fullName != null ? fullName.hashCode() : 0);
      result = result * 37 + (cmxUsername != null ? cmxUsername.hashCode() : 0);
      result = result * 37 + (amazonId != null ? amazonId.hashCode() : 0);
      result = result * 37 + (userMessage != null ? userMessage.hashCode() : 0);
      result = result * 37 + (messageAction != null ? messageAction.hashCode() : 0);
      result = result * 37 + (messageText != null ? messageText.hashCode() : 0);
      result = result * 37 + (comixologyId != null ? comixologyId.hashCode() : 0);
      // The cached value stays valid for the life of the message because every field is final.
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field appends a ", name=value" piece, so the text starts with a comma and a
    // space whenever any field is set; values are printed as they are, email included.
    if (store_param != null) builder.append(", store_param=").append(store_param);
    if (user_currency != null) builder.append(", user_currency=").append(user_currency);
    if (validate_payment_url != null) builder.append(", validate_payment_url=").append(validate_payment_url);
    if (egift_card_balance != null) builder.append(", egift_card_balance=").append(egift_card_balance);
    if (subscription_info != null) builder.append(", subscription_info=").append(subscription_info);
    if (email != null) builder.append(", email=").append(email);
    if (fullName != null) builder.append(", fullName=").append(fullName);
    if (cmxUsername != null) builder.append(", cmxUsername=").append(cmxUsername);
    if (amazonId != null) builder.append(", amazonId=").append(amazonId);
    if (userMessage != null) builder.append(", userMessage=").append(userMessage);
    if (messageAction != null) builder.append(", messageAction=").append(messageAction);
    if (messageText != null) builder.append(", messageText=").append(messageText);
    if (comixologyId != null) builder.append(", comixologyId=").append(comixologyId);
    // replace(0, 2, ...) swaps the leading ", " for the class name and brace; with no field set
    // the StringBuilder is empty, the end index is clamped to 0, and the result is
    // "UserInfoResponseProto{}".
    return builder.replace(0, 2, "UserInfoResponseProto{").append('}').toString();
  }

  /**
   * Setters only assign and return this for chaining; the fields are public, and redact writes
   * subscription_info directly instead of using its setter.
   */
  public static final class Builder extends Message.Builder<UserInfoResponseProto, Builder> {
    public String store_param;

    public String user_currency;

    public String validate_payment_url;

    public String egift_card_balance;

    public UserSubscriptionInfoProto subscription_info;

    public String email;

    public String fullName;

    public String cmxUsername;

    public String amazonId;

    public String userMessage;

    public String messageAction;

    public String messageText;

    public String comixologyId;

    public Builder store_param(String store_param) {
      this.store_param = store_param;
      return this;
    }

    public Builder user_currency(String user_currency) {
      this.user_currency = user_currency;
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

    public Builder subscription_info(UserSubscriptionInfoProto subscription_info) {
      this.subscription_info = subscription_info;
      return this;
    }

    public Builder email(String email) {
      this.email = email;
      return this;
    }

    public Builder fullName(String fullName) {
      this.fullName = fullName;
      return this;
    }

    public Builder cmxUsername(String cmxUsername) {
      this.cmxUsername = cmxUsername;
      return this;
    }

    public Builder amazonId(String amazonId) {
      this.amazonId = amazonId;
      return this;
    }

    public Builder userMessage(String userMessage) {
      this.userMessage = userMessage;
      return this;
    }

    public Builder messageAction(String messageAction) {
      this.messageAction = messageAction;
      return this;
    }

    public Builder messageText(String messageText) {
      this.messageText = messageText;
      return this;
    }

    public Builder comixologyId(String comixologyId) {
      this.comixologyId = comixologyId;
      return this;
    }

    @Override
    public UserInfoResponseProto build() {
      // Passes along the unknown fields the builder has gathered; nothing is validated, so a
      // builder whose setters were never called yields a message with every field null.
      return new UserInfoResponseProto(store_param, user_currency, validate_payment_url, egift_card_balance, subscription_info, email, fullName, cmxUsername, amazonId, userMessage, messageAction, messageText, comixologyId, super.buildUnknownFields());
    }
  }

  /**
   * Maps this message to and from the protobuf wire format; LENGTH_DELIMITED tells Wire that, when
   * nested inside another message, it is written as a length prefix followed by its bytes.
   */
  private static final class ProtoAdapter_UserInfoResponse extends ProtoAdapter<UserInfoResponseProto> {
    ProtoAdapter_UserInfoResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, UserInfoResponseProto.class);
    }

    @Override
    public int encodedSize(UserInfoResponseProto value) {
      // Must equal exactly the byte count that encode writes, because a parent uses it as the
      // length prefix; store_param "abc" alone costs 1 byte of tag key, 1 byte of length and 3
      // bytes of UTF-8, 5 in all, plus the raw size of unknownFields.
      return (value.store_param != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.store_param) : 0)
          + (value.user_currency != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.user_currency) : 0)
          + (value.validate_payment_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.validate_payment_url) : 0)
          + (value.egift_card_balance != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.egift_card_balance) : 0)
          + (value.subscription_info != null ? UserSubscriptionInfoProto.ADAPTER.encodedSizeWithTag(5, value.subscription_info) : 0)
          + (value.email != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.email) : 0)
          + (value.fullName != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.fullName) : 0)
          + (value.cmxUsername != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.cmxUsername) : 0)
          + (value.amazonId != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.amazonId) : 0)
          + (value.userMessage != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.userMessage) : 0)
          + (value.messageAction != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.messageAction) : 0)
          + (value.messageText != null ? ProtoAdapter.STRING.encodedSizeWithTag(12, value.messageText) : 0)
          + (value.comixologyId != null ? ProtoAdapter.STRING.encodedSizeWithTag(13, value.comixologyId) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserInfoResponseProto value) throws IOException {
      // Known fields are written in tag order with nulls skipped, and unknown bytes come last, so
      // a decode-then-encode round trip can move unknown fields after the known ones.
      if (value.store_param != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.store_param);
      if (value.user_currency != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.user_currency);
      if (value.validate_payment_url != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.validate_payment_url);
      if (value.egift_card_balance != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.egift_card_balance);
      if (value.subscription_info != null) UserSubscriptionInfoProto.ADAPTER.encodeWithTag(writer, 5, value.subscription_info);
      if (value.email != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.email);
      if (value.fullName != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.fullName);
      if (value.cmxUsername != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.cmxUsername);
      if (value.amazonId != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.amazonId);
      if (value.userMessage != null) ProtoAdapter.STRING.encodeWithTag(writer, 10, value.userMessage);
      if (value.messageAction != null) ProtoAdapter.STRING.encodeWithTag(writer, 11, value.messageAction);
      if (value.messageText != null) ProtoAdapter.STRING.encodeWithTag(writer, 12, value.messageText);
      if (value.comixologyId != null) ProtoAdapter.STRING.encodeWithTag(writer, 13, value.comixologyId);
      // Writes the preserved unknown bytes exactly as stored, without parsing them again.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserInfoResponseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage must be paired with the same token; for a nested message they
      // limit reading to that message's length.
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes are used up, which ends the loop.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag that appears more than once calls its setter again and overwrites the earlier
          // value, so the last occurrence wins, for the nested message at tag 5 as well.
          case 1: builder.store_param(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.user_currency(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.validate_payment_url(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.egift_card_balance(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.subscription_info(UserSubscriptionInfoProto.ADAPTER.decode(reader)); break;
          case 6: builder.email(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.fullName(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.cmxUsername(ProtoAdapter.STRING.decode(reader)); break;
          case 9: builder.amazonId(ProtoAdapter.STRING.decode(reader)); break;
          case 10: builder.userMessage(ProtoAdapter.STRING.decode(reader)); break;
          case 11: builder.messageAction(ProtoAdapter.STRING.decode(reader)); break;
          case 12: builder.messageText(ProtoAdapter.STRING.decode(reader)); break;
          case 13: builder.comixologyId(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Any undeclared tag is read raw according to its wire encoding and stored on the
            // builder, so it survives a decode and re-encode.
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
    public UserInfoResponseProto redact(UserInfoResponseProto value) {
      Builder builder = value.newBuilder();
      // Only the nested subscription message goes through its own redact; no string field is
      // marked for redaction in its annotation, so all strings are kept as they are.
      if (builder.subscription_info != null) builder.subscription_info = UserSubscriptionInfoProto.ADAPTER.redact(builder.subscription_info);
      // Unknown fields are dropped entirely, so the redacted message re-encodes to its known
      // fields only.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
