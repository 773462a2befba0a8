/*
 * Holds one response entry, a text message and a numeric code, as an immutable Wire protobuf
 * message in which both fields are required. Callers and the decoder fill the nested Builder, and
 * its build throws if either field is null. The private adapter writes the message as tags 2 and
 * 3, followed by any unknown fields kept from decoding. ResponseInformationProto uses this type's
 * ADAPTER to read and write its repeated list of these entries.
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

public final class ResponseMessageProto extends Message<ResponseMessageProto, ResponseMessageProto.Builder> {
  /**
   * The shared codec, also used by ResponseInformationProto to encode, decode and redact its
   * nested list of entries.
   */
  public static final ProtoAdapter<ResponseMessageProto> ADAPTER = new ProtoAdapter_ResponseMessage();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_MESSAGE = "";

  public static final Integer DEFAULT_CODE = 0;

  /**
   * Tags start at 2, and no case handles tag 1, so a tag-1 field reaching decode goes to the
   * default branch and is kept as unknown.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String message;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer code;

  public ResponseMessageProto(String message, Integer code) {
    this(message, code, ByteString.EMPTY);
  }

  /**
   * Stores the values as given; the null check for the two required fields happens in
   * Builder.build.
   */
  public ResponseMessageProto(String message, Integer code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.message = message;
    this.code = code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.message = message;
    builder.code = code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseMessageProto)) return false;
    ResponseMessageProto o = (ResponseMessageProto) other;
    // Unknown bytes count toward equality, so entries with the same message and code but different
    // unknown fields are not equal.
    return unknownFields().equals(o.unknownFields())
        && message.equals(o.message)
        && code.equals(o.code);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + message.hashCode();
      result = result * 37 + code.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", message=").append(message);
    builder.append(", code=").append(code);
    // The leading ", " is replaced by the class name and a brace, so message "ok" with code 0
    // prints "ResponseMessageProto{message=ok, code=0}".
    return builder.replace(0, 2, "ResponseMessageProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ResponseMessageProto, Builder> {
    public String message;

    public Integer code;

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public Builder code(Integer code) {
      this.code = code;
      return this;
    }

    @Override
    public ResponseMessageProto build() {
      // Either field left null fails, and the exception names whichever of "message" and "code" is
      // missing.
      if (message == null
          || code == null) {
        throw Internal.missingRequiredFields(message, "message",
            code, "code");
      }
      return new ResponseMessageProto(message, code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ResponseMessage extends ProtoAdapter<ResponseMessageProto> {
    ProtoAdapter_ResponseMessage() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseMessageProto.class);
    }

    @Override
    public ResponseMessageProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 2: builder.message(ProtoAdapter.STRING.decode(reader)); break;
          // If a tag appears more than once, the later value overwrites the earlier one in the
          // builder.
          case 3: builder.code(ProtoAdapter.UINT32.decode(reader)); break;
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
    public void encode(ProtoWriter writer, ResponseMessageProto value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message);
      // Fields go out in tag order, then the stored unknown bytes exactly as they were kept.
      ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.code);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public int encodedSize(ResponseMessageProto value) {
      // Must match encode byte for byte; for example, code 300 costs a one-byte key ((3 << 3) | 0
      // = 24) plus two varint bytes, because 300 is at least 128, for 3 bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(2, value.message)
          + ProtoAdapter.UINT32.encodedSizeWithTag(3, value.code)
          + value.unknownFields().size();
    }

    @Override
    public ResponseMessageProto redact(ResponseMessageProto value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are dropped; message and code are copied unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
