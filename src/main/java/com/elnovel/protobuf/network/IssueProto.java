/*
 * Wraps a single IssueSummaryProto under tag 1 as an immutable Wire message, with its own Builder
 * and ADAPTER. Decoding hands the nested bytes to IssueSummaryProto.ADAPTER and keeps every other
 * tag as unknown bytes, which encode appends after the summary. Equality, hashing, printing and
 * redaction each combine the summary with this level's unknown fields.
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

public final class IssueProto extends Message<IssueProto, IssueProto.Builder> {
  public static final ProtoAdapter<IssueProto> ADAPTER = new ProtoAdapter_Issue();

  private static final long serialVersionUID = 0L;

  /**
   * Tag 1. A null summary means encoding writes only the unknown bytes, which may be nothing at
   * all.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.IssueSummaryProto#ADAPTER"
  )
  public final IssueSummaryProto summary;

  public IssueProto(IssueSummaryProto summary) {
    this(summary, ByteString.EMPTY);
  }

  public IssueProto(IssueSummaryProto summary, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.summary = summary;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.summary = summary;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IssueProto)) return false;
    IssueProto o = (IssueProto) other;
    // Unknown fields are compared as well as the summary, so two wrappers around equal summaries
    // can still differ.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(summary, o.summary);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed; only the unknown
    // bytes and the summary feed it.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (summary != null ? summary.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (summary != null) builder.append(", summary=").append(summary);
    // A wrapper with no summary prints as IssueProto{}, because replace puts the name into the
    // empty buffer.
    return builder.replace(0, 2, "IssueProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<IssueProto, Builder> {
    public IssueSummaryProto summary;

    public Builder summary(IssueSummaryProto summary) {
      this.summary = summary;
      return this;
    }

    @Override
    public IssueProto build() {
      return new IssueProto(summary, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Issue extends ProtoAdapter<IssueProto> {
    ProtoAdapter_Issue() {
      super(FieldEncoding.LENGTH_DELIMITED, IssueProto.class);
    }

    @Override
    public int encodedSize(IssueProto value) {
      // The summary's tagged size already includes its key and length prefix. This total must
      // match what encode writes, because an enclosing message uses it as a length.
      return (value.summary != null ? IssueSummaryProto.ADAPTER.encodedSizeWithTag(1, value.summary) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, IssueProto value) throws IOException {
      if (value.summary != null) IssueSummaryProto.ADAPTER.encodeWithTag(writer, 1, value.summary);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public IssueProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads until nextTag reports -1. A repeated tag 1 replaces the earlier summary instead of
      // merging the two.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.summary(IssueSummaryProto.ADAPTER.decode(reader)); break;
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
    public IssueProto redact(IssueProto value) {
      Builder builder = value.newBuilder();
      // Redaction of the summary is delegated to IssueSummaryProto's adapter; this method drops
      // only the wrapper's own unknown fields.
      if (builder.summary != null) builder.summary = IssueSummaryProto.ADAPTER.redact(builder.summary);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
