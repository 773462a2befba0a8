/*
 * Defines an immutable protobuf message for a banner advertisement, using the Wire runtime, with
 * three required fields: a target URI string, an image set and an alignment enum. The nested
 * Builder collects field values, and build() rejects the message when any field is unset.
 * newBuilder() copies a message back into a Builder, unknown fields included, so a copy-and-edit
 * round trip keeps them. The private adapter writes tags 1, 2 and 3 followed by any retained
 * unknown bytes. It decodes by feeding each tag into a Builder and redacts by redacting the image
 * and dropping unknown fields.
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

/**
 * Represents an advertisement banner.
 */
public final class BannerAdvertisementProto extends Message<BannerAdvertisementProto, BannerAdvertisementProto.Builder> {
  public static final ProtoAdapter<BannerAdvertisementProto> ADAPTER = new ProtoAdapter_BannerAdvertisement();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_TARGET_URI = "";

  public static final ImageAlignmentProto DEFAULT_IMAGE_ALIGNMENT = ImageAlignmentProto.UNKNOWN;

  /**
   * The URI which this advertisement points to.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String target_uri;

  /** The advertisement's image assets. */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final ImageSetProto image;

  /** Defines the alignment for the banner. */
  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.network.ImageAlignmentProto#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final ImageAlignmentProto image_alignment;

  public BannerAdvertisementProto(String target_uri, ImageSetProto image, ImageAlignmentProto image_alignment) {
    // Messages built through this constructor carry no unknown fields.
    this(target_uri, image, image_alignment, ByteString.EMPTY);
  }

  public BannerAdvertisementProto(String target_uri, ImageSetProto image, ImageAlignmentProto image_alignment, ByteString extensionData) {
    super(ADAPTER, extensionData);
    this.target_uri = target_uri;
    this.image = image;
    this.image_alignment = image_alignment;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.target_uri = target_uri;
    builder.image = image;
    builder.image_alignment = image_alignment;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BannerAdvertisementProto)) return false;
    BannerAdvertisementProto o = (BannerAdvertisementProto) other;
    // Unknown fields are compared first, then each field in turn. This relies on every field being
    // non-null, which build() enforces.
    return unknownFields().equals(o.unknownFields())
        && this.target_uri.equals(o.target_uri)
        && this.image.equals(o.image)
        && this.image_alignment.equals(o.image_alignment);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means it has not been computed
    // yet. A message whose hash really comes out as 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.target_uri.hashCode();
      result = result * 37 + this.image.hashCode();
      result = result * 37 + this.image_alignment.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", target_uri=").append(target_uri);
    builder.append(", image=").append(image);
    builder.append(", image_alignment=").append(image_alignment);
    // Every field is appended with a leading ", ", so the first two characters are replaced with
    // the class prefix. For example, ", target_uri=x, image=…" becomes
    // "BannerAdvertisementProto{target_uri=x, image=…}".
    return builder.replace(0, 2, "BannerAdvertisementProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<BannerAdvertisementProto, Builder> {
    public String target_uri;

    public ImageSetProto image;

    public ImageAlignmentProto image_alignment;

    public Builder() {
    }

    /**
     * The URI which this advertisement points to.
     */
    public Builder target_uri(String target_uri) {
      this.target_uri = target_uri;
      return this;
    }

    /** The advertisement's image assets. */
    public Builder image(ImageSetProto image) {
      this.image = image;
      return this;
    }

    /** Defines the alignment for the banner. */
    public Builder image_alignment(ImageAlignmentProto image_alignment) {
      this.image_alignment = image_alignment;
      return this;
    }

    @Override
    public BannerAdvertisementProto build() {
      // All three fields are required. The Internal helper reports which of the named values are
      // null in the exception it returns.
      if (target_uri == null
          || image == null
          || image_alignment == null) {
        throw Internal.missingRequiredFields(target_uri, "target_uri",
            image, "image",
            image_alignment, "image_alignment");
      }
      // buildUnknownFields() returns the bytes gathered through addUnknownField or
      // addUnknownFields, such as those copied by newBuilder().
      return new BannerAdvertisementProto(target_uri, image, image_alignment, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_BannerAdvertisement extends ProtoAdapter<BannerAdvertisementProto> {
    ProtoAdapter_BannerAdvertisement() {
      // The message is length-delimited when it is embedded in another message.
      super(FieldEncoding.LENGTH_DELIMITED, BannerAdvertisementProto.class);
    }

    @Override
    public int encodedSize(BannerAdvertisementProto value) {
      // This size must equal exactly what encode() writes: the same three tagged fields plus the
      // raw unknown bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.target_uri)
          + ImageSetProto.ADAPTER.encodedSizeWithTag(2, value.image)
          + ImageAlignmentProto.ADAPTER.encodedSizeWithTag(3, value.image_alignment)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BannerAdvertisementProto value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.target_uri);
      ImageSetProto.ADAPTER.encodeWithTag(writer, 2, value.image);
      ImageAlignmentProto.ADAPTER.encodeWithTag(writer, 3, value.image_alignment);
      // Unknown fields are written after the known ones, so data from unrecognised tags survives a
      // decode-and-encode cycle.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BannerAdvertisementProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token pairs with endMessage(). nextTag() returns -1 once this message's bytes are used
      // up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // When a tag appears more than once, the later value overwrites the earlier one in the
          // builder.
          case 1: builder.target_uri(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.image(ImageSetProto.ADAPTER.decode(reader)); break;
          case 3: {
            try {
              builder.image_alignment(ImageAlignmentProto.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // For an unrecognised tag, the raw value is decoded according to its wire encoding and
            // kept as an unknown field rather than being skipped.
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
    public BannerAdvertisementProto redact(BannerAdvertisementProto value) {
      Builder builder = value.newBuilder();
      // Only the image is redacted, while target_uri and image_alignment are kept unchanged.
      // build() still requires all three fields to be non-null.
      builder.image = ImageSetProto.ADAPTER.redact(builder.image);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
