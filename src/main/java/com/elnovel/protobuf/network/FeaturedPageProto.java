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

public final class FeaturedPageProto extends Message<FeaturedPageProto, FeaturedPageProto.Builder> {
  public static final ProtoAdapter<FeaturedPageProto> ADAPTER = new ProtoAdapter_FeaturedPage();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER"
  )
  public final ImageSetProto banner_image;

  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.FeaturedPageProto$Gallery#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Gallery> cover_gallery;

  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.network.BannerAdvertisementProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<BannerAdvertisementProto> brick;

  public FeaturedPageProto(ImageSetProto banner_image, List<Gallery> cover_gallery, List<BannerAdvertisementProto> brick) {
    this(banner_image, cover_gallery, brick, ByteString.EMPTY);
  }

  public FeaturedPageProto(ImageSetProto banner_image, List<Gallery> cover_gallery, List<BannerAdvertisementProto> brick, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.banner_image = banner_image;
    // Internal.immutableCopyOf rejects a null list, so a Builder whose public list field was set
    // to null fails here at build(). The stored lists cannot be modified afterwards.
    this.cover_gallery = Internal.immutableCopyOf("cover_gallery", cover_gallery);
    this.brick = Internal.immutableCopyOf("brick", brick);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.banner_image = banner_image;
    // The builder receives lists from Internal.copyOf, so later add() calls and in-place redaction
    // on the builder work on lists it can change, not on this message's immutable ones.
    builder.cover_gallery = Internal.copyOf("cover_gallery", cover_gallery);
    builder.brick = Internal.copyOf("brick", brick);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FeaturedPageProto)) return false;
    FeaturedPageProto o = (FeaturedPageProto) other;
    // Lists are compared element by element, so order matters: the same galleries in a different
    // order make unequal pages.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(banner_image, o.banner_image)
        && cover_gallery.equals(o.cover_gallery)
        && brick.equals(o.brick);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (banner_image != null ? banner_image.hashCode() : 0);
      // The lists are hashed directly because they are never null, unlike banner_image, which
      // needs the null check.
      result = result * 37 + cover_gallery.hashCode();
      result = result * 37 + brick.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (banner_image != null) builder.append(", banner_image=").append(banner_image);
    // Empty lists are left out of the text just as null fields are, so an empty page prints
    // "FeaturedPageProto{}".
    if (!cover_gallery.isEmpty()) builder.append(", cover_gallery=").append(cover_gallery);
    if (!brick.isEmpty()) builder.append(", brick=").append(brick);
    return builder.replace(0, 2, "FeaturedPageProto{").append('}').toString();
  }

  public static final class Gallery extends Message<Gallery, Gallery.Builder> {
    public static final ProtoAdapter<Gallery> ADAPTER = new ProtoAdapter_Gallery();

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_TITLE = "";

    /**
     * Not applied by decode: a gallery without tag 3 has total_count null, not 0.
     */
    public static final Integer DEFAULT_TOTAL_COUNT = 0;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String title;

    /**
     * UINT32 values are held in Java Integers, so an id above 2147483647 reads back negative
     * (4294967295 becomes -1), while its encoded bytes stay the same.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.REPEATED
    )
    public final List<Integer> item_id;

    /**
     * Unlike item_id this is signed INT32, so a negative count is encoded as a ten-byte varint.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer total_count;

    public Gallery(String title, List<Integer> item_id, Integer total_count) {
      this(title, item_id, total_count, ByteString.EMPTY);
    }

    public Gallery(String title, List<Integer> item_id, Integer total_count, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.title = title;
      this.item_id = Internal.immutableCopyOf("item_id", item_id);
      this.total_count = total_count;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.title = title;
      builder.item_id = Internal.copyOf("item_id", item_id);
      builder.total_count = total_count;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Gallery)) return false;
      Gallery o = (Gallery) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(title, o.title)
          && item_id.equals(o.item_id)
          && Internal.equals(total_count, o.total_count);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (title != null ? title.hashCode() : 0);
        result = result * 37 + item_id.hashCode();
        result = result * 37 + (total_count != null ? total_count.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (title != null) builder.append(", title=").append(title);
      if (!item_id.isEmpty()) builder.append(", item_id=").append(item_id);
      if (total_count != null) builder.append(", total_count=").append(total_count);
      return builder.replace(0, 2, "Gallery{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Gallery, Builder> {
      public String title;

      public List<Integer> item_id;

      public Integer total_count;

      public Builder() {
        // Starts with an empty mutable list so decode can append ids one at a time without a null
        // check.
        item_id = Internal.newMutableList();
      }

      public Builder title(String title) {
        this.title = title;
        return this;
      }

      public Builder item_id(List<Integer> item_id) {
        // Rejects a list that holds null elements, then stores the caller's list itself, so
        // changes the caller makes to that list before build() appear in the result.
        Internal.checkElementsNotNull(item_id);
        this.item_id = item_id;
        return this;
      }

      public Builder total_count(Integer total_count) {
        this.total_count = total_count;
        return this;
      }

      @Override
      public Gallery build() {
        return new Gallery(title, item_id, total_count, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_Gallery extends ProtoAdapter<Gallery> {
      ProtoAdapter_Gallery() {
        super(FieldEncoding.LENGTH_DELIMITED, Gallery.class);
      }

      @Override
      public int encodedSize(Gallery value) {
        return (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.title) : 0)
            + ProtoAdapter.UINT32.asRepeated().encodedSizeWithTag(2, value.item_id)
            + (value.total_count != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.total_count) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Gallery value) throws IOException {
        if (value.title != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.title);
        ProtoAdapter.UINT32.asRepeated().encodeWithTag(writer, 2, value.item_id);
        if (value.total_count != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.total_count);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Gallery decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.title(ProtoAdapter.STRING.decode(reader)); break;
            // Each tag-2 entry appends one id, so ids keep their arrival order even when other
            // tags come between them.
            case 2: builder.item_id.add(ProtoAdapter.UINT32.decode(reader)); break;
            case 3: builder.total_count(ProtoAdapter.INT32.decode(reader)); break;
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
      public Gallery redact(Gallery value) {
        // No Gallery field is changed, and only unknown fields are dropped.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  public static final class Builder extends Message.Builder<FeaturedPageProto, Builder> {
    public ImageSetProto banner_image;

    public List<Gallery> cover_gallery;

    public List<BannerAdvertisementProto> brick;

    public Builder() {
      // Both lists start empty and mutable, which decode relies on when it appends galleries and
      // bricks directly.
      cover_gallery = Internal.newMutableList();
      brick = Internal.newMutableList();
    }

    public Builder banner_image(ImageSetProto banner_image) {
      this.banner_image = banner_image;
      return this;
    }

    public Builder cover_gallery(List<Gallery> cover_gallery) {
      // Null elements are rejected here, but the list is kept by reference rather than copied.
      Internal.checkElementsNotNull(cover_gallery);
      this.cover_gallery = cover_gallery;
      return this;
    }

    public Builder brick(List<BannerAdvertisementProto> brick) {
      Internal.checkElementsNotNull(brick);
      this.brick = brick;
      return this;
    }

    @Override
    public FeaturedPageProto build() {
      return new FeaturedPageProto(banner_image, cover_gallery, brick, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_FeaturedPage extends ProtoAdapter<FeaturedPageProto> {
    ProtoAdapter_FeaturedPage() {
      super(FieldEncoding.LENGTH_DELIMITED, FeaturedPageProto.class);
    }

    @Override
    public int encodedSize(FeaturedPageProto value) {
      // Repeated fields need no null check because their lists are never null, and an empty list
      // sizes to 0. Each gallery or brick counts as its own tagged, length-delimited entry.
      return (value.banner_image != null ? ImageSetProto.ADAPTER.encodedSizeWithTag(1, value.banner_image) : 0)
          + Gallery.ADAPTER.asRepeated().encodedSizeWithTag(2, value.cover_gallery)
          + BannerAdvertisementProto.ADAPTER.asRepeated().encodedSizeWithTag(3, value.brick)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, FeaturedPageProto value) throws IOException {
      if (value.banner_image != null) ImageSetProto.ADAPTER.encodeWithTag(writer, 1, value.banner_image);
      Gallery.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.cover_gallery);
      BannerAdvertisementProto.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.brick);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public FeaturedPageProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.banner_image(ImageSetProto.ADAPTER.decode(reader)); break;
          // Galleries and bricks are appended as they arrive, so repeated tags accumulate, while a
          // second banner_image tag replaces the first.
          case 2: builder.cover_gallery.add(Gallery.ADAPTER.decode(reader)); break;
          case 3: builder.brick.add(BannerAdvertisementProto.ADAPTER.decode(reader)); break;
          // Unrecognised tags are read with the raw adapter for their wire type and kept on the
          // builder so encode writes them back.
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
    public FeaturedPageProto redact(FeaturedPageProto value) {
      Builder builder = value.newBuilder();
      // Redaction recurses: the banner, then every gallery and brick, is replaced by its redacted
      // form before unknown fields are dropped. redactElements rewrites the builder's lists in
      // place, which needs the mutable lists newBuilder supplies.
      if (builder.banner_image != null) builder.banner_image = ImageSetProto.ADAPTER.redact(builder.banner_image);
      Internal.redactElements(builder.cover_gallery, Gallery.ADAPTER);
      Internal.redactElements(builder.brick, BannerAdvertisementProto.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
