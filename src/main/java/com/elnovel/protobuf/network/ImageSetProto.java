/*
 * Defines an immutable protobuf message that groups image renditions: an optional scalable image
 * and a list of prescaled ones. Each element is an ImageRepresentationProto encoded through that
 * class's ADAPTER. The Builder collects values, and decoding appends list entries straight into
 * its mutable list. The constructor then freezes an unmodifiable copy of that list into the
 * message. The private adapter encodes, decodes and redacts, and it hands every nested image to
 * ImageRepresentationProto.ADAPTER, so a nested image missing a required field makes decoding of
 * the whole set fail.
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

public final class ImageSetProto extends Message<ImageSetProto, ImageSetProto.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<ImageSetProto> ADAPTER = new ProtoAdapter_ImageSet();

  /**
   * Optional tag 1; when it is null it is neither encoded, hashed nor printed.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.ImageRepresentationProto#ADAPTER"
  )
  public final ImageRepresentationProto scalable_representation;

  /**
   * Repeated tag 2; on the wire each element is its own tag-2 field, in list order.
   */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.ImageRepresentationProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ImageRepresentationProto> prescaled_representation;

  public ImageSetProto(ImageRepresentationProto scalable_representation, List<ImageRepresentationProto> prescaled_representation) {
    this(scalable_representation, prescaled_representation, ByteString.EMPTY);
  }

  public ImageSetProto(ImageRepresentationProto scalable_representation, List<ImageRepresentationProto> prescaled_representation, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.scalable_representation = scalable_representation;
    // The message keeps an unmodifiable copy, so later changes to the caller's or builder's list
    // do not reach it.
    this.prescaled_representation = Internal.immutableCopyOf("prescaled_representation", prescaled_representation);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.scalable_representation = scalable_representation;
    // A fresh mutable copy lets the builder be edited without touching this message's unmodifiable
    // list.
    builder.prescaled_representation = Internal.copyOf("prescaled_representation", prescaled_representation);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ImageSetProto)) return false;
    ImageSetProto o = (ImageSetProto) other;
    // List equality compares elements in order using ImageRepresentationProto.equals, so the same
    // images in a different order are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(scalable_representation, o.scalable_representation)
        && prescaled_representation.equals(o.prescaled_representation);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (scalable_representation != null ? scalable_representation.hashCode() : 0);
      // The list hash combines element hashes in order, so it also relies on each nested message's
      // cached hash.
      result = result * 37 + prescaled_representation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (scalable_representation != null) builder.append(", scalable_representation=").append(scalable_representation);
    // An empty list is omitted; with both fields absent the builder is empty, replace clamps its
    // end to the length, and the result is ImageSetProto{}.
    if (!prescaled_representation.isEmpty()) builder.append(", prescaled_representation=").append(prescaled_representation);
    return builder.replace(0, 2, "ImageSetProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ImageSetProto, Builder> {
    public ImageRepresentationProto scalable_representation;

    public List<ImageRepresentationProto> prescaled_representation;

    public Builder() {
      // Starting with an empty mutable list lets decode add elements directly and keeps the field
      // non-null for build().
      prescaled_representation = Internal.newMutableList();
    }

    public Builder scalable_representation(ImageRepresentationProto scalable_representation) {
      this.scalable_representation = scalable_representation;
      return this;
    }

    public Builder prescaled_representation(List<ImageRepresentationProto> prescaled_representation) {
      // Rejects a list that contains a null element, then stores the given list itself rather than
      // a copy, so the caller's later changes affect this builder until build() copies it.
      Internal.checkElementsNotNull(prescaled_representation);
      this.prescaled_representation = prescaled_representation;
      return this;
    }

    @Override
    public ImageSetProto build() {
      // There are no required fields, so this never throws for missing values; an empty builder
      // gives a set with no scalable image and an empty list.
      return new ImageSetProto(scalable_representation, prescaled_representation, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ImageSet extends ProtoAdapter<ImageSetProto> {
    ProtoAdapter_ImageSet() {
      super(FieldEncoding.LENGTH_DELIMITED, ImageSetProto.class);
    }

    @Override
    public int encodedSize(ImageSetProto value) {
      // The repeated part adds each element's tag, length prefix and body, and an empty list adds
      // zero; the total must match encode byte for byte because it becomes the length prefix when
      // nested.
      return (value.scalable_representation != null ? ImageRepresentationProto.ADAPTER.encodedSizeWithTag(1, value.scalable_representation) : 0)
          + ImageRepresentationProto.ADAPTER.asRepeated().encodedSizeWithTag(2, value.prescaled_representation)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ImageSetProto value) throws IOException {
      if (value.scalable_representation != null) ImageRepresentationProto.ADAPTER.encodeWithTag(writer, 1, value.scalable_representation);
      // Writes nothing for an empty list; the unknown bytes go last, after all known fields.
      ImageRepresentationProto.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.prescaled_representation);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ImageSetProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 entry replaces the previous scalable image, while each tag-2 entry is
          // appended, so the list order follows the wire order.
          case 1: builder.scalable_representation(ImageRepresentationProto.ADAPTER.decode(reader)); break;
          case 2: builder.prescaled_representation.add(ImageRepresentationProto.ADAPTER.decode(reader)); break;
          default: {
            // Unknown tags are read by wire type and kept as unknown fields, so re-encoding
            // preserves them.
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
    public ImageSetProto redact(ImageSetProto value) {
      Builder builder = value.newBuilder();
      // Redaction recurses: the scalable image and each list element are redacted in the builder's
      // own copy of the list, which strips their unknown fields and leaves the original message
      // untouched; then this message's unknown fields are cleared.
      if (builder.scalable_representation != null) builder.scalable_representation = ImageRepresentationProto.ADAPTER.redact(builder.scalable_representation);
      Internal.redactElements(builder.prescaled_representation, ImageRepresentationProto.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
