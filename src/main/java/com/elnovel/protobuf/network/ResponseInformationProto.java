/*
 * Holds a response status with an ordered list of nested ResponseMessageProto entries as an
 * immutable Wire protobuf message. Only the status is required. The list is copied into an
 * immutable form when the message is built and into a mutable form when a builder is made from it.
 * The private adapter decodes each tag-2 entry through ResponseMessageProto's own adapter and
 * appends it, keeps tags it does not recognise as unknown fields, and writes them back after the
 * known fields.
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
import java.util.List;

public final class ResponseInformationProto extends Message<ResponseInformationProto, ResponseInformationProto.Builder> {
  public static final ProtoAdapter<ResponseInformationProto> ADAPTER = new ProtoAdapter_ResponseInformation();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_STATUS = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer status;

  /**
   * A repeated field: each ResponseMessageProto becomes its own tag-2 entry on the wire, and list
   * order is kept.
   */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.ResponseMessageProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ResponseMessageProto> message;

  public ResponseInformationProto(Integer status, List<ResponseMessageProto> message) {
    this(status, message, ByteString.EMPTY);
  }

  public ResponseInformationProto(Integer status, List<ResponseMessageProto> message, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = status;
    // Keeps an immutable copy, so later changes to the caller's list do not reach the message.
    this.message = Internal.immutableCopyOf("message", message);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.status = status;
    // Gives the builder a mutable copy, so adding to it leaves this message's list untouched.
    builder.message = Internal.copyOf("message", message);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseInformationProto)) return false;
    ResponseInformationProto o = (ResponseInformationProto) other;
    // List equality compares elements pairwise in order, so the same messages in a different order
    // are not equal.
    return unknownFields().equals(o.unknownFields())
        && status.equals(o.status)
        && message.equals(o.message);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + status.hashCode();
      result = result * 37 + message.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", status=").append(status);
    // An empty list is left out of the text: status 0 with no messages prints
    // "ResponseInformationProto{status=0}".
    if (!message.isEmpty()) builder.append(", message=").append(message);
    return builder.replace(0, 2, "ResponseInformationProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ResponseInformationProto, Builder> {
    public Integer status;

    public List<ResponseMessageProto> message;

    public Builder() {
      // Starts with an empty mutable list so decode can append to it directly.
      message = Internal.newMutableList();
    }

    public Builder status(Integer status) {
      this.status = status;
      return this;
    }

    public Builder message(List<ResponseMessageProto> message) {
      // Rejects lists that hold null elements; the list is stored by reference and is only copied
      // when build calls the constructor.
      Internal.checkElementsNotNull(message);
      this.message = message;
      return this;
    }

    @Override
    public ResponseInformationProto build() {
      // Only status is checked, so a response with an empty message list builds without error.
      if (status == null) {
        throw Internal.missingRequiredFields(status, "status");
      }
      return new ResponseInformationProto(status, message, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ResponseInformation extends ProtoAdapter<ResponseInformationProto> {
    ProtoAdapter_ResponseInformation() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseInformationProto.class);
    }

    @Override
    public ResponseInformationProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.status(ProtoAdapter.UINT32.decode(reader)); break;
          // Each tag-2 occurrence decodes one nested message and appends it, keeping the order in
          // which they arrive.
          case 2: builder.message.add(ResponseMessageProto.ADAPTER.decode(reader)); break;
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
    public void encode(ProtoWriter writer, ResponseInformationProto value) throws IOException {
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.status);
      // Writes one tagged, length-prefixed entry per element; an empty list writes nothing.
      ResponseMessageProto.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.message);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public int encodedSize(ResponseInformationProto value) {
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.status)
          + ResponseMessageProto.ADAPTER.asRepeated().encodedSizeWithTag(2, value.message)
          + value.unknownFields().size();
    }

    @Override
    public ResponseInformationProto redact(ResponseInformationProto value) {
      Builder builder = value.newBuilder();
      // Redacts each nested message with its own adapter, which strips their unknown fields, then
      // drops this message's unknown fields.
      Internal.redactElements(builder.message, ResponseMessageProto.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
