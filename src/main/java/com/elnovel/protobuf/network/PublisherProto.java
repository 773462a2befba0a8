/*
 * Models a publisher record as an immutable Wire protobuf message, with two nested messages: a
 * link (title and target) and a style block (banner image, alignment, gradient and four colours).
 * Each of the three message types has the same parts: final public fields, a mutable Builder that
 * checks required fields in build(), and a private ProtoAdapter. Decoding runs adapter.decode into
 * a Builder and ends in build(). Encoding reads the message fields straight from the object.
 * newBuilder() goes the other way, copying a message back into a Builder so it can be edited and
 * rebuilt. Tag numbers in the WireField annotations, the encoders and the decoders must stay in
 * step.
 */
package com.elnovel.protobuf.network;

import com.elnovel.protobuf.common.ColorProto;
import com.elnovel.protobuf.common.GradientProto;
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

/**
 * Represents a publisher, made up of companies and imprints.
 */
public final class PublisherProto extends Message<PublisherProto, PublisherProto.Builder> {
  /**
   * Shared codec for this message type. The nested Style and LinkItem types each hold their own
   * ADAPTER, and the outer adapter delegates to them for tags 6 and 7.
   */
  public static final ProtoAdapter<PublisherProto> ADAPTER = new ProtoAdapter_Publisher();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants record the schema defaults, but nothing in this file applies them: an
   * absent optional field stays null after decoding or building, and callers must substitute a
   * default themselves.
   */
  public static final String DEFAULT_COMPANY_ID = "";

  public static final String DEFAULT_IMPRINT_ID = "";

  public static final String DEFAULT_NAME = "";

  public static final String DEFAULT_SITE_URL = "";

  public static final Boolean DEFAULT_HAS_STORYLINES = false;

  public static final Integer DEFAULT_TOTAL_SERIES = 0;

  /**
   * The id of the company.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String company_id;

  /**
   * The id of the imprint.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String imprint_id;

  /**
   * The name of the publisher.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String name;

  /**
   * A link to the publisher's website.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String site_url;

  /**
   * Image identifiers used to represent a small logo.
   */
  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER"
  )
  public final ImageSetProto small_logo;

  /**
   * Style information specifically for this publisher.
   */
  @WireField(
      tag = 6,
      adapter = "com.elnovel.protobuf.network.PublisherProto$Style#ADAPTER"
  )
  public final Style style;

  /**
   * List of link items.
   */
  @WireField(
      tag = 7,
      adapter = "com.elnovel.protobuf.network.PublisherProto$LinkItem#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<LinkItem> link_item;

  /**
   * Whether the publisher has storylines.
   */
  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean has_storylines;

  /**
   * The total number of series for the publisher.
   */
  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer total_series;

  /**
   * Convenience constructor for building in code; it passes ByteString.EMPTY so the message
   * carries no unknown fields.
   */
  public PublisherProto(String company_id, String imprint_id, String name, String site_url,
      ImageSetProto small_logo, Style style, List<LinkItem> link_item, Boolean has_storylines,
      Integer total_series) {
    this(company_id, imprint_id, name, site_url, small_logo, style, link_item, has_storylines, total_series, ByteString.EMPTY);
  }

  /**
   * Full constructor used by Builder.build() and by decoding. It does not itself check that
   * company_id, name and has_storylines are non-null; only Builder.build() enforces that.
   */
  public PublisherProto(String company_id, String imprint_id, String name, String site_url,
      ImageSetProto small_logo, Style style, List<LinkItem> link_item, Boolean has_storylines,
      Integer total_series, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.company_id = company_id;
    this.imprint_id = imprint_id;
    this.name = name;
    this.site_url = site_url;
    this.small_logo = small_logo;
    this.style = style;
    // Stores an unmodifiable copy of the list, so later changes to the caller's list cannot alter
    // this message. That immutability is what makes caching the hash code below valid.
    this.link_item = Internal.immutableCopyOf("link_item", link_item);
    this.has_storylines = has_storylines;
    this.total_series = total_series;
  }

  /**
   * Copies every field, plus the preserved unknown bytes, into a fresh Builder, so rebuilding
   * without edits gives a message equal to this one.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.company_id = company_id;
    builder.imprint_id = imprint_id;
    builder.name = name;
    builder.site_url = site_url;
    builder.small_logo = small_logo;
    builder.style = style;
    // The builder gets its own mutable copy of the list, because the message's list is
    // unmodifiable and builder code may add to it.
    builder.link_item = Internal.copyOf("link_item", link_item);
    builder.has_storylines = has_storylines;
    builder.total_series = total_series;
    // Carrying unknown fields across keeps data from newer schema versions when a message is
    // edited and re-encoded.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Compares unknown bytes first, then each field. Required fields use a direct equals() because
   * build() guarantees they are non-null, while optional fields go through the null-safe
   * Internal.equals.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PublisherProto)) return false;
    PublisherProto o = (PublisherProto) other;
    return unknownFields().equals(o.unknownFields())
        && company_id.equals(o.company_id)
        && Internal.equals(imprint_id, o.imprint_id)
        && name.equals(o.name)
        && Internal.equals(site_url, o.site_url)
        && Internal.equals(small_logo, o.small_logo)
        && Internal.equals(style, o.style)
        && link_item.equals(o.link_item)
        && has_storylines.equals(o.has_storylines)
        && Internal.equals(total_series, o.total_series);
  }

  /**
   * Lazily computes and caches the hash in the inherited hashCode field, where 0 means not yet
   * computed. If the true hash happens to be 0, it is simply recomputed on every call.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + company_id.hashCode();
      // Absent optional fields contribute 0, and each step multiplies the running value by 37. For
      // example, with unknown-field hash 0 and company_id hash 5, the value after this line's
      // predecessor is 5, and a null imprint_id makes it 5*37+0 = 185.
      result = result * 37 + (imprint_id != null ? imprint_id.hashCode() : 0);
      result = result * 37 + name.hashCode();
      result = result * 37 + (site_url != null ? site_url.hashCode() : 0);
      result = result * 37 + (small_logo != null ? small_logo.hashCode() : 0);
      result = result * 37 + (style != null ? style.hashCode() : 0);
      result = result * 37 + link_item.hashCode();
      result = result * 37 + has_storylines.hashCode();
      result = result * 37 + (total_series != null ? total_series.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Every part is appended with a leading ", ". The replace at the end swaps the first two
    // characters for the type name, and this works because company_id is always appended first.
    StringBuilder builder = new StringBuilder();
    builder.append(", company_id=").append(company_id);
    // Optional fields are printed only when set, and the link list only when it is non-empty.
    if (imprint_id != null) builder.append(", imprint_id=").append(imprint_id);
    builder.append(", name=").append(name);
    if (site_url != null) builder.append(", site_url=").append(site_url);
    if (small_logo != null) builder.append(", small_logo=").append(small_logo);
    if (style != null) builder.append(", style=").append(style);
    if (!link_item.isEmpty()) builder.append(", link_item=").append(link_item);
    builder.append(", has_storylines=").append(has_storylines);
    if (total_series != null) builder.append(", total_series=").append(total_series);
    // With company_id "c1", name "N" and has_storylines true (nothing else set), the result is
    // PublisherProto{company_id=c1, name=N, has_storylines=true}.
    return builder.replace(0, 2, "PublisherProto{").append('}').toString();
  }

  /**
   *  Contains links to other resources.
   */
  public static final class LinkItem extends Message<LinkItem, LinkItem.Builder> {
    /**
     * Codec for LinkItem, used both directly and through asRepeated() for the outer message's tag
     * 7.
     */
    public static final ProtoAdapter<LinkItem> ADAPTER = new ProtoAdapter_LinkItem();

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_DISPLAY_TITLE = "";

    public static final String DEFAULT_TARGET_URI = "";

    /**
     * The title of the item text to be displayed to the user.
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String display_title;

    /**
     * The target location.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String target_uri;

    /**
     * Builds a link with no unknown fields. Neither constructor checks for null, so non-null
     * values here rely on the caller or on Builder.build().
     */
    public LinkItem(String display_title, String target_uri) {
      this(display_title, target_uri, ByteString.EMPTY);
    }

    public LinkItem(String display_title, String target_uri, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.display_title = display_title;
      this.target_uri = target_uri;
    }

    /**
     * Returns an editable copy that includes any unknown fields, so round-tripping through the
     * builder loses no data.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.display_title = display_title;
      builder.target_uri = target_uri;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * Both fields are required, so they are compared with plain equals(); a null field, possible
     * only through the public constructor, would throw here.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof LinkItem)) return false;
      LinkItem o = (LinkItem) other;
      return unknownFields().equals(o.unknownFields())
          && display_title.equals(o.display_title)
          && target_uri.equals(o.target_uri);
    }

    /**
     * Same cached 37-multiplier scheme as the outer message, with both required fields always
     * included.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + display_title.hashCode();
        result = result * 37 + target_uri.hashCode();
        hashCode = result;
      }
      return result;
    }

    /**
     * Both fields are required, so both are always printed; the leading ", " is then replaced by
     * "LinkItem{".
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", display_title=").append(display_title);
      builder.append(", target_uri=").append(target_uri);
      return builder.replace(0, 2, "LinkItem{").append('}').toString();
    }

    /**
     * Mutable holder for decoding or assembling a LinkItem. Setting a field again overwrites its
     * earlier value.
     */
    public static final class Builder extends Message.Builder<LinkItem, Builder> {
      public String display_title;

      public String target_uri;

      public Builder() {
      }

      /**
       * The title of the item text to be displayed to the user.
       */
      public Builder display_title(String display_title) {
        this.display_title = display_title;
        return this;
      }

      /**
       * The target location.
       */
      public Builder target_uri(String target_uri) {
        this.target_uri = target_uri;
        return this;
      }

      /**
       * Rejects the build unless both display_title and target_uri are set. A decoded message
       * missing tag 1 or tag 2 fails here too, because decode() ends with this call.
       */
      @Override
      public LinkItem build() {
        if (display_title == null
            || target_uri == null) {
          throw Internal.missingRequiredFields(display_title, "display_title",
              target_uri, "target_uri");
        }
        // buildUnknownFields() collects whatever the decoder, or newBuilder(), added through
        // addUnknownField(s).
        return new LinkItem(display_title, target_uri, super.buildUnknownFields());
      }
    }

    /**
     * Registered as LENGTH_DELIMITED, so when a parent writes a LinkItem it writes a length prefix
     * taken from encodedSize() and then the bytes from encode().
     */
    private static final class ProtoAdapter_LinkItem extends ProtoAdapter<LinkItem> {
      ProtoAdapter_LinkItem() {
        super(FieldEncoding.LENGTH_DELIMITED, LinkItem.class);
      }

      /**
       * Must count exactly the bytes that encode() writes: both required strings with their tags,
       * plus the raw unknown-field bytes. Any mismatch would corrupt the length prefix a parent
       * writes.
       */
      @Override
      public int encodedSize(LinkItem value) {
        return ProtoAdapter.STRING.encodedSizeWithTag(1, value.display_title)
            + ProtoAdapter.STRING.encodedSizeWithTag(2, value.target_uri)
            + value.unknownFields().size();
      }

      /**
       * Writes the fields in tag order, then appends the unknown fields verbatim after the known
       * ones.
       */
      @Override
      public void encode(ProtoWriter writer, LinkItem value) throws IOException {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_title);
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.target_uri);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * beginMessage() and endMessage(token) bracket this message's bytes, so the loop stops at
       * its end even when it is nested inside a larger stream.
       */
      @Override
      public LinkItem decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        // nextTag() returns -1 at the end of this message. A tag that appears twice keeps the last
        // value, because each setter overwrites.
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.display_title(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.target_uri(ProtoAdapter.STRING.decode(reader)); break;
            // Any unrecognised tag is read with the raw adapter for its wire type and kept as an
            // unknown field, so it is re-emitted on encode.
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
       * Neither string field is touched, so redaction here only strips the unknown fields before
       * rebuilding.
       */
      @Override
      public LinkItem redact(LinkItem value) {
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Contains items to help with the styling of a publisher.
   */
  public static final class Style extends Message<Style, Style.Builder> {
    /**
     * Codec for Style, used by the outer adapter for the optional tag 6.
     */
    public static final ProtoAdapter<Style> ADAPTER = new ProtoAdapter_Style();

    private static final long serialVersionUID = 0L;

    /**
     * UNKNOWN is the schema default for the alignment enum. As with the outer defaults, the
     * decoder does not substitute it; a missing tag 2 leaves the field null and build() then
     * fails.
     */
    public static final ImageAlignmentProto DEFAULT_BANNER_ALIGNMENT = ImageAlignmentProto.UNKNOWN;

    /**
     * The banner image associated with the publisher.
     */
    @WireField(
        tag = 1,
        adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final ImageSetProto banner_image;

    /**
     * The alignment to be used for placing the banner on the background.
     */
    @WireField(
        tag = 2,
        adapter = "com.elnovel.protobuf.network.ImageAlignmentProto#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final ImageAlignmentProto banner_alignment;

    /**
     * Gradient to use for backgrounds.
     */
    @WireField(
        tag = 3,
        adapter = "com.elnovel.protobuf.common.GradientProto#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final GradientProto background_gradient;

    /**
     * The color that a title in the gallery should be displayed as.
     */
    @WireField(
        tag = 4,
        adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final ColorProto gallery_title_color;

    /**
     * The tint color of the rating star.
     */
    @WireField(
        tag = 5,
        adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final ColorProto rating_star_tint_color;

    /**
     * The tint color of the action buttons.
     */
    @WireField(
        tag = 6,
        adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final ColorProto action_button_tint_color;

    /**
     * The color of the links header.
     */
    @WireField(
        tag = 7,
        adapter = "com.elnovel.protobuf.common.ColorProto#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final ColorProto links_header_color;

    /**
     * Convenience constructor with no unknown fields. As in the outer type, null checks happen
     * only in Builder.build().
     */
    public Style(ImageSetProto banner_image, ImageAlignmentProto banner_alignment,
        GradientProto background_gradient, ColorProto gallery_title_color,
        ColorProto rating_star_tint_color, ColorProto action_button_tint_color,
        ColorProto links_header_color) {
      this(banner_image, banner_alignment, background_gradient, gallery_title_color, rating_star_tint_color, action_button_tint_color, links_header_color, ByteString.EMPTY);
    }

    public Style(ImageSetProto banner_image, ImageAlignmentProto banner_alignment,
        GradientProto background_gradient, ColorProto gallery_title_color,
        ColorProto rating_star_tint_color, ColorProto action_button_tint_color,
        ColorProto links_header_color, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.banner_image = banner_image;
      this.banner_alignment = banner_alignment;
      this.background_gradient = background_gradient;
      this.gallery_title_color = gallery_title_color;
      this.rating_star_tint_color = rating_star_tint_color;
      this.action_button_tint_color = action_button_tint_color;
      this.links_header_color = links_header_color;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.banner_image = banner_image;
      builder.banner_alignment = banner_alignment;
      builder.background_gradient = background_gradient;
      builder.gallery_title_color = gallery_title_color;
      builder.rating_star_tint_color = rating_star_tint_color;
      builder.action_button_tint_color = action_button_tint_color;
      builder.links_header_color = links_header_color;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * All seven fields are required, so each one uses direct equals() on the assumption that
     * build() has ensured they are non-null.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Style)) return false;
      Style o = (Style) other;
      return unknownFields().equals(o.unknownFields())
          && banner_image.equals(o.banner_image)
          && banner_alignment.equals(o.banner_alignment)
          && background_gradient.equals(o.background_gradient)
          && gallery_title_color.equals(o.gallery_title_color)
          && rating_star_tint_color.equals(o.rating_star_tint_color)
          && action_button_tint_color.equals(o.action_button_tint_color)
          && links_header_color.equals(o.links_header_color);
    }

    /**
     * Cached hash folding all seven required fields in declaration order, multiplying by 37 at
     * each step.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + banner_image.hashCode();
        result = result * 37 + banner_alignment.hashCode();
        result = result * 37 + background_gradient.hashCode();
        result = result * 37 + gallery_title_color.hashCode();
        result = result * 37 + rating_star_tint_color.hashCode();
        result = result * 37 + action_button_tint_color.hashCode();
        result = result * 37 + links_header_color.hashCode();
        hashCode = result;
      }
      return result;
    }

    /**
     * All seven fields are required and therefore printed unconditionally; the leading ", "
     * becomes "Style{".
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", banner_image=").append(banner_image);
      builder.append(", banner_alignment=").append(banner_alignment);
      builder.append(", background_gradient=").append(background_gradient);
      builder.append(", gallery_title_color=").append(gallery_title_color);
      builder.append(", rating_star_tint_color=").append(rating_star_tint_color);
      builder.append(", action_button_tint_color=").append(action_button_tint_color);
      builder.append(", links_header_color=").append(links_header_color);
      return builder.replace(0, 2, "Style{").append('}').toString();
    }

    /**
     * Builder holding the seven Style parts. Each one must be set, whether by setter or by
     * decoding, before build() succeeds.
     */
    public static final class Builder extends Message.Builder<Style, Builder> {
      public ImageSetProto banner_image;

      public ImageAlignmentProto banner_alignment;

      public GradientProto background_gradient;

      public ColorProto gallery_title_color;

      public ColorProto rating_star_tint_color;

      public ColorProto action_button_tint_color;

      public ColorProto links_header_color;

      public Builder() {
      }

      /**
       * The banner image associated with the publisher.
       */
      public Builder banner_image(ImageSetProto banner_image) {
        this.banner_image = banner_image;
        return this;
      }

      /**
       * The alignment to be used for placing the banner on the background.
       */
      public Builder banner_alignment(ImageAlignmentProto banner_alignment) {
        this.banner_alignment = banner_alignment;
        return this;
      }

      /**
       * Gradient to use for backgrounds.
       */
      public Builder background_gradient(GradientProto background_gradient) {
        this.background_gradient = background_gradient;
        return this;
      }

      /**
       * The color that a title in the gallery should be displayed as.
       */
      public Builder gallery_title_color(ColorProto gallery_title_color) {
        this.gallery_title_color = gallery_title_color;
        return this;
      }

      /**
       * The tint color of the rating star.
       */
      public Builder rating_star_tint_color(ColorProto rating_star_tint_color) {
        this.rating_star_tint_color = rating_star_tint_color;
        return this;
      }

      /**
       * The tint color of the action buttons.
       */
      public Builder action_button_tint_color(ColorProto action_button_tint_color) {
        this.action_button_tint_color = action_button_tint_color;
        return this;
      }

      /**
       * The color of the links header.
       */
      public Builder links_header_color(ColorProto links_header_color) {
        this.links_header_color = links_header_color;
        return this;
      }

      /**
       * Throws if any of the seven fields is still null, naming each one that is missing.
       */
      @Override
      public Style build() {
        if (banner_image == null
            || banner_alignment == null
            || background_gradient == null
            || gallery_title_color == null
            || rating_star_tint_color == null
            || action_button_tint_color == null
            || links_header_color == null) {
          throw Internal.missingRequiredFields(banner_image, "banner_image",
              banner_alignment, "banner_alignment",
              background_gradient, "background_gradient",
              gallery_title_color, "gallery_title_color",
              rating_star_tint_color, "rating_star_tint_color",
              action_button_tint_color, "action_button_tint_color",
              links_header_color, "links_header_color");
        }
        return new Style(banner_image, banner_alignment, background_gradient, gallery_title_color, rating_star_tint_color, action_button_tint_color, links_header_color, super.buildUnknownFields());
      }
    }

    /**
     * LENGTH_DELIMITED codec; a parent's length prefix for a Style is taken from encodedSize()
     * below.
     */
    private static final class ProtoAdapter_Style extends ProtoAdapter<Style> {
      ProtoAdapter_Style() {
        super(FieldEncoding.LENGTH_DELIMITED, Style.class);
      }

      /**
       * Sums the tagged size of each of the seven nested parts plus the raw unknown bytes. This
       * must match encode() field for field.
       */
      @Override
      public int encodedSize(Style value) {
        return ImageSetProto.ADAPTER.encodedSizeWithTag(1, value.banner_image)
            + ImageAlignmentProto.ADAPTER.encodedSizeWithTag(2, value.banner_alignment)
            + GradientProto.ADAPTER.encodedSizeWithTag(3, value.background_gradient)
            + ColorProto.ADAPTER.encodedSizeWithTag(4, value.gallery_title_color)
            + ColorProto.ADAPTER.encodedSizeWithTag(5, value.rating_star_tint_color)
            + ColorProto.ADAPTER.encodedSizeWithTag(6, value.action_button_tint_color)
            + ColorProto.ADAPTER.encodedSizeWithTag(7, value.links_header_color)
            + value.unknownFields().size();
      }

      /**
       * Writes the seven parts in ascending tag order, with unknown fields last.
       */
      @Override
      public void encode(ProtoWriter writer, Style value) throws IOException {
        ImageSetProto.ADAPTER.encodeWithTag(writer, 1, value.banner_image);
        ImageAlignmentProto.ADAPTER.encodeWithTag(writer, 2, value.banner_alignment);
        GradientProto.ADAPTER.encodeWithTag(writer, 3, value.background_gradient);
        ColorProto.ADAPTER.encodeWithTag(writer, 4, value.gallery_title_color);
        ColorProto.ADAPTER.encodeWithTag(writer, 5, value.rating_star_tint_color);
        ColorProto.ADAPTER.encodeWithTag(writer, 6, value.action_button_tint_color);
        ColorProto.ADAPTER.encodeWithTag(writer, 7, value.links_header_color);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Style decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.banner_image(ImageSetProto.ADAPTER.decode(reader)); break;
            // An enum number that this build of ImageAlignmentProto does not know throws
            // EnumConstantNotFoundException.
            case 2: {
              try {
                builder.banner_alignment(ImageAlignmentProto.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                // The unrecognised enum number is kept as a varint unknown field so that
                // re-encoding preserves it. banner_alignment stays unset, however, so build()
                // fails unless another tag 2 with a known value appears.
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            case 3: builder.background_gradient(GradientProto.ADAPTER.decode(reader)); break;
            case 4: builder.gallery_title_color(ColorProto.ADAPTER.decode(reader)); break;
            case 5: builder.rating_star_tint_color(ColorProto.ADAPTER.decode(reader)); break;
            case 6: builder.action_button_tint_color(ColorProto.ADAPTER.decode(reader)); break;
            case 7: builder.links_header_color(ColorProto.ADAPTER.decode(reader)); break;
            // Unknown tags are preserved in the same way as in LinkItem's decoder.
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
       * Redacts each nested message through its own adapter and drops unknown fields.
       * banner_alignment is an enum, so it is left as it is.
       */
      @Override
      public Style redact(Style value) {
        Builder builder = value.newBuilder();
        builder.banner_image = ImageSetProto.ADAPTER.redact(builder.banner_image);
        builder.background_gradient = GradientProto.ADAPTER.redact(builder.background_gradient);
        builder.gallery_title_color = ColorProto.ADAPTER.redact(builder.gallery_title_color);
        builder.rating_star_tint_color = ColorProto.ADAPTER.redact(builder.rating_star_tint_color);
        builder.action_button_tint_color = ColorProto.ADAPTER.redact(builder.action_button_tint_color);
        builder.links_header_color = ColorProto.ADAPTER.redact(builder.links_header_color);
        // Dropping unknown fields matters here because redaction cannot inspect their contents.
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Mutable counterpart of PublisherProto. Decoding fills it field by field, and build() checks
   * the three required fields.
   */
  public static final class Builder extends Message.Builder<PublisherProto, Builder> {
    public String company_id;

    public String imprint_id;

    public String name;

    public String site_url;

    public ImageSetProto small_logo;

    public Style style;

    public List<LinkItem> link_item;

    public Boolean has_storylines;

    public Integer total_series;

    public Builder() {
      // Starts with an empty mutable list, so decode() can append to link_item directly without a
      // null check.
      link_item = Internal.newMutableList();
    }

    /**
     * The id of the company.
     */
    public Builder company_id(String company_id) {
      this.company_id = company_id;
      return this;
    }

    /**
     * The id of the imprint.
     */
    public Builder imprint_id(String imprint_id) {
      this.imprint_id = imprint_id;
      return this;
    }

    /**
     * The name of the publisher.
     */
    public Builder name(String name) {
      this.name = name;
      return this;
    }

    /**
     * A link to the publisher's website.
     */
    public Builder site_url(String site_url) {
      this.site_url = site_url;
      return this;
    }

    /**
     * Image identifiers used to represent a small logo.
     */
    public Builder small_logo(ImageSetProto small_logo) {
      this.small_logo = small_logo;
      return this;
    }

    /**
     * Style information specifically for this publisher.
     */
    public Builder style(Style style) {
      this.style = style;
      return this;
    }

    /**
     * List of link items.
     */
    public Builder link_item(List<LinkItem> link_item) {
      // Throws if the list or any element is null. The builder stores this list itself, not a
      // copy, and the message constructor copies it at build time.
      Internal.checkElementsNotNull(link_item);
      this.link_item = link_item;
      return this;
    }

    /**
     * Whether the publisher has storylines.
     */
    public Builder has_storylines(Boolean has_storylines) {
      this.has_storylines = has_storylines;
      return this;
    }

    /**
     * The total number of series for the publisher.
     */
    public Builder total_series(Integer total_series) {
      this.total_series = total_series;
      return this;
    }

    /**
     * company_id, name and has_storylines are required. Leaving any of them null, including
     * through a decoded message that lacks tag 1, 3 or 8, throws here; every other field may stay
     * null, and link_item may be empty.
     */
    @Override
    public PublisherProto build() {
      if (company_id == null
          || name == null
          || has_storylines == null) {
        throw Internal.missingRequiredFields(company_id, "company_id",
            name, "name",
            has_storylines, "has_storylines");
      }
      return new PublisherProto(company_id, imprint_id, name, site_url, small_logo, style, link_item, has_storylines, total_series, super.buildUnknownFields());
    }
  }

  /**
   * Codec for the top-level message, delegating nested tags to the Style, LinkItem and
   * ImageSetProto adapters.
   */
  private static final class ProtoAdapter_Publisher extends ProtoAdapter<PublisherProto> {
    ProtoAdapter_Publisher() {
      super(FieldEncoding.LENGTH_DELIMITED, PublisherProto.class);
    }

    @Override
    public int encodedSize(PublisherProto value) {
      // Required fields are sized unconditionally, while optional fields add their size only when
      // non-null, mirroring encode() line by line. The repeated adapter sizes each LinkItem
      // separately, each with its own tag 7, and an empty list adds 0.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.company_id)
          + (value.imprint_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.imprint_id) : 0)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.name)
          + (value.site_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.site_url) : 0)
          + (value.small_logo != null ? ImageSetProto.ADAPTER.encodedSizeWithTag(5, value.small_logo) : 0)
          + (value.style != null ? Style.ADAPTER.encodedSizeWithTag(6, value.style) : 0)
          + LinkItem.ADAPTER.asRepeated().encodedSizeWithTag(7, value.link_item)
          + ProtoAdapter.BOOL.encodedSizeWithTag(8, value.has_storylines)
          + (value.total_series != null ? ProtoAdapter.UINT32.encodedSizeWithTag(9, value.total_series) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PublisherProto value) throws IOException {
      // Writes in ascending tag order. Required fields are written unconditionally because build()
      // guarantees they are present.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.company_id);
      if (value.imprint_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.imprint_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name);
      if (value.site_url != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.site_url);
      if (value.small_logo != null) ImageSetProto.ADAPTER.encodeWithTag(writer, 5, value.small_logo);
      if (value.style != null) Style.ADAPTER.encodeWithTag(writer, 6, value.style);
      // Writes one tagged, length-prefixed entry per list element, in list order; an empty list
      // writes nothing.
      LinkItem.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.link_item);
      ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.has_storylines);
      // total_series is declared UINT32 but held in a Java Integer, so wire values above
      // 2147483647 show up as negative numbers; for example, 4294967295 reads back as -1.
      if (value.total_series != null) ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.total_series);
      writer.writeBytes(value.unknownFields());
    }

    /**
     * Builds the message from a fresh Builder, routing each known tag to its setter or list and
     * keeping anything else as an unknown field.
     */
    @Override
    public PublisherProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.company_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.imprint_id(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.name(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.site_url(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.small_logo(ImageSetProto.ADAPTER.decode(reader)); break;
          case 6: builder.style(Style.ADAPTER.decode(reader)); break;
          // Each occurrence of tag 7 appends one LinkItem, so the list keeps the order in which
          // entries appeared in the input.
          case 7: builder.link_item.add(LinkItem.ADAPTER.decode(reader)); break;
          case 8: builder.has_storylines(ProtoAdapter.BOOL.decode(reader)); break;
          case 9: builder.total_series(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes this message's bounds before build(), so a missing required field surfaces as the
      // build() exception only after the bytes have been consumed.
      reader.endMessage(token);
      return builder.build();
    }

    /**
     * Returns a rebuilt copy rather than modifying the input, which is immutable.
     */
    @Override
    public PublisherProto redact(PublisherProto value) {
      Builder builder = value.newBuilder();
      // Only present nested messages are redacted, because the optional small_logo and style may
      // be null and the adapters are not called on null.
      if (builder.small_logo != null) builder.small_logo = ImageSetProto.ADAPTER.redact(builder.small_logo);
      if (builder.style != null) builder.style = Style.ADAPTER.redact(builder.style);
      // Redacts each LinkItem in the builder's own mutable copy of the list, made by newBuilder(),
      // so the original message's list is left unchanged.
      Internal.redactElements(builder.link_item, LinkItem.ADAPTER);
      // Unknown fields are cleared at every level, since their contents are never inspected.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
