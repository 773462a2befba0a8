/*
 * Immutable protobuf message built around three optional IssueSummaryProto entries (tags 1, 2 and
 * 4), an optional storyline title string (tag 3) and a repeated list of SeriesSummaryProto (tag
 * 5). The message holds an unmodifiable copy of the list, while Builder holds a mutable list that
 * decode appends to once per occurrence of tag 5. Encoding writes the present fields in tag order,
 * then every list element, then the retained unknown bytes. redact recursively redacts each nested
 * summary and drops unknown fields. Nested messages are encoded and decoded through their own
 * ADAPTER fields.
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
import java.util.List;

import okio.ByteString;

public final class PostComicSummaryProto extends Message<PostComicSummaryProto, PostComicSummaryProto.Builder> {
  public static final ProtoAdapter<PostComicSummaryProto> ADAPTER = new ProtoAdapter_PostComicSummary();

  private static final long serialVersionUID = 0L;

  /**
   * Not applied by the code here; a missing title decodes to null.
   */
  public static final String DEFAULT_STORYLINE_TITLE = "";

  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.IssueSummaryProto#ADAPTER"
  )
  public final IssueSummaryProto current_issue;

  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.IssueSummaryProto#ADAPTER"
  )
  public final IssueSummaryProto next_in_series;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String storyline_title;

  @WireField(
      tag = 4,
      adapter = "com.elnovel.protobuf.network.IssueSummaryProto#ADAPTER"
  )
  public final IssueSummaryProto next_in_storyline;

  /**
   * On a built message this list is set by the constructor as an immutable copy. An empty list
   * means no tag-5 entries.
   */
  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.network.SeriesSummaryProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<SeriesSummaryProto> related_series;

  public PostComicSummaryProto(IssueSummaryProto current_issue, IssueSummaryProto next_in_series, String storyline_title, IssueSummaryProto next_in_storyline, List<SeriesSummaryProto> related_series) {
    this(current_issue, next_in_series, storyline_title, next_in_storyline, related_series, ByteString.EMPTY);
  }

  public PostComicSummaryProto(IssueSummaryProto current_issue, IssueSummaryProto next_in_series, String storyline_title, IssueSummaryProto next_in_storyline, List<SeriesSummaryProto> related_series, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.current_issue = current_issue;
    this.next_in_series = next_in_series;
    this.storyline_title = storyline_title;
    this.next_in_storyline = next_in_storyline;
    // Copying detaches the message from the caller's list, so later changes to a Builder's list do
    // not alter messages already built.
    this.related_series = Internal.immutableCopyOf("related_series", related_series);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.current_issue = current_issue;
    builder.next_in_series = next_in_series;
    builder.storyline_title = storyline_title;
    builder.next_in_storyline = next_in_storyline;
    // A fresh mutable copy, so edits through the builder leave this message's immutable list as it
    // is.
    builder.related_series = Internal.copyOf("related_series", related_series);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostComicSummaryProto)) return false;
    PostComicSummaryProto o = (PostComicSummaryProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(current_issue, o.current_issue)
        && Internal.equals(next_in_series, o.next_in_series)
        && Internal.equals(storyline_title, o.storyline_title)
        && Internal.equals(next_in_storyline, o.next_in_storyline)
        && related_series.equals(o.related_series);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (current_issue != null ? current_issue.hashCode() : 0);
      result = result * 37 + (next_in_series != null ? next_in_series.hashCode() : 0);
      result = result * 37 + (storyline_title != null ? storyline_title.hashCode() : 0);
      result = result * 37 + (next_in_storyline != null ? next_in_storyline.hashCode() : 0);
      // Each step multiplies by 37 before adding the next field's hash, so field order matters.
      // Null fields add 0, and the list always contributes its hash, even when empty.
      result = result * 37 + related_series.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (current_issue != null) builder.append(", current_issue=").append(current_issue);
    if (next_in_series != null) builder.append(", next_in_series=").append(next_in_series);
    if (storyline_title != null) builder.append(", storyline_title=").append(storyline_title);
    if (next_in_storyline != null) builder.append(", next_in_storyline=").append(next_in_storyline);
    // The optional fields are shown whenever they are non-null, but the list is shown only when it
    // has elements.
    if (!related_series.isEmpty()) builder.append(", related_series=").append(related_series);
    return builder.replace(0, 2, "PostComicSummaryProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<PostComicSummaryProto, Builder> {
    public IssueSummaryProto current_issue;

    public IssueSummaryProto next_in_series;

    public String storyline_title;

    public IssueSummaryProto next_in_storyline;

    public List<SeriesSummaryProto> related_series;

    /**
     * Starts with an empty mutable list so decode can add to it without a setter call.
     */
    public Builder() {
      related_series = Internal.newMutableList();
    }

    public Builder current_issue(IssueSummaryProto current_issue) {
      this.current_issue = current_issue;
      return this;
    }

    public Builder next_in_series(IssueSummaryProto next_in_series) {
      this.next_in_series = next_in_series;
      return this;
    }

    public Builder storyline_title(String storyline_title) {
      this.storyline_title = storyline_title;
      return this;
    }

    public Builder next_in_storyline(IssueSummaryProto next_in_storyline) {
      this.next_in_storyline = next_in_storyline;
      return this;
    }

    /**
     * The given list is checked for null elements and then held by reference, not copied, until
     * build makes the immutable copy. Adding to builder.related_series afterwards therefore adds
     * to the caller's list.
     */
    public Builder related_series(List<SeriesSummaryProto> related_series) {
      Internal.checkElementsNotNull(related_series);
      this.related_series = related_series;
      return this;
    }

    @Override
    public PostComicSummaryProto build() {
      return new PostComicSummaryProto(current_issue, next_in_series, storyline_title, next_in_storyline, related_series, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PostComicSummary extends ProtoAdapter<PostComicSummaryProto> {
    ProtoAdapter_PostComicSummary() {
      super(FieldEncoding.LENGTH_DELIMITED, PostComicSummaryProto.class);
    }

    @Override
    public int encodedSize(PostComicSummaryProto value) {
      return (value.current_issue != null ? IssueSummaryProto.ADAPTER.encodedSizeWithTag(1, value.current_issue) : 0)
          + (value.next_in_series != null ? IssueSummaryProto.ADAPTER.encodedSizeWithTag(2, value.next_in_series) : 0)
          + (value.storyline_title != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.storyline_title) : 0)
          + (value.next_in_storyline != null ? IssueSummaryProto.ADAPTER.encodedSizeWithTag(4, value.next_in_storyline) : 0)
          + SeriesSummaryProto.ADAPTER.asRepeated().encodedSizeWithTag(5, value.related_series)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PostComicSummaryProto value) throws IOException {
      if (value.current_issue != null) IssueSummaryProto.ADAPTER.encodeWithTag(writer, 1, value.current_issue);
      if (value.next_in_series != null) IssueSummaryProto.ADAPTER.encodeWithTag(writer, 2, value.next_in_series);
      if (value.storyline_title != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.storyline_title);
      if (value.next_in_storyline != null) IssueSummaryProto.ADAPTER.encodeWithTag(writer, 4, value.next_in_storyline);
      // Writes one tag-5 field per element in list order; nothing is written for an empty list.
      SeriesSummaryProto.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.related_series);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PostComicSummaryProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1, 2, 3 or 4 keeps only the last value read, whereas each tag 5 adds an
          // element.
          case 1: builder.current_issue(IssueSummaryProto.ADAPTER.decode(reader)); break;
          case 2: builder.next_in_series(IssueSummaryProto.ADAPTER.decode(reader)); break;
          case 3: builder.storyline_title(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.next_in_storyline(IssueSummaryProto.ADAPTER.decode(reader)); break;
          // Appends in wire order, so decoding preserves the order in which encode wrote the list.
          case 5: builder.related_series.add(SeriesSummaryProto.ADAPTER.decode(reader)); break;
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
    public PostComicSummaryProto redact(PostComicSummaryProto value) {
      Builder builder = value.newBuilder();
      // Nested summaries are replaced by their own adapter's redacted form; storyline_title is
      // left as it is.
      if (builder.current_issue != null) builder.current_issue = IssueSummaryProto.ADAPTER.redact(builder.current_issue);
      if (builder.next_in_series != null) builder.next_in_series = IssueSummaryProto.ADAPTER.redact(builder.next_in_series);
      if (builder.next_in_storyline != null) builder.next_in_storyline = IssueSummaryProto.ADAPTER.redact(builder.next_in_storyline);
      // Replaces each element in place within the builder's copied list, so the original message's
      // list is untouched.
      Internal.redactElements(builder.related_series, SeriesSummaryProto.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
