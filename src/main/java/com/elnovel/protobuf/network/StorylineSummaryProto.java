/*
 * Defines a Wire protobuf message that summarises a storyline, with its adapter and builder. It
 * has a required id, title and unsigned comic count, plus an optional collation letter, a nested
 * ImageSetProto image and an optional borrowable count. Decoding fills a fresh Builder tag by tag,
 * keeps unrecognised tags as unknown fields, and calls build(), which throws unless all three
 * required fields were seen. Absent optional fields stay null rather than taking their DEFAULT_
 * values, and encode, encodedSize, equals, hashCode and toString each skip or null-guard them
 * while using the required fields directly.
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

public final class StorylineSummaryProto extends Message<StorylineSummaryProto, StorylineSummaryProto.Builder> {
  public static final ProtoAdapter<StorylineSummaryProto> ADAPTER = new ProtoAdapter_StorylineSummary();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are only declared; neither the builder nor decode substitutes them for missing
   * fields.
   */
  public static final String DEFAULT_STORYLINE_ID = "";

  public static final String DEFAULT_TITLE = "";

  public static final String DEFAULT_COLLATION_LETTER = "";

  public static final Integer DEFAULT_TOTAL_COMICS = 0;

  /**
   * Points at the total_comics default, so it is 0 as well.
   */
  public static final Integer DEFAULT_TOTAL_BORROWABLE_COMICS = StorylineSummaryProto.DEFAULT_TOTAL_COMICS;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String storyline_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String title;

  /**
   * Optional: it is null when the tag was absent, and then it is not written at all.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String collation_letter;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer total_comics;

  /**
   * Nested message. If tag 5 appears twice, decode replaces the first value with the second
   * instead of merging them.
   */
  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER"
  )
  public final ImageSetProto square_image;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer total_borrowable_comics;

  public StorylineSummaryProto(String storyline_id, String title, String collation_letter,
      Integer total_comics, ImageSetProto square_image, Integer total_borrowable_comics) {
    this(storyline_id, title, collation_letter, total_comics, square_image, total_borrowable_comics, ByteString.EMPTY);
  }

  public StorylineSummaryProto(String storyline_id, String title, String collation_letter,
      Integer total_comics, ImageSetProto square_image, Integer total_borrowable_comics,
      ByteString unknownFields) {
    // Fields are stored as passed, with no null checks, and required fields are enforced only by
    // Builder.build().
    super(ADAPTER, unknownFields);
    this.storyline_id = storyline_id;
    this.title = title;
    this.collation_letter = collation_letter;
    this.total_comics = total_comics;
    this.square_image = square_image;
    this.total_borrowable_comics = total_borrowable_comics;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.storyline_id = storyline_id;
    builder.title = title;
    builder.collation_letter = collation_letter;
    builder.total_comics = total_comics;
    builder.square_image = square_image;
    builder.total_borrowable_comics = total_borrowable_comics;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof StorylineSummaryProto)) return false;
    StorylineSummaryProto o = (StorylineSummaryProto) other;
    // For the optional fields, Internal.equals treats two nulls as equal. The required fields are
    // compared with plain equals.
    return unknownFields().equals(o.unknownFields())
        && storyline_id.equals(o.storyline_id)
        && title.equals(o.title)
        && Internal.equals(collation_letter, o.collation_letter)
        && total_comics.equals(o.total_comics)
        && Internal.equals(square_image, o.square_image)
        && Internal.equals(total_borrowable_comics, o.total_borrowable_comics);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, where 0 means not yet computed. Each null
    // optional field adds 0 at its step, so an absent collation_letter gives result * 37 + 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + storyline_id.hashCode();
      result = result * 37 + title.hashCode();
      result = result * 37 + (collation_letter != null ? collation_letter.hashCode() : 0);
      result = result * 37 + total_comics.hashCode();
      result = result * 37 + (square_image != null ? square_image.hashCode() : 0);
      result = result * 37 + (total_borrowable_comics != null ? total_borrowable_comics.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // For example, id s1, title T and total 5 with no optional fields print
    // StorylineSummaryProto{storyline_id=s1, title=T, total_comics=5}.
    StringBuilder builder = new StringBuilder();
    builder.append(", storyline_id=").append(storyline_id);
    builder.append(", title=").append(title);
    if (collation_letter != null) builder.append(", collation_letter=").append(collation_letter);
    builder.append(", total_comics=").append(total_comics);
    if (square_image != null) builder.append(", square_image=").append(square_image);
    if (total_borrowable_comics != null) builder.append(", total_borrowable_comics=").append(total_borrowable_comics);
    return builder.replace(0, 2, "StorylineSummaryProto{").append('}').toString();
  }

  private static final class ProtoAdapter_StorylineSummary extends ProtoAdapter<StorylineSummaryProto> {
    ProtoAdapter_StorylineSummary() {
      super(FieldEncoding.LENGTH_DELIMITED, StorylineSummaryProto.class);
    }

    @Override
    public int encodedSize(StorylineSummaryProto value) {
      // Null optional fields count 0 bytes, which matches encode skipping them. For example,
      // total_comics 5 adds 1 key byte + 1 varint byte = 2.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.storyline_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.title)
          + (value.collation_letter != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.collation_letter) : 0)
          + ProtoAdapter.UINT32.encodedSizeWithTag(4, value.total_comics)
          + (value.square_image != null ? ImageSetProto.ADAPTER.encodedSizeWithTag(5, value.square_image) : 0)
          + (value.total_borrowable_comics != null ? ProtoAdapter.UINT32.encodedSizeWithTag(6, value.total_borrowable_comics) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, StorylineSummaryProto value) throws IOException {
      // Fields are written in tag order, then the unknown bytes, matching the sum in encodedSize.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.storyline_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title);
      if (value.collation_letter != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.collation_letter);
      ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.total_comics);
      if (value.square_image != null) ImageSetProto.ADAPTER.encodeWithTag(writer, 5, value.square_image);
      if (value.total_borrowable_comics != null) ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.total_borrowable_comics);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public StorylineSummaryProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reading stops when nextTag returns -1 at the end of the message. A repeated known tag
      // overwrites the builder's earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.storyline_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.title(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.collation_letter(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.total_comics(ProtoAdapter.UINT32.decode(reader)); break;
          case 5: builder.square_image(ImageSetProto.ADAPTER.decode(reader)); break;
          case 6: builder.total_borrowable_comics(ProtoAdapter.UINT32.decode(reader)); break;
          // Tags this message does not define are decoded with the raw adapter for their wire type
          // and kept as unknown fields.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if storyline_id, title or total_comics was never read.
      return builder.build();
    }

    @Override
    public StorylineSummaryProto redact(StorylineSummaryProto value) {
      Builder builder = value.newBuilder();
      // Only square_image has nested content to redact. The redacted copy replaces the builder's
      // reference, and then the unknown fields are dropped.
      if (builder.square_image != null) builder.square_image = ImageSetProto.ADAPTER.redact(builder.square_image);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<StorylineSummaryProto, Builder> {
    public String storyline_id;

    public String title;

    public String collation_letter;

    public Integer total_comics;

    public ImageSetProto square_image;

    public Integer total_borrowable_comics;

    /**
     * Every field starts as null, so an optional field the caller never sets stays absent.
     */
    public Builder() {
    }

    public Builder storyline_id(String storyline_id) {
      this.storyline_id = storyline_id;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder collation_letter(String collation_letter) {
      this.collation_letter = collation_letter;
      return this;
    }

    public Builder total_comics(Integer total_comics) {
      this.total_comics = total_comics;
      return this;
    }

    public Builder square_image(ImageSetProto square_image) {
      this.square_image = square_image;
      return this;
    }

    public Builder total_borrowable_comics(Integer total_borrowable_comics) {
      this.total_borrowable_comics = total_borrowable_comics;
      return this;
    }

    @Override
    public StorylineSummaryProto build() {
      // Only these three fields are checked, and the exception lists which of them are missing.
      // The optional fields may remain null.
      if (storyline_id == null
          || title == null
          || total_comics == null) {
        throw Internal.missingRequiredFields(storyline_id, "storyline_id",
            title, "title",
            total_comics, "total_comics");
      }
      return new StorylineSummaryProto(storyline_id, title, collation_letter, total_comics, square_image, total_borrowable_comics, super.buildUnknownFields());
    }
  }
}
