/*
 * Wire message tree for a comic: the root holds an id, a version string, a Format enum, an
 * IssueInfo with catalogue data and a BookInfo with pages, panels, colours and images. Every
 * nested class follows one pattern: final nullable fields, a Builder, and a private ProtoAdapter
 * whose decode fills a builder tag by tag and whose encode writes present fields in tag order and
 * then the unknown bytes. The root adapter drives the whole tree, since sizing, encoding, decoding
 * and redacting each call the nested adapters recursively. An enum number with no matching
 * constant is kept as an unknown varint instead of being lost.
 */
package com.elnovel.protobuf.fileformat;

import com.elnovel.protobuf.common.ColorProto;
import com.elnovel.protobuf.common.DigestProto;
import com.elnovel.protobuf.common.NameProto;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class BinaryComicProto extends Message<BinaryComicProto, BinaryComicProto.Builder> {
  /**
   * Entry point for a whole file. decode here reaches IssueInfo.ADAPTER and BookInfo.ADAPTER, and
   * those reach every nested adapter, so one call reads the entire tree.
   */
  public static final ProtoAdapter<BinaryComicProto> ADAPTER = new ProtoAdapter_BinaryComic();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_COMIC_ID = "";

  public static final String DEFAULT_VERSION = "";

  /**
   * STANDARD has wire number 0. decode leaves format null when tag 3 is missing or holds an
   * unmapped number, so readers of format must handle null themselves.
   */
  public static final Format DEFAULT_FORMAT = Format.STANDARD;

  /**
   * Tag 1 and tag 2 are plain strings. Each is written as key, length and UTF-8 bytes, so an id of
   * 8 ASCII characters costs 10 bytes.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String comic_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String version;

  /**
   * Tag 3 is written as the varint of the constant's getValue(), not its ordinal. When decode
   * meets a number with no constant, format stays null and the number is kept in the unknown
   * fields, so encode still writes it back.
   */
  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$Format#ADAPTER"
  )
  public final Format format;

  /**
   * Nested messages under tags 4 and 5. A null value writes nothing, so the whole subtree below it
   * is absent from the output.
   */
  @WireField(
      tag = 4,
      adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$IssueInfo#ADAPTER"
  )
  public final IssueInfo issue_info;

  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$BookInfo#ADAPTER"
  )
  public final BookInfo book_info;

  /**
   * Builds a root with no unknown bytes. The nested messages are stored by reference, which is
   * sound because every type in this tree is immutable.
   */
  public BinaryComicProto(String comic_id, String version, Format format, IssueInfo issue_info, BookInfo book_info) {
    this(comic_id, version, format, issue_info, book_info, ByteString.EMPTY);
  }

  /**
   * Fields are stored as given; nothing is required, so a root with every field null is valid and
   * encodes to zero bytes.
   */
  public BinaryComicProto(String comic_id, String version, Format format, IssueInfo issue_info, BookInfo book_info, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.comic_id = comic_id;
    this.version = version;
    this.format = format;
    this.issue_info = issue_info;
    this.book_info = book_info;
  }

  /**
   * A shallow copy: issue_info and book_info are shared with the builder. Changing a nested value
   * means building a new nested message and setting it here.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.comic_id = comic_id;
    builder.version = version;
    builder.format = format;
    builder.issue_info = issue_info;
    builder.book_info = book_info;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * A deep comparison, because issue_info and book_info compare their own nested messages and
   * lists. Two roots are equal only when the whole tree and the unknown bytes at every level
   * match.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BinaryComicProto)) return false;
    BinaryComicProto o = (BinaryComicProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(comic_id, o.comic_id)
        && Internal.equals(version, o.version)
        && Internal.equals(format, o.format)
        && Internal.equals(issue_info, o.issue_info)
        && Internal.equals(book_info, o.book_info);
  }

  /**
   * Recursive like equals, but each nested message caches its own hash, so after the first call
   * only this level's arithmetic is repeated. format contributes the enum's identity hash, which
   * can differ between JVM runs, so this value must not be stored or compared across processes.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (comic_id != null ? comic_id.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      result = result * 37 + (format != null ? format.hashCode() : 0);
      result = result * 37 + (issue_info != null ? issue_info.hashCode() : 0);
      result = result * 37 + (book_info != null ? book_info.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Nested messages print through their own toString, so a full book dumps every page and panel.
   * With only version "2" set the result is BinaryComicProto{version=2}.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (comic_id != null) builder.append(", comic_id=").append(comic_id);
    if (version != null) builder.append(", version=").append(version);
    if (format != null) builder.append(", format=").append(format);
    if (issue_info != null) builder.append(", issue_info=").append(issue_info);
    if (book_info != null) builder.append(", book_info=").append(book_info);
    return builder.replace(0, 2, "BinaryComicProto{").append('}').toString();
  }

  /**
   * Values for the root's tag 3. The number given to each constant is what goes on the wire, so
   * reordering the constants changes nothing, but changing a number breaks files already written.
   */
  public enum Format implements WireEnum {
    STANDARD(0),

    PROVISIONAL_IPAD_HD(1);

    /**
     * Built by Wire from this enum. When a decoded number has no constant it throws
     * EnumConstantNotFoundException, which the root decode catches.
     */
    public static final ProtoAdapter<Format> ADAPTER = ProtoAdapter.newEnumAdapter(Format.class);

    private final int value;

    Format(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static Format fromValue(int value) {
      // Lookup by wire number: 1 gives PROVISIONAL_IPAD_HD and 2 gives null. A new constant needs
      // its own case here as well as its constructor argument.
      switch (value) {
        case 0: return STANDARD;
        case 1: return PROVISIONAL_IPAD_HD;
        default: return null;
      }
    }

    /**
     * Used on encode; STANDARD yields 0, whose varint takes one byte, 2 with the tag-3 key.
     */
    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * One image reference made of a Type, a uri string, a pixel size, two DigestProto messages and
   * an int32 expected_content_length. ImageDescriptorSet groups any number of these, and that set
   * is the form used for cover_image, square_image and each page's descriptor_set.
   */
  public static final class ImageDescriptor extends Message<ImageDescriptor, ImageDescriptor.Builder> {
    public static final ProtoAdapter<ImageDescriptor> ADAPTER = new ProtoAdapter_ImageDescriptor();

    private static final long serialVersionUID = 0L;

    /**
     * UNKNOWN has wire number 0, but a descriptor decoded without tag 1 has type null, not
     * UNKNOWN. Under equals, null and UNKNOWN are therefore different values.
     */
    public static final Type DEFAULT_TYPE = Type.UNKNOWN;

    public static final String DEFAULT_URI = "";

    public static final Integer DEFAULT_PIXEL_WIDTH = 0;

    public static final Integer DEFAULT_PIXEL_HEIGHT = 0;

    public static final Integer DEFAULT_EXPECTED_CONTENT_LENGTH = 0;

    @WireField(
        tag = 1,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$ImageDescriptor$Type#ADAPTER"
    )
    public final Type type;

    /**
     * Stored and written as given; this class neither parses nor resolves the string.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String uri;

    /**
     * Tags 3 and 4 are int32 varints with no range check. A width of 1024 needs 11 bits, which is
     * 2 varint bytes, 3 with the key.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer pixel_width;

    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer pixel_height;

    /**
     * Tags 5 and 6 use the same DigestProto adapter but are independent fields. Their size and
     * content come entirely from DigestProto; this class only passes them through that adapter.
     */
    @WireField(
        tag = 5,
        adapter = "com.elnovel.protobuf.common.DigestProto#ADAPTER"
    )
    public final DigestProto digest;

    @WireField(
        tag = 6,
        adapter = "com.elnovel.protobuf.common.DigestProto#ADAPTER"
    )
    public final DigestProto encrypted_digest;

    /**
     * An int32, so it cannot hold values above 2,147,483,647. A negative value is written as 10
     * varint bytes.
     */
    @WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer expected_content_length;

    public ImageDescriptor(Type type, String uri, Integer pixel_width, Integer pixel_height, DigestProto digest, DigestProto encrypted_digest, Integer expected_content_length) {
      this(type, uri, pixel_width, pixel_height, digest, encrypted_digest, expected_content_length, ByteString.EMPTY);
    }

    /**
     * No cross-field checks are made, so, for instance, pixel_width may be set while pixel_height
     * is null.
     */
    public ImageDescriptor(Type type, String uri, Integer pixel_width, Integer pixel_height, DigestProto digest, DigestProto encrypted_digest, Integer expected_content_length, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.type = type;
      this.uri = uri;
      this.pixel_width = pixel_width;
      this.pixel_height = pixel_height;
      this.digest = digest;
      this.encrypted_digest = encrypted_digest;
      this.expected_content_length = expected_content_length;
    }

    /**
     * The digests are shared, not copied, which works because DigestProto instances are messages
     * passed by reference here and replaced, never changed, by this class.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.type = type;
      builder.uri = uri;
      builder.pixel_width = pixel_width;
      builder.pixel_height = pixel_height;
      builder.digest = digest;
      builder.encrypted_digest = encrypted_digest;
      builder.expected_content_length = expected_content_length;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * type is compared through enum equality, the digests through DigestProto.equals, and the
     * integers by value, all null-safe.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ImageDescriptor)) return false;
      ImageDescriptor o = (ImageDescriptor) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(type, o.type)
          && Internal.equals(uri, o.uri)
          && Internal.equals(pixel_width, o.pixel_width)
          && Internal.equals(pixel_height, o.pixel_height)
          && Internal.equals(digest, o.digest)
          && Internal.equals(encrypted_digest, o.encrypted_digest)
          && Internal.equals(expected_content_length, o.expected_content_length);
    }

    /**
     * type.hashCode() is the enum's identity hash, which differs between JVM runs. Keep this hash
     * in memory only, as in HashMap keys, and do not persist it.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (type != null ? type.hashCode() : 0);
        result = result * 37 + (uri != null ? uri.hashCode() : 0);
        result = result * 37 + (pixel_width != null ? pixel_width.hashCode() : 0);
        result = result * 37 + (pixel_height != null ? pixel_height.hashCode() : 0);
        result = result * 37 + (digest != null ? digest.hashCode() : 0);
        result = result * 37 + (encrypted_digest != null ? encrypted_digest.hashCode() : 0);
        result = result * 37 + (expected_content_length != null ? expected_content_length.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * Digest fields print through DigestProto.toString, so whatever that method shows appears here
     * in full.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (type != null) builder.append(", type=").append(type);
      if (uri != null) builder.append(", uri=").append(uri);
      if (pixel_width != null) builder.append(", pixel_width=").append(pixel_width);
      if (pixel_height != null) builder.append(", pixel_height=").append(pixel_height);
      if (digest != null) builder.append(", digest=").append(digest);
      if (encrypted_digest != null) builder.append(", encrypted_digest=").append(encrypted_digest);
      if (expected_content_length != null) builder.append(", expected_content_length=").append(expected_content_length);
      return builder.replace(0, 2, "ImageDescriptor{").append('}').toString();
    }

    /**
     * UNKNOWN, FULL and THUMBNAIL carry wire numbers 0, 1 and 2. These numbers, not declaration
     * order, are what encode writes and decode matches.
     */
    public enum Type implements WireEnum {
      UNKNOWN(0),

      FULL(1),

      THUMBNAIL(2);

      public static final ProtoAdapter<Type> ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);

      private final int value;

      Type(int value) {
        this.value = value;
      }

      /**
       * Return the constant for {@code value} or null.
       */
      public static Type fromValue(int value) {
        // Any number other than 0, 1 or 2, including negative ones, returns null. The enum adapter
        // then reports it as an unknown constant.
        switch (value) {
          case 0: return UNKNOWN;
          case 1: return FULL;
          case 2: return THUMBNAIL;
          default: return null;
        }
      }

      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * Mutable counterpart of ImageDescriptor, filled by decode or by the caller and turned into an
     * immutable instance by build().
     */
    public static final class Builder extends Message.Builder<ImageDescriptor, Builder> {
      public Type type;

      public String uri;

      public Integer pixel_width;

      public Integer pixel_height;

      public DigestProto digest;

      public DigestProto encrypted_digest;

      public Integer expected_content_length;

      public Builder type(Type type) {
        this.type = type;
        return this;
      }

      public Builder uri(String uri) {
        this.uri = uri;
        return this;
      }

      public Builder pixel_width(Integer pixel_width) {
        this.pixel_width = pixel_width;
        return this;
      }

      public Builder pixel_height(Integer pixel_height) {
        this.pixel_height = pixel_height;
        return this;
      }

      public Builder digest(DigestProto digest) {
        this.digest = digest;
        return this;
      }

      public Builder encrypted_digest(DigestProto encrypted_digest) {
        this.encrypted_digest = encrypted_digest;
        return this;
      }

      public Builder expected_content_length(Integer expected_content_length) {
        this.expected_content_length = expected_content_length;
        return this;
      }

      @Override
      public ImageDescriptor build() {
        return new ImageDescriptor(type, uri, pixel_width, pixel_height, digest, encrypted_digest, expected_content_length, super.buildUnknownFields());
      }
    }

    /**
     * LENGTH_DELIMITED makes every nested ImageDescriptor appear as a key, a length and then its
     * body inside ImageDescriptorSet.
     */
    private static final class ProtoAdapter_ImageDescriptor extends ProtoAdapter<ImageDescriptor> {
      ProtoAdapter_ImageDescriptor() {
        super(FieldEncoding.LENGTH_DELIMITED, ImageDescriptor.class);
      }

      /**
       * type is sized as the varint of its number, so THUMBNAIL under tag 1 costs 2 bytes. The
       * digest sizes come from DigestProto.ADAPTER and include their own key and length prefix.
       * The sum must match what encode writes, or the parent's length prefix would be wrong.
       */
      @Override
      public int encodedSize(ImageDescriptor value) {
        return (value.type != null ? Type.ADAPTER.encodedSizeWithTag(1, value.type) : 0)
            + (value.uri != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.uri) : 0)
            + (value.pixel_width != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.pixel_width) : 0)
            + (value.pixel_height != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.pixel_height) : 0)
            + (value.digest != null ? DigestProto.ADAPTER.encodedSizeWithTag(5, value.digest) : 0)
            + (value.encrypted_digest != null ? DigestProto.ADAPTER.encodedSizeWithTag(6, value.encrypted_digest) : 0)
            + (value.expected_content_length != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.expected_content_length) : 0)
            + value.unknownFields().size();
      }

      /**
       * Writes tags 1 to 7 in order, skipping nulls, then the unknown bytes, including any
       * unmapped type number kept by decode.
       */
      @Override
      public void encode(ProtoWriter writer, ImageDescriptor value) throws IOException {
        if (value.type != null) Type.ADAPTER.encodeWithTag(writer, 1, value.type);
        if (value.uri != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uri);
        if (value.pixel_width != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.pixel_width);
        if (value.pixel_height != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.pixel_height);
        if (value.digest != null) DigestProto.ADAPTER.encodeWithTag(writer, 5, value.digest);
        if (value.encrypted_digest != null) DigestProto.ADAPTER.encodeWithTag(writer, 6, value.encrypted_digest);
        if (value.expected_content_length != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.expected_content_length);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Same loop as the other adapters. Tags 5 and 6 each read one complete DigestProto, and a
       * repeated tag replaces the earlier digest instead of merging with it.
       */
      @Override
      public ImageDescriptor decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // Type.ADAPTER.decode reads the varint and throws when no constant matches, say 7. The
            // catch stores 7 as a VARINT unknown field under tag 1, so the number survives a
            // decode-and-encode round trip while type stays null.
            case 1: {
              try {
                builder.type(Type.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            case 2: builder.uri(ProtoAdapter.STRING.decode(reader)); break;
            case 3: builder.pixel_width(ProtoAdapter.INT32.decode(reader)); break;
            case 4: builder.pixel_height(ProtoAdapter.INT32.decode(reader)); break;
            case 5: builder.digest(DigestProto.ADAPTER.decode(reader)); break;
            case 6: builder.encrypted_digest(DigestProto.ADAPTER.decode(reader)); break;
            case 7: builder.expected_content_length(ProtoAdapter.INT32.decode(reader)); break;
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

      /**
       * Recurses into both digests so that DigestProto's own redaction applies to them, then drops
       * the unknown bytes at this level. The type, uri and numbers are kept.
       */
      @Override
      public ImageDescriptor redact(ImageDescriptor value) {
        Builder builder = value.newBuilder();
        if (builder.digest != null) builder.digest = DigestProto.ADAPTER.redact(builder.digest);
        if (builder.encrypted_digest != null) builder.encrypted_digest = DigestProto.ADAPTER.redact(builder.encrypted_digest);
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Holds any number of ImageDescriptor entries under one repeated tag, so a single field
   * elsewhere can refer to several images at once. cover_image, square_image and
   * Page.descriptor_set all use it.
   */
  public static final class ImageDescriptorSet extends Message<ImageDescriptorSet, ImageDescriptorSet.Builder> {
    public static final ProtoAdapter<ImageDescriptorSet> ADAPTER = new ProtoAdapter_ImageDescriptorSet();

    private static final long serialVersionUID = 0L;

    /**
     * Never null once constructed: an empty list means no descriptors. Elements are kept in the
     * order they were read from the wire.
     */
    @WireField(
        tag = 1,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$ImageDescriptor#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<ImageDescriptor> image_descriptor;

    public ImageDescriptorSet(List<ImageDescriptor> image_descriptor) {
      this(image_descriptor, ByteString.EMPTY);
    }

    /**
     * Internal.immutableCopyOf throws if the list is null or contains a null, naming
     * image_descriptor in the message. Because it stores a copy, later changes to the caller's
     * list are not seen by this message.
     */
    public ImageDescriptorSet(List<ImageDescriptor> image_descriptor, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.image_descriptor = Internal.immutableCopyOf("image_descriptor", image_descriptor);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      // Internal.copyOf gives the builder its own mutable list, so adding to or editing
      // builder.image_descriptor leaves this message's list unchanged.
      builder.image_descriptor = Internal.copyOf("image_descriptor", image_descriptor);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ImageDescriptorSet)) return false;
      ImageDescriptorSet o = (ImageDescriptorSet) other;
      // List equality is element by element and in order, so the same descriptors in a different
      // order are not equal.
      return unknownFields().equals(o.unknownFields())
          && image_descriptor.equals(o.image_descriptor);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        // The list is never null, so no null check is needed; its hash depends on order, which
        // matches equals.
        result = result * 37 + image_descriptor.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // An empty list is left out, so an empty set prints as ImageDescriptorSet{}.
      if (!image_descriptor.isEmpty()) builder.append(", image_descriptor=").append(image_descriptor);
      return builder.replace(0, 2, "ImageDescriptorSet{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ImageDescriptorSet, Builder> {
      public List<ImageDescriptor> image_descriptor;

      /**
       * Starts with an empty mutable list so that decode can call add on it directly without a
       * null check.
       */
      public Builder() {
        image_descriptor = Internal.newMutableList();
      }

      /**
       * Rejects a list that contains null, then keeps the caller's list itself rather than a copy.
       * Changes the caller makes before build() are picked up, and build() then copies the list.
       */
      public Builder image_descriptor(List<ImageDescriptor> image_descriptor) {
        Internal.checkElementsNotNull(image_descriptor);
        this.image_descriptor = image_descriptor;
        return this;
      }

      @Override
      public ImageDescriptorSet build() {
        return new ImageDescriptorSet(image_descriptor, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_ImageDescriptorSet extends ProtoAdapter<ImageDescriptorSet> {
      ProtoAdapter_ImageDescriptorSet() {
        super(FieldEncoding.LENGTH_DELIMITED, ImageDescriptorSet.class);
      }

      /**
       * asRepeated sums, for each element, the tag-1 key, a length prefix and the element's body;
       * an empty list adds 0. Lists of messages are never packed, so there is one key per element.
       */
      @Override
      public int encodedSize(ImageDescriptorSet value) {
        return ImageDescriptor.ADAPTER.asRepeated().encodedSizeWithTag(1, value.image_descriptor)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, ImageDescriptorSet value) throws IOException {
        // Writes one tag-1 record per descriptor, in list order. The list can't be null, so unlike
        // singular fields it is written without a null test.
        ImageDescriptor.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.image_descriptor);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public ImageDescriptorSet decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // Each tag-1 occurrence appends one element, so wire order is kept and duplicates are
            // kept as separate entries.
            case 1: builder.image_descriptor.add(ImageDescriptor.ADAPTER.decode(reader)); break;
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
      public ImageDescriptorSet redact(ImageDescriptorSet value) {
        // redactElements replaces each element of the builder's list, which newBuilder copied,
        // with its redacted form; the original message is not changed.
        Builder builder = value.newBuilder();
        Internal.redactElements(builder.image_descriptor, ImageDescriptor.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Catalogue data for one issue: singular strings and numbers, Publisher and Series sub-messages,
   * three repeated lists of Genre, CreatorSection and Storyline, and a cover ImageDescriptorSet.
   * The repeated fields are never null after construction; singular ones may be.
   */
  public static final class IssueInfo extends Message<IssueInfo, IssueInfo.Builder> {
    public static final ProtoAdapter<IssueInfo> ADAPTER = new ProtoAdapter_IssueInfo();

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_COPYRIGHT = "";

    /**
     * Tags 4 and 5 are int64 values; this class gives them no unit or range. An absent tag leaves
     * the field null rather than 0.
     */
    public static final Long DEFAULT_PRINT_PUBLISH_DATE = 0L;

    public static final Long DEFAULT_DIGITAL_RELEASE_DATE = 0L;

    public static final String DEFAULT_TITLE = "";

    public static final String DEFAULT_COLLATION_TITLE = "";

    public static final String DEFAULT_SYNOPSIS = "";

    /**
     * age_rating is a raw int32; this class gives it no mapping or bounds.
     */
    public static final Integer DEFAULT_AGE_RATING = 0;

    /**
     * A nested message that may itself hold a chain of parent publishers, so its encoded size
     * grows with the depth of that chain.
     */
    @WireField(
        tag = 1,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$IssueInfo$Publisher#ADAPTER"
    )
    public final Publisher publisher;

    @WireField(
        tag = 2,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$IssueInfo$Series#ADAPTER"
    )
    public final Series series;

    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String copyright;

    /**
     * A plain INT64 varint: a value near 2^40 costs 6 bytes plus the key, and a negative one costs
     * 10.
     */
    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long print_publish_date;

    @WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long digital_release_date;

    @WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String title;

    @WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String collation_title;

    @WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String synopsis;

    @WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer age_rating;

    /**
     * Repeated Genre messages; order follows the wire, and duplicates are kept.
     */
    @WireField(
        tag = 10,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$IssueInfo$Genre#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<Genre> genre;

    /**
     * Each element has its own list of Creator, so creators form a two-level list: sections in
     * wire order, and creators in order within each section.
     */
    @WireField(
        tag = 11,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$IssueInfo$CreatorSection#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<CreatorSection> creator_section;

    /**
     * Repeated Storyline entries, stored separately from series above; this class links the two in
     * no way.
     */
    @WireField(
        tag = 12,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$IssueInfo$Storyline#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<Storyline> storyline;

    /**
     * An optional set of cover images; null means no tag 13 was present, which is different from a
     * set with an empty list.
     */
    @WireField(
        tag = 13,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$ImageDescriptorSet#ADAPTER"
    )
    public final ImageDescriptorSet cover_image;

    public IssueInfo(Publisher publisher, Series series, String copyright, Long print_publish_date, Long digital_release_date, String title, String collation_title, String synopsis, Integer age_rating, List<Genre> genre, List<CreatorSection> creator_section, List<Storyline> storyline, ImageDescriptorSet cover_image) {
      this(publisher, series, copyright, print_publish_date, digital_release_date, title, collation_title, synopsis, age_rating, genre, creator_section, storyline, cover_image, ByteString.EMPTY);
    }

    /**
     * The three lists are copied into immutable lists, and a failing check names its own field:
     * genre, creator_section or storyline. Singular fields are stored as given.
     */
    public IssueInfo(Publisher publisher, Series series, String copyright, Long print_publish_date, Long digital_release_date, String title, String collation_title, String synopsis, Integer age_rating, List<Genre> genre, List<CreatorSection> creator_section, List<Storyline> storyline, ImageDescriptorSet cover_image, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.publisher = publisher;
      this.series = series;
      this.copyright = copyright;
      this.print_publish_date = print_publish_date;
      this.digital_release_date = digital_release_date;
      this.title = title;
      this.collation_title = collation_title;
      this.synopsis = synopsis;
      this.age_rating = age_rating;
      this.genre = Internal.immutableCopyOf("genre", genre);
      this.creator_section = Internal.immutableCopyOf("creator_section", creator_section);
      this.storyline = Internal.immutableCopyOf("storyline", storyline);
      this.cover_image = cover_image;
    }

    /**
     * Lists are given mutable copies; nested messages and strings are shared by reference.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.publisher = publisher;
      builder.series = series;
      builder.copyright = copyright;
      builder.print_publish_date = print_publish_date;
      builder.digital_release_date = digital_release_date;
      builder.title = title;
      builder.collation_title = collation_title;
      builder.synopsis = synopsis;
      builder.age_rating = age_rating;
      builder.genre = Internal.copyOf("genre", genre);
      builder.creator_section = Internal.copyOf("creator_section", creator_section);
      builder.storyline = Internal.copyOf("storyline", storyline);
      builder.cover_image = cover_image;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * Lists compare in order and singular fields compare null-safely. A difference deep inside
     * publisher, series or any list element makes the whole IssueInfo unequal.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof IssueInfo)) return false;
      IssueInfo o = (IssueInfo) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(publisher, o.publisher)
          && Internal.equals(series, o.series)
          && Internal.equals(copyright, o.copyright)
          && Internal.equals(print_publish_date, o.print_publish_date)
          && Internal.equals(digital_release_date, o.digital_release_date)
          && Internal.equals(title, o.title)
          && Internal.equals(collation_title, o.collation_title)
          && Internal.equals(synopsis, o.synopsis)
          && Internal.equals(age_rating, o.age_rating)
          && genre.equals(o.genre)
          && creator_section.equals(o.creator_section)
          && storyline.equals(o.storyline)
          && Internal.equals(cover_image, o.cover_image);
    }

    /**
     * Lists contribute their hashCode() directly because they are never null; singular fields use
     * 0 for null. The order of the steps matches equals.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (publisher != null ? publisher.hashCode() : 0);
        result = result * 37 + (series != null ? series.hashCode() : 0);
        result = result * 37 + (copyright != null ? copyright.hashCode() : 0);
        result = result * 37 + (print_publish_date != null ? print_publish_date.hashCode() : 0);
        result = result * 37 + (digital_release_date != null ? digital_release_date.hashCode() : 0);
        result = result * 37 + (title != null ? title.hashCode() : 0);
        result = result * 37 + (collation_title != null ? collation_title.hashCode() : 0);
        result = result * 37 + (synopsis != null ? synopsis.hashCode() : 0);
        result = result * 37 + (age_rating != null ? age_rating.hashCode() : 0);
        result = result * 37 + genre.hashCode();
        result = result * 37 + creator_section.hashCode();
        result = result * 37 + storyline.hashCode();
        result = result * 37 + (cover_image != null ? cover_image.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * Null singular values and empty lists are both left out, so an IssueInfo holding only a title
     * "X" prints IssueInfo{title=X}.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (publisher != null) builder.append(", publisher=").append(publisher);
      if (series != null) builder.append(", series=").append(series);
      if (copyright != null) builder.append(", copyright=").append(copyright);
      if (print_publish_date != null) builder.append(", print_publish_date=").append(print_publish_date);
      if (digital_release_date != null) builder.append(", digital_release_date=").append(digital_release_date);
      if (title != null) builder.append(", title=").append(title);
      if (collation_title != null) builder.append(", collation_title=").append(collation_title);
      if (synopsis != null) builder.append(", synopsis=").append(synopsis);
      if (age_rating != null) builder.append(", age_rating=").append(age_rating);
      if (!genre.isEmpty()) builder.append(", genre=").append(genre);
      if (!creator_section.isEmpty()) builder.append(", creator_section=").append(creator_section);
      if (!storyline.isEmpty()) builder.append(", storyline=").append(storyline);
      if (cover_image != null) builder.append(", cover_image=").append(cover_image);
      return builder.replace(0, 2, "IssueInfo{").append('}').toString();
    }

    /**
     * A record with an id, a name and an optional parent Publisher under tag 3, forming a chain of
     * any depth. Because a parent must already exist before the child is built and fields are
     * final, a chain cannot loop back on itself, so the recursive encode, size, equals, hashCode
     * and redact calls end at the first null parent.
     */
    public static final class Publisher extends Message<Publisher, Publisher.Builder> {
      public static final ProtoAdapter<Publisher> ADAPTER = new ProtoAdapter_Publisher();

      private static final long serialVersionUID = 0L;

      public static final String DEFAULT_COMPANY_ID = "";

      public static final String DEFAULT_NAME = "";

      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String company_id;

      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String name;

      /**
       * Recursive field of the same type; one level of the chain costs one key and one length
       * prefix on top of the parent's own bytes.
       */
      @WireField(
          tag = 3,
          adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$IssueInfo$Publisher#ADAPTER"
      )
      public final Publisher parent;

      public Publisher(String company_id, String name, Publisher parent) {
        this(company_id, name, parent, ByteString.EMPTY);
      }

      /**
       * parent is stored as given, so sharing one parent instance between several publishers is
       * possible and costs nothing extra in memory.
       */
      public Publisher(String company_id, String name, Publisher parent, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.company_id = company_id;
        this.name = name;
        this.parent = parent;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.company_id = company_id;
        builder.name = name;
        builder.parent = parent;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Publisher)) return false;
        Publisher o = (Publisher) other;
        // Recurses up the parent chain, so two publishers are equal only when their whole
        // ancestries match, unknown bytes included.
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(company_id, o.company_id)
            && Internal.equals(name, o.name)
            && Internal.equals(parent, o.parent);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (company_id != null ? company_id.hashCode() : 0);
          result = result * 37 + (name != null ? name.hashCode() : 0);
          result = result * 37 + (parent != null ? parent.hashCode() : 0);
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (company_id != null) builder.append(", company_id=").append(company_id);
        if (name != null) builder.append(", name=").append(name);
        // parent prints nested, so a two-level chain gives Publisher{name=A,
        // parent=Publisher{name=B}}.
        if (parent != null) builder.append(", parent=").append(parent);
        return builder.replace(0, 2, "Publisher{").append('}').toString();
      }

      public static final class Builder extends Message.Builder<Publisher, Builder> {
        public String company_id;

        public String name;

        public Publisher parent;

        public Builder company_id(String company_id) {
          this.company_id = company_id;
          return this;
        }

        public Builder name(String name) {
          this.name = name;
          return this;
        }

        public Builder parent(Publisher parent) {
          this.parent = parent;
          return this;
        }

        @Override
        public Publisher build() {
          return new Publisher(company_id, name, parent, super.buildUnknownFields());
        }
      }

      private static final class ProtoAdapter_Publisher extends ProtoAdapter<Publisher> {
        ProtoAdapter_Publisher() {
          super(FieldEncoding.LENGTH_DELIMITED, Publisher.class);
        }

        @Override
        public int encodedSize(Publisher value) {
          // Publisher.ADAPTER.encodedSizeWithTag recurses into the parent, adding one key and one
          // length prefix per level; a chain of depth n is sized n times over as each level asks
          // for its parent's size.
          return (value.company_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.company_id) : 0)
              + (value.name != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.name) : 0)
              + (value.parent != null ? Publisher.ADAPTER.encodedSizeWithTag(3, value.parent) : 0)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Publisher value) throws IOException {
          if (value.company_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.company_id);
          if (value.name != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name);
          if (value.parent != null) Publisher.ADAPTER.encodeWithTag(writer, 3, value.parent);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public Publisher decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.company_id(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.name(ProtoAdapter.STRING.decode(reader)); break;
              // The recursive call reads the parent's bytes up to the end given by their length
              // prefix. Each level of nesting in the input adds one Java call frame.
              case 3: builder.parent(Publisher.ADAPTER.decode(reader)); break;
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
        public Publisher redact(Publisher value) {
          Builder builder = value.newBuilder();
          // Redacts the whole parent chain, so unknown fields are dropped at every level, not only
          // this one.
          if (builder.parent != null) builder.parent = Publisher.ADAPTER.redact(builder.parent);
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * A series record: an id, titles, volume and issue numbers held as strings, an int32
     * issue_position and a square_image ImageDescriptorSet.
     */
    public static final class Series extends Message<Series, Series.Builder> {
      public static final ProtoAdapter<Series> ADAPTER = new ProtoAdapter_Series();

      private static final long serialVersionUID = 0L;

      public static final String DEFAULT_SERIES_ID = "";

      public static final String DEFAULT_TITLE = "";

      public static final String DEFAULT_COLLATION_TITLE = "";

      public static final String DEFAULT_VOLUME_TITLE = "";

      public static final String DEFAULT_VOLUME_NUM = "";

      public static final String DEFAULT_ISSUE_NUM = "";

      public static final Integer DEFAULT_ISSUE_POSITION = 0;

      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String series_id;

      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String title;

      @WireField(
          tag = 3,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String collation_title;

      @WireField(
          tag = 4,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String volume_title;

      /**
       * Tags 5 and 6 are strings, not numbers: equals compares them as text, so "01" and "1"
       * differ.
       */
      @WireField(
          tag = 5,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String volume_num;

      @WireField(
          tag = 6,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String issue_num;

      /**
       * int32 varint. Small positive values such as 12 cost 2 bytes with the key.
       */
      @WireField(
          tag = 7,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer issue_position;

      /**
       * The only nested message in Series, and so the only field that redact handles recursively.
       */
      @WireField(
          tag = 8,
          adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$ImageDescriptorSet#ADAPTER"
      )
      public final ImageDescriptorSet square_image;

      public Series(String series_id, String title, String collation_title, String volume_title, String volume_num, String issue_num, Integer issue_position, ImageDescriptorSet square_image) {
        this(series_id, title, collation_title, volume_title, volume_num, issue_num, issue_position, square_image, ByteString.EMPTY);
      }

      /**
       * Note the argument order: volume_title comes before volume_num, following tags 4 and 5.
       * Storyline's constructor uses the reverse order, so positional calls must not be copied
       * between the two.
       */
      public Series(String series_id, String title, String collation_title, String volume_title, String volume_num, String issue_num, Integer issue_position, ImageDescriptorSet square_image, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.series_id = series_id;
        this.title = title;
        this.collation_title = collation_title;
        this.volume_title = volume_title;
        this.volume_num = volume_num;
        this.issue_num = issue_num;
        this.issue_position = issue_position;
        this.square_image = square_image;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.series_id = series_id;
        builder.title = title;
        builder.collation_title = collation_title;
        builder.volume_title = volume_title;
        builder.volume_num = volume_num;
        builder.issue_num = issue_num;
        builder.issue_position = issue_position;
        builder.square_image = square_image;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Series)) return false;
        Series o = (Series) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(series_id, o.series_id)
            && Internal.equals(title, o.title)
            && Internal.equals(collation_title, o.collation_title)
            && Internal.equals(volume_title, o.volume_title)
            && Internal.equals(volume_num, o.volume_num)
            && Internal.equals(issue_num, o.issue_num)
            && Internal.equals(issue_position, o.issue_position)
            && Internal.equals(square_image, o.square_image);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (series_id != null ? series_id.hashCode() : 0);
          result = result * 37 + (title != null ? title.hashCode() : 0);
          result = result * 37 + (collation_title != null ? collation_title.hashCode() : 0);
          result = result * 37 + (volume_title != null ? volume_title.hashCode() : 0);
          result = result * 37 + (volume_num != null ? volume_num.hashCode() : 0);
          result = result * 37 + (issue_num != null ? issue_num.hashCode() : 0);
          result = result * 37 + (issue_position != null ? issue_position.hashCode() : 0);
          result = result * 37 + (square_image != null ? square_image.hashCode() : 0);
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (series_id != null) builder.append(", series_id=").append(series_id);
        if (title != null) builder.append(", title=").append(title);
        if (collation_title != null) builder.append(", collation_title=").append(collation_title);
        if (volume_title != null) builder.append(", volume_title=").append(volume_title);
        if (volume_num != null) builder.append(", volume_num=").append(volume_num);
        if (issue_num != null) builder.append(", issue_num=").append(issue_num);
        if (issue_position != null) builder.append(", issue_position=").append(issue_position);
        if (square_image != null) builder.append(", square_image=").append(square_image);
        return builder.replace(0, 2, "Series{").append('}').toString();
      }

      public static final class Builder extends Message.Builder<Series, Builder> {
        public String series_id;

        public String title;

        public String collation_title;

        public String volume_title;

        public String volume_num;

        public String issue_num;

        public Integer issue_position;

        public ImageDescriptorSet square_image;

        public Builder series_id(String series_id) {
          this.series_id = series_id;
          return this;
        }

        public Builder title(String title) {
          this.title = title;
          return this;
        }

        public Builder collation_title(String collation_title) {
          this.collation_title = collation_title;
          return this;
        }

        public Builder volume_title(String volume_title) {
          this.volume_title = volume_title;
          return this;
        }

        public Builder volume_num(String volume_num) {
          this.volume_num = volume_num;
          return this;
        }

        public Builder issue_num(String issue_num) {
          this.issue_num = issue_num;
          return this;
        }

        public Builder issue_position(Integer issue_position) {
          this.issue_position = issue_position;
          return this;
        }

        public Builder square_image(ImageDescriptorSet square_image) {
          this.square_image = square_image;
          return this;
        }

        @Override
        public Series build() {
          return new Series(series_id, title, collation_title, volume_title, volume_num, issue_num, issue_position, square_image, super.buildUnknownFields());
        }
      }

      private static final class ProtoAdapter_Series extends ProtoAdapter<Series> {
        ProtoAdapter_Series() {
          super(FieldEncoding.LENGTH_DELIMITED, Series.class);
        }

        @Override
        public int encodedSize(Series value) {
          // issue_num "12" under tag 6 costs 1 key + 1 length + 2 = 4 bytes. square_image adds its
          // own key, length and body.
          return (value.series_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.series_id) : 0)
              + (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.title) : 0)
              + (value.collation_title != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.collation_title) : 0)
              + (value.volume_title != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.volume_title) : 0)
              + (value.volume_num != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.volume_num) : 0)
              + (value.issue_num != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.issue_num) : 0)
              + (value.issue_position != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.issue_position) : 0)
              + (value.square_image != null ? ImageDescriptorSet.ADAPTER.encodedSizeWithTag(8, value.square_image) : 0)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Series value) throws IOException {
          if (value.series_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.series_id);
          if (value.title != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title);
          if (value.collation_title != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.collation_title);
          if (value.volume_title != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.volume_title);
          if (value.volume_num != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.volume_num);
          if (value.issue_num != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.issue_num);
          if (value.issue_position != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.issue_position);
          if (value.square_image != null) ImageDescriptorSet.ADAPTER.encodeWithTag(writer, 8, value.square_image);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public Series decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          // Tags 1 to 8 each overwrite on repeat, so a second square_image replaces the first
          // rather than merging with it.
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.series_id(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.title(ProtoAdapter.STRING.decode(reader)); break;
              case 3: builder.collation_title(ProtoAdapter.STRING.decode(reader)); break;
              case 4: builder.volume_title(ProtoAdapter.STRING.decode(reader)); break;
              case 5: builder.volume_num(ProtoAdapter.STRING.decode(reader)); break;
              case 6: builder.issue_num(ProtoAdapter.STRING.decode(reader)); break;
              case 7: builder.issue_position(ProtoAdapter.INT32.decode(reader)); break;
              case 8: builder.square_image(ImageDescriptorSet.ADAPTER.decode(reader)); break;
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
        public Series redact(Series value) {
          Builder builder = value.newBuilder();
          // Only square_image is nested, so it is the only field redacted recursively; the strings
          // and issue_position stay.
          if (builder.square_image != null) builder.square_image = ImageDescriptorSet.ADAPTER.redact(builder.square_image);
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * Pair of strings, an id and a name, used as the elements of IssueInfo's repeated tag 10.
     */
    public static final class Genre extends Message<Genre, Genre.Builder> {
      public static final ProtoAdapter<Genre> ADAPTER = new ProtoAdapter_Genre();

      private static final long serialVersionUID = 0L;

      public static final String DEFAULT_GENRE_ID = "";

      public static final String DEFAULT_NAME = "";

      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String genre_id;

      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String name;

      public Genre(String genre_id, String name) {
        this(genre_id, name, ByteString.EMPTY);
      }

      public Genre(String genre_id, String name, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.genre_id = genre_id;
        this.name = name;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.genre_id = genre_id;
        builder.name = name;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Genre)) return false;
        Genre o = (Genre) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(genre_id, o.genre_id)
            && Internal.equals(name, o.name);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (genre_id != null ? genre_id.hashCode() : 0);
          result = result * 37 + (name != null ? name.hashCode() : 0);
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (genre_id != null) builder.append(", genre_id=").append(genre_id);
        if (name != null) builder.append(", name=").append(name);
        return builder.replace(0, 2, "Genre{").append('}').toString();
      }

      public static final class Builder extends Message.Builder<Genre, Builder> {
        public String genre_id;

        public String name;

        public Builder genre_id(String genre_id) {
          this.genre_id = genre_id;
          return this;
        }

        public Builder name(String name) {
          this.name = name;
          return this;
        }

        @Override
        public Genre build() {
          return new Genre(genre_id, name, super.buildUnknownFields());
        }
      }

      private static final class ProtoAdapter_Genre extends ProtoAdapter<Genre> {
        ProtoAdapter_Genre() {
          super(FieldEncoding.LENGTH_DELIMITED, Genre.class);
        }

        @Override
        public int encodedSize(Genre value) {
          // Two optional strings: with genre_id "g1" and no name the size is 1 + 1 + 2 = 4 bytes
          // plus unknown bytes.
          return (value.genre_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.genre_id) : 0)
              + (value.name != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.name) : 0)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Genre value) throws IOException {
          if (value.genre_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.genre_id);
          if (value.name != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public Genre decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.genre_id(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.name(ProtoAdapter.STRING.decode(reader)); break;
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

        /**
         * Genre has no nested messages, so redact only removes the unknown bytes.
         */
        @Override
        public Genre redact(Genre value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * A creator id plus a NameProto message; CreatorSection holds lists of these.
     */
    public static final class Creator extends Message<Creator, Creator.Builder> {
      public static final ProtoAdapter<Creator> ADAPTER = new ProtoAdapter_Creator();

      private static final long serialVersionUID = 0L;

      public static final String DEFAULT_CREATOR_ID = "";

      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String creator_id;

      /**
       * A nested message whose contents are defined by NameProto; this class only passes it
       * through that type's adapter.
       */
      @WireField(
          tag = 2,
          adapter = "com.elnovel.protobuf.common.NameProto#ADAPTER"
      )
      public final NameProto name;

      public Creator(String creator_id, NameProto name) {
        this(creator_id, name, ByteString.EMPTY);
      }

      public Creator(String creator_id, NameProto name, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.creator_id = creator_id;
        this.name = name;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.creator_id = creator_id;
        builder.name = name;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Creator)) return false;
        Creator o = (Creator) other;
        // name is compared through NameProto.equals, so equality of creators follows whatever that
        // type considers equal.
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(creator_id, o.creator_id)
            && Internal.equals(name, o.name);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (creator_id != null ? creator_id.hashCode() : 0);
          result = result * 37 + (name != null ? name.hashCode() : 0);
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (creator_id != null) builder.append(", creator_id=").append(creator_id);
        if (name != null) builder.append(", name=").append(name);
        return builder.replace(0, 2, "Creator{").append('}').toString();
      }

      public static final class Builder extends Message.Builder<Creator, Builder> {
        public String creator_id;

        public NameProto name;

        public Builder creator_id(String creator_id) {
          this.creator_id = creator_id;
          return this;
        }

        public Builder name(NameProto name) {
          this.name = name;
          return this;
        }

        @Override
        public Creator build() {
          return new Creator(creator_id, name, super.buildUnknownFields());
        }
      }

      private static final class ProtoAdapter_Creator extends ProtoAdapter<Creator> {
        ProtoAdapter_Creator() {
          super(FieldEncoding.LENGTH_DELIMITED, Creator.class);
        }

        @Override
        public int encodedSize(Creator value) {
          return (value.creator_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.creator_id) : 0)
              + (value.name != null ? NameProto.ADAPTER.encodedSizeWithTag(2, value.name) : 0)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Creator value) throws IOException {
          if (value.creator_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.creator_id);
          if (value.name != null) NameProto.ADAPTER.encodeWithTag(writer, 2, value.name);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public Creator decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.creator_id(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.name(NameProto.ADAPTER.decode(reader)); break;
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
        public Creator redact(Creator value) {
          Builder builder = value.newBuilder();
          // Delegates to NameProto.ADAPTER.redact, so whatever that adapter removes from a name is
          // removed here too.
          if (builder.name != null) builder.name = NameProto.ADAPTER.redact(builder.name);
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * A message whose only field is a repeated Creator list. It is the element type of
     * IssueInfo.creator_section, so creators are grouped by section.
     */
    public static final class CreatorSection extends Message<CreatorSection, CreatorSection.Builder> {
      public static final ProtoAdapter<CreatorSection> ADAPTER = new ProtoAdapter_CreatorSection();

      private static final long serialVersionUID = 0L;

      @WireField(
          tag = 1,
          adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$IssueInfo$Creator#ADAPTER",
          label = WireField.Label.REPEATED
      )
      public final List<Creator> creator;

      public CreatorSection(List<Creator> creator) {
        this(creator, ByteString.EMPTY);
      }

      public CreatorSection(List<Creator> creator, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // The copy rejects a null list or a null creator and takes an immutable snapshot, so
        // creator is never null.
        this.creator = Internal.immutableCopyOf("creator", creator);
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.creator = Internal.copyOf("creator", creator);
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CreatorSection)) return false;
        CreatorSection o = (CreatorSection) other;
        return unknownFields().equals(o.unknownFields())
            && creator.equals(o.creator);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + creator.hashCode();
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!creator.isEmpty()) builder.append(", creator=").append(creator);
        return builder.replace(0, 2, "CreatorSection{").append('}').toString();
      }

      public static final class Builder extends Message.Builder<CreatorSection, Builder> {
        public List<Creator> creator;

        /**
         * Starts empty so that decode can append creators as tag-1 records arrive.
         */
        public Builder() {
          creator = Internal.newMutableList();
        }

        /**
         * Keeps the caller's list after checking it has no nulls; build() copies it.
         */
        public Builder creator(List<Creator> creator) {
          Internal.checkElementsNotNull(creator);
          this.creator = creator;
          return this;
        }

        @Override
        public CreatorSection build() {
          return new CreatorSection(creator, super.buildUnknownFields());
        }
      }

      private static final class ProtoAdapter_CreatorSection extends ProtoAdapter<CreatorSection> {
        ProtoAdapter_CreatorSection() {
          super(FieldEncoding.LENGTH_DELIMITED, CreatorSection.class);
        }

        @Override
        public int encodedSize(CreatorSection value) {
          // Each creator costs its key, length prefix and body; a section with no creators encodes
          // to only its unknown bytes, often zero.
          return Creator.ADAPTER.asRepeated().encodedSizeWithTag(1, value.creator)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, CreatorSection value) throws IOException {
          Creator.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.creator);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public CreatorSection decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              // One Creator per tag-1 record, appended in wire order.
              case 1: builder.creator.add(Creator.ADAPTER.decode(reader)); break;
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
        public CreatorSection redact(CreatorSection value) {
          Builder builder = value.newBuilder();
          // Replaces each creator in the builder's copy with its redacted form, which in turn
          // redacts each NameProto.
          Internal.redactElements(builder.creator, Creator.ADAPTER);
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * A storyline record: an id, titles, volume fields held as strings, total_comics and
     * issue_position as int32, and a synopsis. It has no nested message, so redact only drops
     * unknown fields.
     */
    public static final class Storyline extends Message<Storyline, Storyline.Builder> {
      public static final ProtoAdapter<Storyline> ADAPTER = new ProtoAdapter_Storyline();

      private static final long serialVersionUID = 0L;

      public static final String DEFAULT_STORYLINE_ID = "";

      public static final String DEFAULT_TITLE = "";

      public static final String DEFAULT_COLLATION_TITLE = "";

      public static final String DEFAULT_VOLUME_NUM = "";

      public static final String DEFAULT_VOLUME_TITLE = "";

      /**
       * Absent total_comics or issue_position decode to null, not 0, so callers must decide how to
       * read a missing count.
       */
      public static final Integer DEFAULT_TOTAL_COMICS = 0;

      public static final String DEFAULT_SYNOPSIS = "";

      public static final Integer DEFAULT_ISSUE_POSITION = 0;

      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String storyline_id;

      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String title;

      @WireField(
          tag = 3,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String collation_title;

      /**
       * Here tag 4 is volume_num and tag 5 is volume_title, while in Series tag 4 is volume_title.
       * Tag numbers are not shared between the two types, so adapters and constructors must not be
       * copied across.
       */
      @WireField(
          tag = 4,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String volume_num;

      @WireField(
          tag = 5,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String volume_title;

      @WireField(
          tag = 6,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer total_comics;

      @WireField(
          tag = 7,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String synopsis;

      @WireField(
          tag = 8,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer issue_position;

      public Storyline(String storyline_id, String title, String collation_title, String volume_num, String volume_title, Integer total_comics, String synopsis, Integer issue_position) {
        this(storyline_id, title, collation_title, volume_num, volume_title, total_comics, synopsis, issue_position, ByteString.EMPTY);
      }

      /**
       * The argument order follows the tag order, volume_num then volume_title, which is the
       * opposite of Series.
       */
      public Storyline(String storyline_id, String title, String collation_title, String volume_num, String volume_title, Integer total_comics, String synopsis, Integer issue_position, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.storyline_id = storyline_id;
        this.title = title;
        this.collation_title = collation_title;
        this.volume_num = volume_num;
        this.volume_title = volume_title;
        this.total_comics = total_comics;
        this.synopsis = synopsis;
        this.issue_position = issue_position;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.storyline_id = storyline_id;
        builder.title = title;
        builder.collation_title = collation_title;
        builder.volume_num = volume_num;
        builder.volume_title = volume_title;
        builder.total_comics = total_comics;
        builder.synopsis = synopsis;
        builder.issue_position = issue_position;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Storyline)) return false;
        Storyline o = (Storyline) other;
        // All eight fields compare null-safely; strings are compared as text and the two int32
        // values by value.
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(storyline_id, o.storyline_id)
            && Internal.equals(title, o.title)
            && Internal.equals(collation_title, o.collation_title)
            && Internal.equals(volume_num, o.volume_num)
            && Internal.equals(volume_title, o.volume_title)
            && Internal.equals(total_comics, o.total_comics)
            && Internal.equals(synopsis, o.synopsis)
            && Internal.equals(issue_position, o.issue_position);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (storyline_id != null ? storyline_id.hashCode() : 0);
          result = result * 37 + (title != null ? title.hashCode() : 0);
          result = result * 37 + (collation_title != null ? collation_title.hashCode() : 0);
          result = result * 37 + (volume_num != null ? volume_num.hashCode() : 0);
          result = result * 37 + (volume_title != null ? volume_title.hashCode() : 0);
          result = result * 37 + (total_comics != null ? total_comics.hashCode() : 0);
          result = result * 37 + (synopsis != null ? synopsis.hashCode() : 0);
          result = result * 37 + (issue_position != null ? issue_position.hashCode() : 0);
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (storyline_id != null) builder.append(", storyline_id=").append(storyline_id);
        if (title != null) builder.append(", title=").append(title);
        if (collation_title != null) builder.append(", collation_title=").append(collation_title);
        if (volume_num != null) builder.append(", volume_num=").append(volume_num);
        if (volume_title != null) builder.append(", volume_title=").append(volume_title);
        if (total_comics != null) builder.append(", total_comics=").append(total_comics);
        if (synopsis != null) builder.append(", synopsis=").append(synopsis);
        if (issue_position != null) builder.append(", issue_position=").append(issue_position);
        return builder.replace(0, 2, "Storyline{").append('}').toString();
      }

      public static final class Builder extends Message.Builder<Storyline, Builder> {
        public String storyline_id;

        public String title;

        public String collation_title;

        public String volume_num;

        public String volume_title;

        public Integer total_comics;

        public String synopsis;

        public Integer issue_position;

        public Builder storyline_id(String storyline_id) {
          this.storyline_id = storyline_id;
          return this;
        }

        public Builder title(String title) {
          this.title = title;
          return this;
        }

        public Builder collation_title(String collation_title) {
          this.collation_title = collation_title;
          return this;
        }

        public Builder volume_num(String volume_num) {
          this.volume_num = volume_num;
          return this;
        }

        public Builder volume_title(String volume_title) {
          this.volume_title = volume_title;
          return this;
        }

        public Builder total_comics(Integer total_comics) {
          this.total_comics = total_comics;
          return this;
        }

        public Builder synopsis(String synopsis) {
          this.synopsis = synopsis;
          return this;
        }

        public Builder issue_position(Integer issue_position) {
          this.issue_position = issue_position;
          return this;
        }

        @Override
        public Storyline build() {
          return new Storyline(storyline_id, title, collation_title, volume_num, volume_title, total_comics, synopsis, issue_position, super.buildUnknownFields());
        }
      }

      private static final class ProtoAdapter_Storyline extends ProtoAdapter<Storyline> {
        ProtoAdapter_Storyline() {
          super(FieldEncoding.LENGTH_DELIMITED, Storyline.class);
        }

        @Override
        public int encodedSize(Storyline value) {
          // total_comics 5 under tag 6 costs 2 bytes; a synopsis of 200 ASCII characters under tag
          // 7 costs 1 + 2 + 200 = 203, since a length above 127 needs a 2-byte varint.
          return (value.storyline_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.storyline_id) : 0)
              + (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.title) : 0)
              + (value.collation_title != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.collation_title) : 0)
              + (value.volume_num != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.volume_num) : 0)
              + (value.volume_title != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.volume_title) : 0)
              + (value.total_comics != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.total_comics) : 0)
              + (value.synopsis != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.synopsis) : 0)
              + (value.issue_position != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.issue_position) : 0)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Storyline value) throws IOException {
          if (value.storyline_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.storyline_id);
          if (value.title != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title);
          if (value.collation_title != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.collation_title);
          if (value.volume_num != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.volume_num);
          if (value.volume_title != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.volume_title);
          if (value.total_comics != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.total_comics);
          if (value.synopsis != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.synopsis);
          if (value.issue_position != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.issue_position);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public Storyline decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          // Each of tags 1 to 8 overwrites on repeat; everything else is kept as unknown bytes in
          // arrival order.
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.storyline_id(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.title(ProtoAdapter.STRING.decode(reader)); break;
              case 3: builder.collation_title(ProtoAdapter.STRING.decode(reader)); break;
              case 4: builder.volume_num(ProtoAdapter.STRING.decode(reader)); break;
              case 5: builder.volume_title(ProtoAdapter.STRING.decode(reader)); break;
              case 6: builder.total_comics(ProtoAdapter.INT32.decode(reader)); break;
              case 7: builder.synopsis(ProtoAdapter.STRING.decode(reader)); break;
              case 8: builder.issue_position(ProtoAdapter.INT32.decode(reader)); break;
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
        public Storyline redact(Storyline value) {
          // Storyline has no nested messages, so only the unknown bytes are dropped.
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * Builder for IssueInfo. Its three list fields start as empty mutable lists and are public, so
     * decode and callers may add to them directly.
     */
    public static final class Builder extends Message.Builder<IssueInfo, Builder> {
      public Publisher publisher;

      public Series series;

      public String copyright;

      public Long print_publish_date;

      public Long digital_release_date;

      public String title;

      public String collation_title;

      public String synopsis;

      public Integer age_rating;

      public List<Genre> genre;

      public List<CreatorSection> creator_section;

      public List<Storyline> storyline;

      public ImageDescriptorSet cover_image;

      /**
       * The lists must exist before decode runs, because cases 10 to 12 call add on them without
       * checking for null.
       */
      public Builder() {
        genre = Internal.newMutableList();
        creator_section = Internal.newMutableList();
        storyline = Internal.newMutableList();
      }

      public Builder publisher(Publisher publisher) {
        this.publisher = publisher;
        return this;
      }

      public Builder series(Series series) {
        this.series = series;
        return this;
      }

      public Builder copyright(String copyright) {
        this.copyright = copyright;
        return this;
      }

      public Builder print_publish_date(Long print_publish_date) {
        this.print_publish_date = print_publish_date;
        return this;
      }

      public Builder digital_release_date(Long digital_release_date) {
        this.digital_release_date = digital_release_date;
        return this;
      }

      public Builder title(String title) {
        this.title = title;
        return this;
      }

      public Builder collation_title(String collation_title) {
        this.collation_title = collation_title;
        return this;
      }

      public Builder synopsis(String synopsis) {
        this.synopsis = synopsis;
        return this;
      }

      public Builder age_rating(Integer age_rating) {
        this.age_rating = age_rating;
        return this;
      }

      /**
       * Rejects a list that contains null, then stores the reference; the list is copied only at
       * build(). The creator_section and storyline setters below follow the same rule.
       */
      public Builder genre(List<Genre> genre) {
        Internal.checkElementsNotNull(genre);
        this.genre = genre;
        return this;
      }

      public Builder creator_section(List<CreatorSection> creator_section) {
        Internal.checkElementsNotNull(creator_section);
        this.creator_section = creator_section;
        return this;
      }

      public Builder storyline(List<Storyline> storyline) {
        Internal.checkElementsNotNull(storyline);
        this.storyline = storyline;
        return this;
      }

      public Builder cover_image(ImageDescriptorSet cover_image) {
        this.cover_image = cover_image;
        return this;
      }

      @Override
      public IssueInfo build() {
        // The list copies are made inside the IssueInfo constructor, so reusing this builder
        // afterwards cannot change the built message.
        return new IssueInfo(publisher, series, copyright, print_publish_date, digital_release_date, title, collation_title, synopsis, age_rating, genre, creator_section, storyline, cover_image, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_IssueInfo extends ProtoAdapter<IssueInfo> {
      ProtoAdapter_IssueInfo() {
        super(FieldEncoding.LENGTH_DELIMITED, IssueInfo.class);
      }

      @Override
      public int encodedSize(IssueInfo value) {
        // Repeated fields always go through asRepeated, which adds 0 when a list is empty;
        // singular fields are skipped when null. For example, title "X" under tag 6 costs 3 bytes
        // and age_rating 13 under tag 9 costs 2.
        return (value.publisher != null ? Publisher.ADAPTER.encodedSizeWithTag(1, value.publisher) : 0)
            + (value.series != null ? Series.ADAPTER.encodedSizeWithTag(2, value.series) : 0)
            + (value.copyright != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.copyright) : 0)
            + (value.print_publish_date != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.print_publish_date) : 0)
            + (value.digital_release_date != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.digital_release_date) : 0)
            + (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.title) : 0)
            + (value.collation_title != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.collation_title) : 0)
            + (value.synopsis != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.synopsis) : 0)
            + (value.age_rating != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.age_rating) : 0)
            + Genre.ADAPTER.asRepeated().encodedSizeWithTag(10, value.genre)
            + CreatorSection.ADAPTER.asRepeated().encodedSizeWithTag(11, value.creator_section)
            + Storyline.ADAPTER.asRepeated().encodedSizeWithTag(12, value.storyline)
            + (value.cover_image != null ? ImageDescriptorSet.ADAPTER.encodedSizeWithTag(13, value.cover_image) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, IssueInfo value) throws IOException {
        // The lists are written between age_rating and cover_image, so the output stays in tag
        // order 1 to 13.
        if (value.publisher != null) Publisher.ADAPTER.encodeWithTag(writer, 1, value.publisher);
        if (value.series != null) Series.ADAPTER.encodeWithTag(writer, 2, value.series);
        if (value.copyright != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.copyright);
        if (value.print_publish_date != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.print_publish_date);
        if (value.digital_release_date != null) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.digital_release_date);
        if (value.title != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.title);
        if (value.collation_title != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.collation_title);
        if (value.synopsis != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.synopsis);
        if (value.age_rating != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.age_rating);
        Genre.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.genre);
        CreatorSection.ADAPTER.asRepeated().encodeWithTag(writer, 11, value.creator_section);
        Storyline.ADAPTER.asRepeated().encodeWithTag(writer, 12, value.storyline);
        if (value.cover_image != null) ImageDescriptorSet.ADAPTER.encodeWithTag(writer, 13, value.cover_image);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public IssueInfo decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        // Tags 10 to 12 append one element per occurrence. Every other known tag overwrites, so a
        // second tag-1 record replaces the earlier Publisher without merging the two.
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.publisher(Publisher.ADAPTER.decode(reader)); break;
            case 2: builder.series(Series.ADAPTER.decode(reader)); break;
            case 3: builder.copyright(ProtoAdapter.STRING.decode(reader)); break;
            case 4: builder.print_publish_date(ProtoAdapter.INT64.decode(reader)); break;
            case 5: builder.digital_release_date(ProtoAdapter.INT64.decode(reader)); break;
            case 6: builder.title(ProtoAdapter.STRING.decode(reader)); break;
            case 7: builder.collation_title(ProtoAdapter.STRING.decode(reader)); break;
            case 8: builder.synopsis(ProtoAdapter.STRING.decode(reader)); break;
            case 9: builder.age_rating(ProtoAdapter.INT32.decode(reader)); break;
            case 10: builder.genre.add(Genre.ADAPTER.decode(reader)); break;
            case 11: builder.creator_section.add(CreatorSection.ADAPTER.decode(reader)); break;
            case 12: builder.storyline.add(Storyline.ADAPTER.decode(reader)); break;
            case 13: builder.cover_image(ImageDescriptorSet.ADAPTER.decode(reader)); break;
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
      public IssueInfo redact(IssueInfo value) {
        // Walks every nested message and every list element, so unknown fields are removed
        // throughout the IssueInfo subtree and not only at this level.
        Builder builder = value.newBuilder();
        if (builder.publisher != null) builder.publisher = Publisher.ADAPTER.redact(builder.publisher);
        if (builder.series != null) builder.series = Series.ADAPTER.redact(builder.series);
        Internal.redactElements(builder.genre, Genre.ADAPTER);
        Internal.redactElements(builder.creator_section, CreatorSection.ADAPTER);
        Internal.redactElements(builder.storyline, Storyline.ADAPTER);
        if (builder.cover_image != null) builder.cover_image = ImageDescriptorSet.ADAPTER.redact(builder.cover_image);
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Reading data: an ordered list of Page, two booleans, two int32 options, and two default
   * ColorProto values at book level.
   */
  public static final class BookInfo extends Message<BookInfo, BookInfo.Builder> {
    public static final ProtoAdapter<BookInfo> ADAPTER = new ProtoAdapter_BookInfo();

    private static final long serialVersionUID = 0L;

    /**
     * false is the default for tags 2 and 5, but a decoded message without those tags holds null.
     * Three states are therefore possible: null, false and true.
     */
    public static final Boolean DEFAULT_FORCE_GUIDED = false;

    public static final Integer DEFAULT_MANGA_FORMAT = 0;

    public static final Integer DEFAULT_ENCRYPTION = 0;

    public static final Boolean DEFAULT_RIGHT_TO_LEFT = false;

    /**
     * Pages keep their wire order in this list, which is never null after construction.
     */
    @WireField(
        tag = 1,
        adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$BookInfo$Page#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<Page> page;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean force_guided;

    /**
     * A raw int32; this class gives its values no meaning and does no range check.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer manga_format;

    /**
     * Also a raw int32. Encoding, decoding and redaction copy it unchanged.
     */
    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer encryption;

    @WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean right_to_left;

    @WireField(
        tag = 6,
        adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER"
    )
    public final ColorProto default_bg_color;

    /**
     * The same name as Page.default_mask_color but a separate field at book level; no code here
     * combines or falls back between the two.
     */
    @WireField(
        tag = 7,
        adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER"
    )
    public final ColorProto default_mask_color;

    public BookInfo(List<Page> page, Boolean force_guided, Integer manga_format, Integer encryption, Boolean right_to_left, ColorProto default_bg_color, ColorProto default_mask_color) {
      this(page, force_guided, manga_format, encryption, right_to_left, default_bg_color, default_mask_color, ByteString.EMPTY);
    }

    /**
     * Only page is copied and checked; the flags and colours are stored as given.
     */
    public BookInfo(List<Page> page, Boolean force_guided, Integer manga_format, Integer encryption, Boolean right_to_left, ColorProto default_bg_color, ColorProto default_mask_color, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.page = Internal.immutableCopyOf("page", page);
      this.force_guided = force_guided;
      this.manga_format = manga_format;
      this.encryption = encryption;
      this.right_to_left = right_to_left;
      this.default_bg_color = default_bg_color;
      this.default_mask_color = default_mask_color;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      // The builder gets a mutable copy of the page list; the Page objects inside it are shared.
      builder.page = Internal.copyOf("page", page);
      builder.force_guided = force_guided;
      builder.manga_format = manga_format;
      builder.encryption = encryption;
      builder.right_to_left = right_to_left;
      builder.default_bg_color = default_bg_color;
      builder.default_mask_color = default_mask_color;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof BookInfo)) return false;
      BookInfo o = (BookInfo) other;
      // The page list is compared element by element, so the same pages in a different order make
      // two books unequal.
      return unknownFields().equals(o.unknownFields())
          && page.equals(o.page)
          && Internal.equals(force_guided, o.force_guided)
          && Internal.equals(manga_format, o.manga_format)
          && Internal.equals(encryption, o.encryption)
          && Internal.equals(right_to_left, o.right_to_left)
          && Internal.equals(default_bg_color, o.default_bg_color)
          && Internal.equals(default_mask_color, o.default_mask_color);
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, and null adds 0 here, so the three
     * states of force_guided each give a different contribution.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + page.hashCode();
        result = result * 37 + (force_guided != null ? force_guided.hashCode() : 0);
        result = result * 37 + (manga_format != null ? manga_format.hashCode() : 0);
        result = result * 37 + (encryption != null ? encryption.hashCode() : 0);
        result = result * 37 + (right_to_left != null ? right_to_left.hashCode() : 0);
        result = result * 37 + (default_bg_color != null ? default_bg_color.hashCode() : 0);
        result = result * 37 + (default_mask_color != null ? default_mask_color.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // An empty page list and null values are left out, so a book with only right_to_left true
      // prints BookInfo{right_to_left=true}.
      if (!page.isEmpty()) builder.append(", page=").append(page);
      if (force_guided != null) builder.append(", force_guided=").append(force_guided);
      if (manga_format != null) builder.append(", manga_format=").append(manga_format);
      if (encryption != null) builder.append(", encryption=").append(encryption);
      if (right_to_left != null) builder.append(", right_to_left=").append(right_to_left);
      if (default_bg_color != null) builder.append(", default_bg_color=").append(default_bg_color);
      if (default_mask_color != null) builder.append(", default_mask_color=").append(default_mask_color);
      return builder.replace(0, 2, "BookInfo{").append('}').toString();
    }

    /**
     * One page: background and default mask colours, a PageFlow, its images as an
     * ImageDescriptorSet, and a list of Panel rectangles.
     */
    public static final class Page extends Message<Page, Page.Builder> {
      public static final ProtoAdapter<Page> ADAPTER = new ProtoAdapter_Page();

      private static final long serialVersionUID = 0L;

      /**
       * SINGLE is number 0; a page decoded without tag 3, or with an unmapped number, has flow
       * null rather than SINGLE.
       */
      public static final PageFlow DEFAULT_FLOW = PageFlow.SINGLE;

      @WireField(
          tag = 1,
          adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER"
      )
      public final ColorProto bg_color;

      @WireField(
          tag = 2,
          adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER"
      )
      public final ColorProto default_mask_color;

      /**
       * If decode finds an unmapped flow number, it keeps that number in the unknown fields and
       * leaves flow null.
       */
      @WireField(
          tag = 3,
          adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$BookInfo$Page$PageFlow#ADAPTER"
      )
      public final PageFlow flow;

      @WireField(
          tag = 4,
          adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$ImageDescriptorSet#ADAPTER"
      )
      public final ImageDescriptorSet descriptor_set;

      /**
       * Panels keep their wire order, and the list is never null after construction.
       */
      @WireField(
          tag = 5,
          adapter = "com.elnovel.protobuf.fileformat.BinaryComicProto$BookInfo$Page$Panel#ADAPTER",
          label = WireField.Label.REPEATED
      )
      public final List<Panel> panel;

      public Page(ColorProto bg_color, ColorProto default_mask_color, PageFlow flow, ImageDescriptorSet descriptor_set, List<Panel> panel) {
        this(bg_color, default_mask_color, flow, descriptor_set, panel, ByteString.EMPTY);
      }

      /**
       * The panel list is copied and checked for nulls; the colours, flow and descriptor_set are
       * stored as given.
       */
      public Page(ColorProto bg_color, ColorProto default_mask_color, PageFlow flow, ImageDescriptorSet descriptor_set, List<Panel> panel, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.bg_color = bg_color;
        this.default_mask_color = default_mask_color;
        this.flow = flow;
        this.descriptor_set = descriptor_set;
        this.panel = Internal.immutableCopyOf("panel", panel);
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.bg_color = bg_color;
        builder.default_mask_color = default_mask_color;
        builder.flow = flow;
        builder.descriptor_set = descriptor_set;
        builder.panel = Internal.copyOf("panel", panel);
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Page)) return false;
        Page o = (Page) other;
        // flow compares by enum identity and panel by ordered list equality, so the same panels in
        // a different order make two pages unequal.
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(bg_color, o.bg_color)
            && Internal.equals(default_mask_color, o.default_mask_color)
            && Internal.equals(flow, o.flow)
            && Internal.equals(descriptor_set, o.descriptor_set)
            && panel.equals(o.panel);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (bg_color != null ? bg_color.hashCode() : 0);
          result = result * 37 + (default_mask_color != null ? default_mask_color.hashCode() : 0);
          result = result * 37 + (flow != null ? flow.hashCode() : 0);
          result = result * 37 + (descriptor_set != null ? descriptor_set.hashCode() : 0);
          result = result * 37 + panel.hashCode();
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (bg_color != null) builder.append(", bg_color=").append(bg_color);
        if (default_mask_color != null) builder.append(", default_mask_color=").append(default_mask_color);
        if (flow != null) builder.append(", flow=").append(flow);
        if (descriptor_set != null) builder.append(", descriptor_set=").append(descriptor_set);
        if (!panel.isEmpty()) builder.append(", panel=").append(panel);
        return builder.replace(0, 2, "Page{").append('}').toString();
      }

      /**
       * SINGLE and SPREAD map to wire numbers 0 and 1; the number, not the declaration position,
       * is what encode writes.
       */
      public enum PageFlow implements WireEnum {
        SINGLE(0),

        SPREAD(1);

        public static final ProtoAdapter<PageFlow> ADAPTER = ProtoAdapter.newEnumAdapter(PageFlow.class);

        private final int value;

        PageFlow(int value) {
          this.value = value;
        }

        /**
         * Return the constant for {@code value} or null.
         */
        public static PageFlow fromValue(int value) {
          // 0 and 1 map to constants; any other number returns null, and Page's decode then keeps
          // that number as an unknown varint.
          switch (value) {
            case 0: return SINGLE;
            case 1: return SPREAD;
            default: return null;
          }
        }

        @Override
        public int getValue() {
          return value;
        }
      }

      /**
       * A rectangle given by four float fields plus an optional mask colour; repeated under Page
       * tag 5.
       */
      public static final class Panel extends Message<Panel, Panel.Builder> {
        public static final ProtoAdapter<Panel> ADAPTER = new ProtoAdapter_Panel();

        private static final long serialVersionUID = 0L;

        /**
         * Absent coordinates stay null rather than taking the value 0.0f.
         */
        public static final Float DEFAULT_TRANSFORM_X = 0.0f;

        public static final Float DEFAULT_TRANSFORM_Y = 0.0f;

        public static final Float DEFAULT_TRANSFORM_WIDTH = 0.0f;

        public static final Float DEFAULT_TRANSFORM_HEIGHT = 0.0f;

        /**
         * FLOAT is fixed32, so any coordinate that is set always costs the key plus 4 bytes, 5 in
         * total, whatever its value.
         */
        @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
        )
        public final Float transform_x;

        @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
        )
        public final Float transform_y;

        @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
        )
        public final Float transform_width;

        @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
        )
        public final Float transform_height;

        @WireField(
            tag = 5,
            adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER"
        )
        public final ColorProto mask_color;

        public Panel(Float transform_x, Float transform_y, Float transform_width, Float transform_height, ColorProto mask_color) {
          this(transform_x, transform_y, transform_width, transform_height, mask_color, ByteString.EMPTY);
        }

        public Panel(Float transform_x, Float transform_y, Float transform_width, Float transform_height, ColorProto mask_color, ByteString unknownFields) {
          super(ADAPTER, unknownFields);
          this.transform_x = transform_x;
          this.transform_y = transform_y;
          this.transform_width = transform_width;
          this.transform_height = transform_height;
          this.mask_color = mask_color;
        }

        @Override
        public Builder newBuilder() {
          Builder builder = new Builder();
          builder.transform_x = transform_x;
          builder.transform_y = transform_y;
          builder.transform_width = transform_width;
          builder.transform_height = transform_height;
          builder.mask_color = mask_color;
          builder.addUnknownFields(unknownFields());
          return builder;
        }

        @Override
        public boolean equals(Object other) {
          if (other == this) return true;
          if (!(other instanceof Panel)) return false;
          Panel o = (Panel) other;
          // Float.equals compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f,
          // unlike ==.
          return unknownFields().equals(o.unknownFields())
              && Internal.equals(transform_x, o.transform_x)
              && Internal.equals(transform_y, o.transform_y)
              && Internal.equals(transform_width, o.transform_width)
              && Internal.equals(transform_height, o.transform_height)
              && Internal.equals(mask_color, o.mask_color);
        }

        @Override
        public int hashCode() {
          int result = hashCode;
          if (result == 0) {
            result = unknownFields().hashCode();
            // Float.hashCode is derived from the bit pattern too, so it agrees with equals,
            // including for NaN and -0.0f.
            result = result * 37 + (transform_x != null ? transform_x.hashCode() : 0);
            result = result * 37 + (transform_y != null ? transform_y.hashCode() : 0);
            result = result * 37 + (transform_width != null ? transform_width.hashCode() : 0);
            result = result * 37 + (transform_height != null ? transform_height.hashCode() : 0);
            result = result * 37 + (mask_color != null ? mask_color.hashCode() : 0);
            hashCode = result;
          }
          return result;
        }

        @Override
        public String toString() {
          StringBuilder builder = new StringBuilder();
          if (transform_x != null) builder.append(", transform_x=").append(transform_x);
          if (transform_y != null) builder.append(", transform_y=").append(transform_y);
          if (transform_width != null) builder.append(", transform_width=").append(transform_width);
          if (transform_height != null) builder.append(", transform_height=").append(transform_height);
          if (mask_color != null) builder.append(", mask_color=").append(mask_color);
          return builder.replace(0, 2, "Panel{").append('}').toString();
        }

        public static final class Builder extends Message.Builder<Panel, Builder> {
          public Float transform_x;

          public Float transform_y;

          public Float transform_width;

          public Float transform_height;

          public ColorProto mask_color;

          public Builder transform_x(Float transform_x) {
            this.transform_x = transform_x;
            return this;
          }

          public Builder transform_y(Float transform_y) {
            this.transform_y = transform_y;
            return this;
          }

          public Builder transform_width(Float transform_width) {
            this.transform_width = transform_width;
            return this;
          }

          public Builder transform_height(Float transform_height) {
            this.transform_height = transform_height;
            return this;
          }

          public Builder mask_color(ColorProto mask_color) {
            this.mask_color = mask_color;
            return this;
          }

          @Override
          public Panel build() {
            return new Panel(transform_x, transform_y, transform_width, transform_height, mask_color, super.buildUnknownFields());
          }
        }

        private static final class ProtoAdapter_Panel extends ProtoAdapter<Panel> {
          ProtoAdapter_Panel() {
            super(FieldEncoding.LENGTH_DELIMITED, Panel.class);
          }

          @Override
          public int encodedSize(Panel value) {
            // With four coordinates and no colour the size is 4 × 5 = 20 bytes plus the unknown
            // bytes.
            return (value.transform_x != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.transform_x) : 0)
                + (value.transform_y != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.transform_y) : 0)
                + (value.transform_width != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.transform_width) : 0)
                + (value.transform_height != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.transform_height) : 0)
                + (value.mask_color != null ? ColorProto.ADAPTER.encodedSizeWithTag(5, value.mask_color) : 0)
                + value.unknownFields().size();
          }

          @Override
          public void encode(ProtoWriter writer, Panel value) throws IOException {
            if (value.transform_x != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.transform_x);
            if (value.transform_y != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.transform_y);
            if (value.transform_width != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.transform_width);
            if (value.transform_height != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.transform_height);
            if (value.mask_color != null) ColorProto.ADAPTER.encodeWithTag(writer, 5, value.mask_color);
            writer.writeBytes(value.unknownFields());
          }

          @Override
          public Panel decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
              switch (tag) {
                // Each float is read as four little-endian bytes. A repeated tag overwrites, so
                // only the last value of each coordinate is kept.
                case 1: builder.transform_x(ProtoAdapter.FLOAT.decode(reader)); break;
                case 2: builder.transform_y(ProtoAdapter.FLOAT.decode(reader)); break;
                case 3: builder.transform_width(ProtoAdapter.FLOAT.decode(reader)); break;
                case 4: builder.transform_height(ProtoAdapter.FLOAT.decode(reader)); break;
                case 5: builder.mask_color(ColorProto.ADAPTER.decode(reader)); break;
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
          public Panel redact(Panel value) {
            Builder builder = value.newBuilder();
            // The coordinates are kept; only mask_color is passed on to ColorProto's redaction,
            // and the unknown bytes are dropped.
            if (builder.mask_color != null) builder.mask_color = ColorProto.ADAPTER.redact(builder.mask_color);
            builder.clearUnknownFields();
            return builder.build();
          }
        }
      }

      public static final class Builder extends Message.Builder<Page, Builder> {
        public ColorProto bg_color;

        public ColorProto default_mask_color;

        public PageFlow flow;

        public ImageDescriptorSet descriptor_set;

        public List<Panel> panel;

        /**
         * The panel list must exist before decode, because case 5 appends to it directly.
         */
        public Builder() {
          panel = Internal.newMutableList();
        }

        public Builder bg_color(ColorProto bg_color) {
          this.bg_color = bg_color;
          return this;
        }

        public Builder default_mask_color(ColorProto default_mask_color) {
          this.default_mask_color = default_mask_color;
          return this;
        }

        public Builder flow(PageFlow flow) {
          this.flow = flow;
          return this;
        }

        public Builder descriptor_set(ImageDescriptorSet descriptor_set) {
          this.descriptor_set = descriptor_set;
          return this;
        }

        /**
         * Keeps the caller's list after checking it for nulls; the Page constructor copies it at
         * build().
         */
        public Builder panel(List<Panel> panel) {
          Internal.checkElementsNotNull(panel);
          this.panel = panel;
          return this;
        }

        @Override
        public Page build() {
          return new Page(bg_color, default_mask_color, flow, descriptor_set, panel, super.buildUnknownFields());
        }
      }

      private static final class ProtoAdapter_Page extends ProtoAdapter<Page> {
        ProtoAdapter_Page() {
          super(FieldEncoding.LENGTH_DELIMITED, Page.class);
        }

        @Override
        public int encodedSize(Page value) {
          // The page's size includes every panel's key, length and body, and descriptor_set's
          // nested descriptors, so one large page can dominate its BookInfo's length prefix.
          return (value.bg_color != null ? ColorProto.ADAPTER.encodedSizeWithTag(1, value.bg_color) : 0)
              + (value.default_mask_color != null ? ColorProto.ADAPTER.encodedSizeWithTag(2, value.default_mask_color) : 0)
              + (value.flow != null ? PageFlow.ADAPTER.encodedSizeWithTag(3, value.flow) : 0)
              + (value.descriptor_set != null ? ImageDescriptorSet.ADAPTER.encodedSizeWithTag(4, value.descriptor_set) : 0)
              + Panel.ADAPTER.asRepeated().encodedSizeWithTag(5, value.panel)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Page value) throws IOException {
          if (value.bg_color != null) ColorProto.ADAPTER.encodeWithTag(writer, 1, value.bg_color);
          if (value.default_mask_color != null) ColorProto.ADAPTER.encodeWithTag(writer, 2, value.default_mask_color);
          if (value.flow != null) PageFlow.ADAPTER.encodeWithTag(writer, 3, value.flow);
          if (value.descriptor_set != null) ImageDescriptorSet.ADAPTER.encodeWithTag(writer, 4, value.descriptor_set);
          // Panels are written last, after descriptor_set, keeping tag order 1 to 5, and each
          // panel is its own tag-5 record.
          Panel.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.panel);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public Page decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.bg_color(ColorProto.ADAPTER.decode(reader)); break;
              case 2: builder.default_mask_color(ColorProto.ADAPTER.decode(reader)); break;
              // Same handling as the other enum fields: an unmapped number is stored as a VARINT
              // unknown field under tag 3, so a round trip keeps it while flow stays null.
              case 3: {
                try {
                  builder.flow(PageFlow.ADAPTER.decode(reader));
                } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                  builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                }
                break;
              }
              case 4: builder.descriptor_set(ImageDescriptorSet.ADAPTER.decode(reader)); break;
              // Appends one Panel per tag-5 record, so the list follows wire order.
              case 5: builder.panel.add(Panel.ADAPTER.decode(reader)); break;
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
        public Page redact(Page value) {
          // Redacts both colours, the image set and every panel, then drops the unknown bytes at
          // page level.
          Builder builder = value.newBuilder();
          if (builder.bg_color != null) builder.bg_color = ColorProto.ADAPTER.redact(builder.bg_color);
          if (builder.default_mask_color != null) builder.default_mask_color = ColorProto.ADAPTER.redact(builder.default_mask_color);
          if (builder.descriptor_set != null) builder.descriptor_set = ImageDescriptorSet.ADAPTER.redact(builder.descriptor_set);
          Internal.redactElements(builder.panel, Panel.ADAPTER);
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * Builder for BookInfo; page starts as an empty mutable list, and the other fields start as
     * null.
     */
    public static final class Builder extends Message.Builder<BookInfo, Builder> {
      public List<Page> page;

      public Boolean force_guided;

      public Integer manga_format;

      public Integer encryption;

      public Boolean right_to_left;

      public ColorProto default_bg_color;

      public ColorProto default_mask_color;

      /**
       * Needed because decode's case 1 calls page.add without a null check.
       */
      public Builder() {
        page = Internal.newMutableList();
      }

      /**
       * Rejects a list that contains null, then keeps the reference; build() copies it.
       */
      public Builder page(List<Page> page) {
        Internal.checkElementsNotNull(page);
        this.page = page;
        return this;
      }

      public Builder force_guided(Boolean force_guided) {
        this.force_guided = force_guided;
        return this;
      }

      public Builder manga_format(Integer manga_format) {
        this.manga_format = manga_format;
        return this;
      }

      public Builder encryption(Integer encryption) {
        this.encryption = encryption;
        return this;
      }

      public Builder right_to_left(Boolean right_to_left) {
        this.right_to_left = right_to_left;
        return this;
      }

      public Builder default_bg_color(ColorProto default_bg_color) {
        this.default_bg_color = default_bg_color;
        return this;
      }

      public Builder default_mask_color(ColorProto default_mask_color) {
        this.default_mask_color = default_mask_color;
        return this;
      }

      @Override
      public BookInfo build() {
        // The page list is copied inside the BookInfo constructor, so the built book does not see
        // later edits to this builder's list.
        return new BookInfo(page, force_guided, manga_format, encryption, right_to_left, default_bg_color, default_mask_color, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_BookInfo extends ProtoAdapter<BookInfo> {
      ProtoAdapter_BookInfo() {
        super(FieldEncoding.LENGTH_DELIMITED, BookInfo.class);
      }

      @Override
      public int encodedSize(BookInfo value) {
        // The pages come first because the list is tag 1. A BOOL costs 2 bytes with its key, and
        // true or false cost the same.
        return Page.ADAPTER.asRepeated().encodedSizeWithTag(1, value.page)
            + (value.force_guided != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.force_guided) : 0)
            + (value.manga_format != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.manga_format) : 0)
            + (value.encryption != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.encryption) : 0)
            + (value.right_to_left != null ? ProtoAdapter.BOOL.encodedSizeWithTag(5, value.right_to_left) : 0)
            + (value.default_bg_color != null ? ColorProto.ADAPTER.encodedSizeWithTag(6, value.default_bg_color) : 0)
            + (value.default_mask_color != null ? ColorProto.ADAPTER.encodedSizeWithTag(7, value.default_mask_color) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, BookInfo value) throws IOException {
        // Writes every page as its own tag-1 record before the scalar options, matching tag order.
        Page.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.page);
        if (value.force_guided != null) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.force_guided);
        if (value.manga_format != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.manga_format);
        if (value.encryption != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.encryption);
        if (value.right_to_left != null) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.right_to_left);
        if (value.default_bg_color != null) ColorProto.ADAPTER.encodeWithTag(writer, 6, value.default_bg_color);
        if (value.default_mask_color != null) ColorProto.ADAPTER.encodeWithTag(writer, 7, value.default_mask_color);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public BookInfo decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // Each tag-1 record decodes one whole Page, including its panels and images, before
            // the next tag is read.
            case 1: builder.page.add(Page.ADAPTER.decode(reader)); break;
            case 2: builder.force_guided(ProtoAdapter.BOOL.decode(reader)); break;
            case 3: builder.manga_format(ProtoAdapter.INT32.decode(reader)); break;
            case 4: builder.encryption(ProtoAdapter.INT32.decode(reader)); break;
            case 5: builder.right_to_left(ProtoAdapter.BOOL.decode(reader)); break;
            case 6: builder.default_bg_color(ColorProto.ADAPTER.decode(reader)); break;
            case 7: builder.default_mask_color(ColorProto.ADAPTER.decode(reader)); break;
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
      public BookInfo redact(BookInfo value) {
        Builder builder = value.newBuilder();
        // Every page is redacted recursively, along with both default colours; the booleans and
        // int32 options are kept.
        Internal.redactElements(builder.page, Page.ADAPTER);
        if (builder.default_bg_color != null) builder.default_bg_color = ColorProto.ADAPTER.redact(builder.default_bg_color);
        if (builder.default_mask_color != null) builder.default_mask_color = ColorProto.ADAPTER.redact(builder.default_mask_color);
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Builder for the root message; all five fields start as null, so an untouched builder produces
   * a root that encodes to zero bytes.
   */
  public static final class Builder extends Message.Builder<BinaryComicProto, Builder> {
    public String comic_id;

    public String version;

    public Format format;

    public IssueInfo issue_info;

    public BookInfo book_info;

    public Builder comic_id(String comic_id) {
      this.comic_id = comic_id;
      return this;
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder format(Format format) {
      this.format = format;
      return this;
    }

    public Builder issue_info(IssueInfo issue_info) {
      this.issue_info = issue_info;
      return this;
    }

    public Builder book_info(BookInfo book_info) {
      this.book_info = book_info;
      return this;
    }

    @Override
    public BinaryComicProto build() {
      // No checks are made: a root without comic_id, issue_info or book_info is built the same way
      // as a full one.
      return new BinaryComicProto(comic_id, version, format, issue_info, book_info, super.buildUnknownFields());
    }
  }

  /**
   * Top-level adapter; its LENGTH_DELIMITED encoding matters only if a BinaryComicProto is itself
   * nested in another message.
   */
  private static final class ProtoAdapter_BinaryComic extends ProtoAdapter<BinaryComicProto> {
    ProtoAdapter_BinaryComic() {
      super(FieldEncoding.LENGTH_DELIMITED, BinaryComicProto.class);
    }

    @Override
    public int encodedSize(BinaryComicProto value) {
      // Sums the sizes of the five fields, where issue_info and book_info recurse through the
      // whole tree, so this call walks every page and panel once.
      return (value.comic_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.comic_id) : 0)
          + (value.version != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.version) : 0)
          + (value.format != null ? Format.ADAPTER.encodedSizeWithTag(3, value.format) : 0)
          + (value.issue_info != null ? IssueInfo.ADAPTER.encodedSizeWithTag(4, value.issue_info) : 0)
          + (value.book_info != null ? BookInfo.ADAPTER.encodedSizeWithTag(5, value.book_info) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BinaryComicProto value) throws IOException {
      if (value.comic_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.comic_id);
      if (value.version != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version);
      // format is written as its wire number, so STANDARD costs 2 bytes with its key.
      if (value.format != null) Format.ADAPTER.encodeWithTag(writer, 3, value.format);
      if (value.issue_info != null) IssueInfo.ADAPTER.encodeWithTag(writer, 4, value.issue_info);
      if (value.book_info != null) BookInfo.ADAPTER.encodeWithTag(writer, 5, value.book_info);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BinaryComicProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.comic_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.version(ProtoAdapter.STRING.decode(reader)); break;
          // Same handling as ImageDescriptor's tag 1: an unmapped Format number is kept as a
          // VARINT unknown field under tag 3 rather than dropped.
          case 3: {
            try {
              builder.format(Format.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: builder.issue_info(IssueInfo.ADAPTER.decode(reader)); break;
          case 5: builder.book_info(BookInfo.ADAPTER.decode(reader)); break;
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
    public BinaryComicProto redact(BinaryComicProto value) {
      // Redacts issue_info and book_info recursively, so unknown fields are removed at every level
      // of the tree; the comic_id, version and format values are kept.
      Builder builder = value.newBuilder();
      if (builder.issue_info != null) builder.issue_info = IssueInfo.ADAPTER.redact(builder.issue_info);
      if (builder.book_info != null) builder.book_info = BookInfo.ADAPTER.redact(builder.book_info);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
