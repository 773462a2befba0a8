/*
 * Defines an immutable protobuf message for one image rendition: a required URL, width and height,
 * an optional md5 string, and any unrecognized fields carried along as raw bytes. Values are
 * gathered in the nested Builder, whose build() rejects a missing required field. The private
 * adapter turns instances into wire bytes and back, and it decodes through the same Builder, so
 * parsed data gets the same required check. The adapter is published as ADAPTER, which
 * ImageSetProto uses to nest images.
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

public final class ImageRepresentationProto extends Message<ImageRepresentationProto, ImageRepresentationProto.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * Every constructor passes ADAPTER to the superclass, so each instance knows how to encode
   * itself; other messages reference it to nest this one.
   */
  public static final ProtoAdapter<ImageRepresentationProto> ADAPTER = new ProtoAdapter_ImageRepresentation();

  public static final String DEFAULT_URL = "";

  public static final Integer DEFAULT_WIDTH = 0;

  public static final Integer DEFAULT_HEIGHT = 0;

  public static final String DEFAULT_MD5 = "";

  /**
   * REQUIRED means build() throws when this is null, and equals, hashCode and the adapter then
   * treat it as always present.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String url;

  /**
   * Tags 2 and 3 are unsigned varints held in a Java Integer, so a wire value above 2147483647
   * reads back as a negative number.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer width;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer height;

  /**
   * Optional tag 4, null when absent; it is then left out of the encoding, compared null-aware in
   * equals, and omitted by toString.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String md5;

  public ImageRepresentationProto(String url, Integer width, Integer height, String md5) {
    this(url, width, height, md5, ByteString.EMPTY);
  }

  /**
   * This constructor does not check the required fields for null; a null url, width or height
   * makes equals and hashCode throw NullPointerException, so go through Builder.build() to get
   * that check.
   */
  public ImageRepresentationProto(String url, Integer width, Integer height, String md5, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.url = url;
    this.width = width;
    this.height = height;
    this.md5 = md5;
  }

  @Override
  public Builder newBuilder() {
    // Copies every field and the unknown bytes, so an immediate build() yields a message equal to
    // this one.
    Builder builder = new Builder();
    builder.url = url;
    builder.width = width;
    builder.height = height;
    builder.md5 = md5;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ImageRepresentationProto)) return false;
    ImageRepresentationProto o = (ImageRepresentationProto) other;
    // Unknown fields take part, so two messages with the same known values but different
    // unrecognized data are not equal.
    return unknownFields().equals(o.unknownFields())
        && url.equals(o.url)
        && width.equals(o.width)
        && height.equals(o.height)
        && Internal.equals(md5, o.md5);
  }

  @Override
  public int hashCode() {
    // The cached hashCode from Message uses zero as "not computed yet", so a result that happens
    // to be zero is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + url.hashCode();
      result = result * 37 + width.hashCode();
      result = result * 37 + height.hashCode();
      result = result * 37 + (md5 != null ? md5.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", " and replace(0, 2, ...) swaps the first one for the class name,
    // e.g. url "a", width 10, height 20 and no md5 give ImageRepresentationProto{url=a, width=10,
    // height=20}.
    builder.append(", url=").append(url);
    builder.append(", width=").append(width);
    builder.append(", height=").append(height);
    if (md5 != null) builder.append(", md5=").append(md5);
    return builder.replace(0, 2, "ImageRepresentationProto{").append('}').toString();
  }

  /**
   * The fields are public and can be set directly or through the chaining setters; nothing is
   * validated until build().
   */
  public static final class Builder extends Message.Builder<ImageRepresentationProto, Builder> {
    public String url;

    public Integer width;

    public Integer height;

    public String md5;

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder width(Integer width) {
      this.width = width;
      return this;
    }

    public Builder height(Integer height) {
      this.height = height;
      return this;
    }

    public Builder md5(String md5) {
      this.md5 = md5;
      return this;
    }

    @Override
    public ImageRepresentationProto build() {
      if (url == null
          || width == null
          || height == null) {
        // The exception names only the null fields, e.g. url and width set but height null reports
        // height.
        throw Internal.missingRequiredFields(url, "url",
            width, "width",
            height, "height");
      }
      return new ImageRepresentationProto(url, width, height, md5, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ImageRepresentation extends ProtoAdapter<ImageRepresentationProto> {
    ProtoAdapter_ImageRepresentation() {
      // LENGTH_DELIMITED because a nested message is written as a byte length followed by its
      // fields.
      super(FieldEncoding.LENGTH_DELIMITED, ImageRepresentationProto.class);
    }

    @Override
    public int encodedSize(ImageRepresentationProto value) {
      // This must count exactly the bytes encode writes, unknown bytes included, because the total
      // becomes the length prefix when this message is nested.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.url)
          + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.width)
          + ProtoAdapter.UINT32.encodedSizeWithTag(3, value.height)
          + (value.md5 != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.md5) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ImageRepresentationProto value) throws IOException {
      // Fields go out in tag order, then the saved unknown bytes unchanged, so unrecognized data
      // survives a decode-then-encode round trip.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url);
      ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.width);
      ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.height);
      if (value.md5 != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.md5);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ImageRepresentationProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage must be paired with the same token; nextTag returns -1 once
      // this message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value, so the last occurrence wins.
          case 1: builder.url(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.width(ProtoAdapter.UINT32.decode(reader)); break;
          case 3: builder.height(ProtoAdapter.UINT32.decode(reader)); break;
          case 4: builder.md5(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unknown tags are read with the raw adapter for their wire type and kept as unknown
            // fields rather than dropped.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if tag 1, 2 or 3 never appeared in the input.
      return builder.build();
    }

    @Override
    public ImageRepresentationProto redact(ImageRepresentationProto value) {
      // No field is marked for redaction, so all values are kept and only the unknown fields are
      // removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
