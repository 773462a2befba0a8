/*
 * Wraps a reply as an optional nested ErrorProto on tag 1, an opaque byte payload on tag 2 and an
 * int32 status on tag 3. Decoding fills a Builder field by field and then builds it. Encoding
 * writes the non-null fields in tag order and then the preserved unknown bytes, and redaction
 * passes the nested error through its own adapter. The payload stays as raw bytes, so any further
 * parsing of message is up to the caller.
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

public final class ResponseProto extends Message<ResponseProto, ResponseProto.Builder> {
  public static final ProtoAdapter<ResponseProto> ADAPTER = new ProtoAdapter_Response();

  private static final long serialVersionUID = 0L;

  public static final ByteString DEFAULT_MESSAGE = ByteString.EMPTY;

  public static final Integer DEFAULT_STATUS = 0;

  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.ErrorProto#ADAPTER"
  )
  public final ErrorProto error;

  /**
   * These are raw bytes with no schema here, and equality compares their contents.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString message;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer status;

  public ResponseProto(ErrorProto error, ByteString message, Integer status) {
    this(error, message, status, ByteString.EMPTY);
  }

  /**
   * Every argument may be null, and a null field is simply left out when encoding.
   */
  public ResponseProto(ErrorProto error, ByteString message, Integer status, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.error = error;
    this.message = message;
    this.status = status;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.error = error;
    builder.message = message;
    builder.status = status;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseProto)) return false;
    ResponseProto o = (ResponseProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(error, o.error)
        && Internal.equals(message, o.message)
        && Internal.equals(status, o.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each field folds in as result * 37 plus its hash, or 0 when null. So a null error and one
      // whose hash is 0 hash alike, but equals still tells them apart.
      result = result * 37 + (error != null ? error.hashCode() : 0);
      result = result * 37 + (message != null ? message.hashCode() : 0);
      result = result * 37 + (status != null ? status.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (error != null) builder.append(", error=").append(error);
    if (message != null) builder.append(", message=").append(message);
    if (status != null) builder.append(", status=").append(status);
    return builder.replace(0, 2, "ResponseProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ResponseProto, Builder> {
    public ErrorProto error;

    public ByteString message;

    public Integer status;

    public Builder error(ErrorProto error) {
      this.error = error;
      return this;
    }

    public Builder message(ByteString message) {
      this.message = message;
      return this;
    }

    public Builder status(Integer status) {
      this.status = status;
      return this;
    }

    @Override
    public ResponseProto build() {
      return new ResponseProto(error, message, status, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Response extends ProtoAdapter<ResponseProto> {
    ProtoAdapter_Response() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseProto.class);
    }

    @Override
    public int encodedSize(ResponseProto value) {
      // An INT32 status costs its tag byte plus a varint. A status of 200 needs 2 varint bytes, 3
      // in all, while any negative status is sign-extended to 10 varint bytes, 11 with the tag.
      return (value.error != null ? ErrorProto.ADAPTER.encodedSizeWithTag(1, value.error) : 0)
          + (value.message != null ? ProtoAdapter.BYTES.encodedSizeWithTag(2, value.message) : 0)
          + (value.status != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.status) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ResponseProto value) throws IOException {
      if (value.error != null) ErrorProto.ADAPTER.encodeWithTag(writer, 1, value.error);
      if (value.message != null) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.message);
      if (value.status != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.status);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ResponseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A second tag-1 field replaces the first error rather than merging into it, because the
          // builder setter just overwrites.
          case 1: builder.error(ErrorProto.ADAPTER.decode(reader)); break;
          case 2: builder.message(ProtoAdapter.BYTES.decode(reader)); break;
          // Status is also last-wins, and an absent status stays null instead of taking
          // DEFAULT_STATUS.
          case 3: builder.status(ProtoAdapter.INT32.decode(reader)); break;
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
    public ResponseProto redact(ResponseProto value) {
      Builder builder = value.newBuilder();
      // Only the nested error is redacted through its adapter, and message and status pass through
      // unchanged. The null check keeps an absent error absent.
      if (builder.error != null) builder.error = ErrorProto.ADAPTER.redact(builder.error);
      // Because unknown fields are dropped, the redacted copy encodes only tags 1 to 3.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
