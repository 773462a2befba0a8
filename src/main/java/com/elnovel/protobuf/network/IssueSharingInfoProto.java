/*
 * Defines an immutable protocol-buffer message for the Wire library, with two required string
 * fields, two optional string fields and an optional nested IssueSummaryProto. Instances come from
 * Builder, whose build() rejects a missing item_id or itunes_id, or from the nested adapter's
 * decode, which fills a Builder tag by tag and keeps unrecognized fields as raw bytes. The
 * adapter's encode and encodedSize handle the same fields in tag order, followed by those kept
 * bytes. newBuilder copies a message back into a Builder, which redact uses to strip unknown
 * fields.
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

public final class IssueSharingInfoProto extends Message<IssueSharingInfoProto, IssueSharingInfoProto.Builder> {
  /**
   * The single adapter that encodes, decodes, sizes and redacts this message; it is handed to the
   * Message superclass in the constructor.
   */
  public static final ProtoAdapter<IssueSharingInfoProto> ADAPTER = new ProtoAdapter_IssueSharingInfo();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_ITEM_ID = "";

  public static final String DEFAULT_ITUNES_ID = "";

  public static final String DEFAULT_CUSTOM_ID = "";

  public static final String DEFAULT_SHARE_URL = "";

  /**
   * Tags 1 and 2 are required: build() refuses nulls for them, and equals, hashCode and encode
   * rely on them being set.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String item_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String itunes_id;

  /**
   * Optional fields stay null when absent, and each null check below skips them.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String custom_id;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String share_url;

  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.network.IssueSummaryProto#ADAPTER"
  )
  public final IssueSummaryProto issue_summary;

  public IssueSharingInfoProto(String item_id, String itunes_id, String custom_id, String share_url,
      IssueSummaryProto issue_summary) {
    // With no unknown fields to keep, an empty byte string stands in for them.
    this(item_id, itunes_id, custom_id, share_url, issue_summary, ByteString.EMPTY);
  }

  public IssueSharingInfoProto(String item_id, String itunes_id, String custom_id, String share_url,
      IssueSummaryProto issue_summary, ByteString extensionData) {
    // extensionData holds the unknown fields read during decode; it takes part in equals, hashCode
    // and re-encoding.
    super(ADAPTER, extensionData);
    this.item_id = item_id;
    this.itunes_id = itunes_id;
    this.custom_id = custom_id;
    this.share_url = share_url;
    this.issue_summary = issue_summary;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.item_id = item_id;
    builder.itunes_id = itunes_id;
    builder.custom_id = custom_id;
    builder.share_url = share_url;
    builder.issue_summary = issue_summary;
    // Carries the unknown fields over so that a message rebuilt from this builder keeps them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof IssueSharingInfoProto)) return false;
    IssueSharingInfoProto other = (IssueSharingInfoProto) o;
    // Calls equals directly on the two required fields, because Builder guarantees they are
    // non-null. The optional ones go through the null-tolerant Internal.equals.
    return unknownFields().equals(other.unknownFields())
        && item_id.equals(other.item_id)
        && itunes_id.equals(other.itunes_id)
        && Internal.equals(custom_id, other.custom_id)
        && Internal.equals(share_url, other.share_url)
        && Internal.equals(issue_summary, other.issue_summary);
  }

  @Override
  public int hashCode() {
    // The hashCode field caches the result, and 0 means "not yet computed". A message whose hash
    // really is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field, with 0 for a null field. For example,
      // hashes 1, 2 and 3 give (1*37+2)*37+3 = 1446.
      result = result * 37 + item_id.hashCode();
      result = result * 37 + itunes_id.hashCode();
      result = result * 37 + (custom_id != null ? custom_id.hashCode() : 0);
      result = result * 37 + (share_url != null ? share_url.hashCode() : 0);
      result = result * 37 + (issue_summary != null ? issue_summary.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every part begins with ", ". Because item_id is always appended, there are at least two
    // characters for the final replace to cut.
    builder.append(", item_id=").append(item_id);
    builder.append(", itunes_id=").append(itunes_id);
    if (custom_id != null) builder.append(", custom_id=").append(custom_id);
    if (share_url != null) builder.append(", share_url=").append(share_url);
    if (issue_summary != null) builder.append(", issue_summary=").append(issue_summary);
    // Replaces the leading ", " with the class name, giving for example
    // IssueSharingInfoProto{item_id=a, itunes_id=b}.
    return builder.replace(0, 2, "IssueSharingInfoProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<IssueSharingInfoProto, Builder> {
    public String item_id;

    public String itunes_id;

    public String custom_id;

    public String share_url;

    public IssueSummaryProto issue_summary;

    public Builder item_id(String item_id) {
      this.item_id = item_id;
      return this;
    }

    public Builder itunes_id(String itunes_id) {
      this.itunes_id = itunes_id;
      return this;
    }

    public Builder custom_id(String custom_id) {
      this.custom_id = custom_id;
      return this;
    }

    public Builder share_url(String share_url) {
      this.share_url = share_url;
      return this;
    }

    public Builder issue_summary(IssueSummaryProto issue_summary) {
      this.issue_summary = issue_summary;
      return this;
    }

    @Override
    public IssueSharingInfoProto build() {
      // Both required fields are checked here, so decoding bytes that lack tag 1 or 2 also throws.
      if (item_id == null
          || itunes_id == null) {
        throw Internal.missingRequiredFields(item_id, "item_id",
            itunes_id, "itunes_id");
      }
      // Any unknown fields gathered by the builder are attached to the new message.
      return new IssueSharingInfoProto(item_id, itunes_id, custom_id, share_url, issue_summary, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_IssueSharingInfo extends ProtoAdapter<IssueSharingInfoProto> {
    ProtoAdapter_IssueSharingInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, IssueSharingInfoProto.class);
    }

    @Override
    public IssueSharingInfoProto decode(ProtoReader reader) throws IOException {
      IssueSharingInfoProto.Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes. If a tag repeats, its setter runs
      // again and the last value wins, including for the nested summary.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.item_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.itunes_id(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.custom_id(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.share_url(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.issue_summary(IssueSummaryProto.ADAPTER.decode(reader)); break;
          // Unrecognized tags are decoded raw by their wire encoding and kept, so re-encoding does
          // not lose them.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the length-delimited region opened by beginMessage and returns the reader to the
      // enclosing message.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public void encode(ProtoWriter writer, IssueSharingInfoProto value) throws IOException {
      // The required fields are written without null checks, since build() guarantees they are
      // present.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.item_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.itunes_id);
      if (value.custom_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.custom_id);
      if (value.share_url != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.share_url);
      if (value.issue_summary != null) IssueSummaryProto.ADAPTER.encodeWithTag(writer, 5, value.issue_summary);
      // Unknown fields are appended after the known ones, in the order decode collected them.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public int encodedSize(IssueSharingInfoProto value) {
      // The byte count has to match what encode writes, so it applies the same null checks and
      // adds the unknown-field bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.item_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.itunes_id)
          + (value.custom_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.custom_id) : 0)
          + (value.share_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.share_url) : 0)
          + (value.issue_summary != null ? IssueSummaryProto.ADAPTER.encodedSizeWithTag(5, value.issue_summary) : 0)
          + value.unknownFields().size();
    }

    @Override
    public IssueSharingInfoProto redact(IssueSharingInfoProto value) {
      // None of this message's own fields are marked redacted, so only the nested summary is
      // redacted, recursively.
      Builder builder = value.newBuilder();
      if (builder.issue_summary != null) builder.issue_summary = IssueSummaryProto.ADAPTER.redact(builder.issue_summary);
      // Unknown fields are dropped, because their contents cannot be inspected for redaction.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
