package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class ErrorProto extends Message<ErrorProto, ErrorProto.Builder> {
  public static final ProtoAdapter<ErrorProto> ADAPTER = new ProtoAdapter_Error();

  private static final long serialVersionUID = 0L;

  /**
   * Like DEFAULT_MESSAGE, this is not filled in by decode or build, so a message without tag 1 has
   * a null code rather than UNKNOWN.
   */
  public static final Code DEFAULT_CODE = Code.UNKNOWN;

  public static final String DEFAULT_MESSAGE = "";

  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.ErrorProto$Code#ADAPTER"
  )
  public final Code code;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String message;

  public ErrorProto(Code code, String message) {
    this(code, message, ByteString.EMPTY);
  }

  public ErrorProto(Code code, String message, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.code = code;
    this.message = message;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.code = code;
    builder.message = message;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ErrorProto)) return false;
    ErrorProto o = (ErrorProto) other;
    // Two errors that differ only in unknown fields, such as an unrecognised code number kept from
    // decoding, are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(code, o.code)
        && Internal.equals(message, o.message);
  }

  @Override
  public int hashCode() {
    // Uses the cached hashCode field inherited from Message, where 0 means not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (code != null ? code.hashCode() : 0);
      result = result * 37 + (message != null ? message.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (code != null) builder.append(", code=").append(code);
    if (message != null) builder.append(", message=").append(message);
    // The first ", " becomes the prefix: code BAD_REQUEST with message "x" prints
    // "ErrorProto{code=BAD_REQUEST, message=x}".
    return builder.replace(0, 2, "ErrorProto{").append('}').toString();
  }

  /**
   * Each constant's number, not its ordinal, goes on the wire, even though the two coincide here.
   * fromValue needs a matching case for every constant, because unmatched numbers give null.
   */
  public enum Code implements WireEnum {
    UNKNOWN(0),

    BAD_REQUEST(1),

    AUTHENTICATION_FAILED(2),

    AUTHENTICATION_FAILED_WITH_MESSAGE(3),

    LWA_NO_AUTHENTICATION(4),

    LWA_COMMUNICATION_ERROR(5),

    LWA_AUTH_TOKEN_EXPIRED(6),

    COMIXOLOGY_USER_MERGED(7),

    MARVEL_USER_MERGED(8),

    MARVEL_AUTHENTICATION_FAILED(9),

    ACCOUNT_DISABLED(10),

    NOT_FOUND(11),

    RESOURCE_CONFLICT(12),

    USER_NAME_UNAVAILABLE(13),

    EMAIL_ADDRESS_IN_USE(14),

    EMAIL_ADDRESS_NOT_IN_USE(15),

    INTERNAL_SERVER_ERROR(16),

    INVALID_USERNAME(17),

    INVALID_PASSWORD(18),

    INVALID_EMAIL(19),

    INVALID_REFRESH_TOKEN(20);

    public static final ProtoAdapter<Code> ADAPTER = ProtoAdapter.newEnumAdapter(Code.class);

    private final int value;

    Code(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static Code fromValue(int value) {
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return BAD_REQUEST;
        case 2: return AUTHENTICATION_FAILED;
        case 3: return AUTHENTICATION_FAILED_WITH_MESSAGE;
        case 4: return LWA_NO_AUTHENTICATION;
        case 5: return LWA_COMMUNICATION_ERROR;
        case 6: return LWA_AUTH_TOKEN_EXPIRED;
        case 7: return COMIXOLOGY_USER_MERGED;
        case 8: return MARVEL_USER_MERGED;
        case 9: return MARVEL_AUTHENTICATION_FAILED;
        case 10: return ACCOUNT_DISABLED;
        case 11: return NOT_FOUND;
        case 12: return RESOURCE_CONFLICT;
        case 13: return USER_NAME_UNAVAILABLE;
        case 14: return EMAIL_ADDRESS_IN_USE;
        case 15: return EMAIL_ADDRESS_NOT_IN_USE;
        case 16: return INTERNAL_SERVER_ERROR;
        case 17: return INVALID_USERNAME;
        case 18: return INVALID_PASSWORD;
        case 19: return INVALID_EMAIL;
        case 20: return INVALID_REFRESH_TOKEN;
        // Any number not listed, including a negative one, gives null rather than an exception.
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  public static final class Builder extends Message.Builder<ErrorProto, Builder> {
    public Code code;

    public String message;

    public Builder code(Code code) {
      this.code = code;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    @Override
    public ErrorProto build() {
      return new ErrorProto(code, message, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Error extends ProtoAdapter<ErrorProto> {
    ProtoAdapter_Error() {
      super(FieldEncoding.LENGTH_DELIMITED, ErrorProto.class);
    }

    @Override
    public int encodedSize(ErrorProto value) {
      // code is sized as its number written as a tagged varint, and a null field adds nothing,
      // mirroring encode.
      return (value.code != null ? Code.ADAPTER.encodedSizeWithTag(1, value.code) : 0)
          + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.message) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ErrorProto value) throws IOException {
      if (value.code != null) Code.ADAPTER.encodeWithTag(writer, 1, value.code);
      if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ErrorProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop runs until nextTag reports -1. A repeated tag overwrites the earlier value
      // through the setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // If the number read has no Code constant, the adapter throws. The catch keeps the raw
            // number as an unknown varint on tag 1, so a code of 25 does not set code and is
            // written back unchanged by encode.
            try {
              builder.code(Code.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.message(ProtoAdapter.STRING.decode(reader)); break;
          // Unrecognised tags are read with the raw adapter for their wire type and kept on the
          // builder for re-encoding.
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
    public ErrorProto redact(ErrorProto value) {
      Builder builder = value.newBuilder();
      // No field is altered, and redaction only drops unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
