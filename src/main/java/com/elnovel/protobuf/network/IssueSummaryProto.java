/*
 * Carries the summary of one issue as an immutable Wire message with 26 tagged fields. These cover
 * identifiers, titles and numbering, ratings, price fields, a cover ImageSetProto, format and
 * restriction flags, and an optional IntRange of collected issues. The constructors and Builder
 * take the same fields in tag order, newBuilder turns a message back into a Builder, and
 * ProtoAdapter_IssueSummary encodes, decodes and redacts it. A field absent from the input stays
 * null, while available_format is used everywhere without a null check and is printed only when
 * non-empty. Unrecognized tags, and tag-16 enum numbers with no matching constant, are kept as
 * unknown bytes and written back after the known fields.
 */
package com.elnovel.protobuf.network;

import com.elnovel.protobuf.common.PriceDataProto;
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

public final class IssueSummaryProto extends Message<IssueSummaryProto, IssueSummaryProto.Builder> {
  public static final ProtoAdapter<IssueSummaryProto> ADAPTER = new ProtoAdapter_IssueSummary();

  private static final long serialVersionUID = 0L;

  /**
   * Proto defaults for the scalar fields. Decode never fills them in, so an absent field stays
   * null, and callers that want these values must map null themselves.
   */
  public static final String DEFAULT_COMIC_ID = "";

  public static final String DEFAULT_SERIES_ID = "";

  public static final String DEFAULT_TITLE = "";

  public static final String DEFAULT_ISSUE_NUM = "";

  public static final String DEFAULT_VOLUME_NUM = "";

  public static final String DEFAULT_VOLUME_TITLE = "";

  public static final String DEFAULT_COLLATION_LETTER = "";

  public static final Integer DEFAULT_STAR_RATING = 0;

  public static final Long DEFAULT_STAR_RATING_COUNT = 0L;

  public static final String DEFAULT_SKU = "";

  public static final Integer DEFAULT_USD_PRICE_IN_CENTS = 0;

  public static final Integer DEFAULT_AGE_RATING = 0;

  public static final Integer DEFAULT_MANGA_FORMAT = 0;

  public static final Boolean DEFAULT_FORCE_GUIDED = false;

  public static final String DEFAULT_SHARE_URL = "";

  public static final Integer DEFAULT_PAGE_COUNT = 0;

  public static final String DEFAULT_LANGUAGE = "";

  public static final Integer DEFAULT_ISSUE_POSITION = 0;

  public static final String DEFAULT_SELLER_OF_RECORD = "";

  public static final Boolean DEFAULT_IS_RESTRICTED = false;

  public static final Integer DEFAULT_RESTRICTION_TYPE = 0;

  public static final Boolean DEFAULT_IS_BORROWABLE = false;

  /**
   * Tags 1 to 7 are strings. Each is written length-prefixed and left out entirely when null.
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
  public final String series_id;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String title;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String issue_num;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String volume_num;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String volume_title;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String collation_letter;

  /**
   * Tag 8, an INT32 varint that is omitted when null.
   */
  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer star_rating;

  /**
   * Tag 9 uses INT64, so this count can exceed 2147483647, the limit of the INT32 fields around
   * it.
   */
  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long star_rating_count;

  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String sku;

  /**
   * Tag 11, INT32, so the largest amount it can hold is 2147483647 cents. A negative value would
   * occupy ten bytes, because INT32 is sign-extended on the wire.
   */
  @WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer usd_price_in_cents;

  /**
   * Tag 12. One of three nested messages, with price_data and collected_issues, that redact passes
   * to its own adapter.
   */
  @WireField(
      tag = 12,
      adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER"
  )
  public final ImageSetProto cover_image;

  /**
   * Tags 13 and 14 are plain INT32 numbers rather than enum types, so any number decodes without
   * an enum lookup, unlike tag 16.
   */
  @WireField(
      tag = 13,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer age_rating;

  @WireField(
      tag = 14,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer manga_format;

  /**
   * Tags 15, 24 and 26 are BOOL varints. Null, false and true are three distinct states, and false
   * is written explicitly whenever it is set.
   */
  @WireField(
      tag = 15,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean force_guided;

  /**
   * Tag 16, a repeated enum. Each element is written as its own tagged varint, and on decode each
   * occurrence appends one element in input order, so duplicates are kept.
   */
  @WireField(
      tag = 16,
      adapter = "com.elnovel.protobuf.network.ComicFormatProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ComicFormatProto> available_format;

  @WireField(
      tag = 17,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String share_url;

  @WireField(
      tag = 18,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer page_count;

  @WireField(
      tag = 19,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String language;

  /**
   * Tag 20, a message from the common package, encoded, decoded and redacted by
   * PriceDataProto.ADAPTER.
   */
  @WireField(
      tag = 20,
      adapter = "com.elnovel.protobuf.common.PriceDataProto#ADAPTER"
  )
  public final PriceDataProto price_data;

  @WireField(
      tag = 21,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer issue_position;

  @WireField(
      tag = 22,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String seller_of_record;

  /**
   * Tag 23 holds the nested IntRange declared below; the adapter string names it with $ because it
   * is a nested class.
   */
  @WireField(
      tag = 23,
      adapter = "com.elnovel.protobuf.network.IssueSummaryProto$IntRange#ADAPTER"
  )
  public final IntRange collected_issues;

  @WireField(
      tag = 24,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean is_restricted;

  /**
   * Tag 25, an INT32 sitting beside the tag-24 flag. No rule between the two is enforced here.
   */
  @WireField(
      tag = 25,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer restriction_type;

  @WireField(
      tag = 26,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean is_borrowable;

  /**
   * Arguments must follow tag order, 1 to 26. Swapping two arguments of the same type, such as
   * title and issue_num, compiles but puts each value under the wrong tag.
   */
  public IssueSummaryProto(String comic_id, String series_id, String title, String issue_num, String volume_num, String volume_title, String collation_letter, Integer star_rating, Long star_rating_count, String sku, Integer usd_price_in_cents, ImageSetProto cover_image, Integer age_rating, Integer manga_format, Boolean force_guided, List<ComicFormatProto> available_format, String share_url, Integer page_count, String language, PriceDataProto price_data, Integer issue_position, String seller_of_record, IntRange collected_issues, Boolean is_restricted, Integer restriction_type, Boolean is_borrowable) {
    this(comic_id, series_id, title, issue_num, volume_num, volume_title, collation_letter, star_rating, star_rating_count, sku, usd_price_in_cents, cover_image, age_rating, manga_format, force_guided, available_format, share_url, page_count, language, price_data, issue_position, seller_of_record, collected_issues, is_restricted, restriction_type, is_borrowable, ByteString.EMPTY);
  }

  public IssueSummaryProto(String comic_id, String series_id, String title, String issue_num, String volume_num, String volume_title, String collation_letter, Integer star_rating, Long star_rating_count, String sku, Integer usd_price_in_cents, ImageSetProto cover_image, Integer age_rating, Integer manga_format, Boolean force_guided, List<ComicFormatProto> available_format, String share_url, Integer page_count, String language, PriceDataProto price_data, Integer issue_position, String seller_of_record, IntRange collected_issues, Boolean is_restricted, Integer restriction_type, Boolean is_borrowable, ByteString unknownFields) {
    // The superclass keeps the adapter and the unknown bytes that unknownFields() returns later.
    super(ADAPTER, unknownFields);
    this.comic_id = comic_id;
    this.series_id = series_id;
    this.title = title;
    this.issue_num = issue_num;
    this.volume_num = volume_num;
    this.volume_title = volume_title;
    this.collation_letter = collation_letter;
    this.star_rating = star_rating;
    this.star_rating_count = star_rating_count;
    this.sku = sku;
    this.usd_price_in_cents = usd_price_in_cents;
    this.cover_image = cover_image;
    this.age_rating = age_rating;
    this.manga_format = manga_format;
    this.force_guided = force_guided;
    // The list goes through Internal.immutableCopyOf under its field name. After that, equals,
    // hashCode, toString and both encoders use available_format with no null check.
    this.available_format = Internal.immutableCopyOf("available_format", available_format);
    this.share_url = share_url;
    this.page_count = page_count;
    this.language = language;
    this.price_data = price_data;
    this.issue_position = issue_position;
    this.seller_of_record = seller_of_record;
    this.collected_issues = collected_issues;
    this.is_restricted = is_restricted;
    this.restriction_type = restriction_type;
    this.is_borrowable = is_borrowable;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.comic_id = comic_id;
    builder.series_id = series_id;
    builder.title = title;
    builder.issue_num = issue_num;
    builder.volume_num = volume_num;
    builder.volume_title = volume_title;
    builder.collation_letter = collation_letter;
    builder.star_rating = star_rating;
    builder.star_rating_count = star_rating_count;
    builder.sku = sku;
    builder.usd_price_in_cents = usd_price_in_cents;
    builder.cover_image = cover_image;
    builder.age_rating = age_rating;
    builder.manga_format = manga_format;
    builder.force_guided = force_guided;
    // The builder receives Internal.copyOf of the list rather than the message's own list, because
    // a builder's list may be added to in place, as decode does. All other fields are shared
    // references to strings, boxed values and messages.
    builder.available_format = Internal.copyOf("available_format", available_format);
    builder.share_url = share_url;
    builder.page_count = page_count;
    builder.language = language;
    builder.price_data = price_data;
    builder.issue_position = issue_position;
    builder.seller_of_record = seller_of_record;
    builder.collected_issues = collected_issues;
    builder.is_restricted = is_restricted;
    builder.restriction_type = restriction_type;
    builder.is_borrowable = is_borrowable;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IssueSummaryProto)) return false;
    IssueSummaryProto o = (IssueSummaryProto) other;
    // Unknown bytes take part in equality. The repeated field is compared with List.equals, so
    // element order and duplicates both matter.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(comic_id, o.comic_id)
        && Internal.equals(series_id, o.series_id)
        && Internal.equals(title, o.title)
        && Internal.equals(issue_num, o.issue_num)
        && Internal.equals(volume_num, o.volume_num)
        && Internal.equals(volume_title, o.volume_title)
        && Internal.equals(collation_letter, o.collation_letter)
        && Internal.equals(star_rating, o.star_rating)
        && Internal.equals(star_rating_count, o.star_rating_count)
        && Internal.equals(sku, o.sku)
        && Internal.equals(usd_price_in_cents, o.usd_price_in_cents)
        && Internal.equals(cover_image, o.cover_image)
        && Internal.equals(age_rating, o.age_rating)
        && Internal.equals(manga_format, o.manga_format)
        && Internal.equals(force_guided, o.force_guided)
        && available_format.equals(o.available_format)
        && Internal.equals(share_url, o.share_url)
        && Internal.equals(page_count, o.page_count)
        && Internal.equals(language, o.language)
        && Internal.equals(price_data, o.price_data)
        && Internal.equals(issue_position, o.issue_position)
        && Internal.equals(seller_of_record, o.seller_of_record)
        && Internal.equals(collected_issues, o.collected_issues)
        && Internal.equals(is_restricted, o.is_restricted)
        && Internal.equals(restriction_type, o.restriction_type)
        && Internal.equals(is_borrowable, o.is_borrowable);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Computed once and cached in the inherited hashCode field, where 0 doubles as "not computed",
    // so a true hash of 0 is redone on every call. Fields are folded in tag order with factor 37;
    // the list contributes its List.hashCode and each null scalar contributes 0.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (comic_id != null ? comic_id.hashCode() : 0);
      result = result * 37 + (series_id != null ? series_id.hashCode() : 0);
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (issue_num != null ? issue_num.hashCode() : 0);
      result = result * 37 + (volume_num != null ? volume_num.hashCode() : 0);
      result = result * 37 + (volume_title != null ? volume_title.hashCode() : 0);
      result = result * 37 + (collation_letter != null ? collation_letter.hashCode() : 0);
      result = result * 37 + (star_rating != null ? star_rating.hashCode() : 0);
      result = result * 37 + (star_rating_count != null ? star_rating_count.hashCode() : 0);
      result = result * 37 + (sku != null ? sku.hashCode() : 0);
      result = result * 37 + (usd_price_in_cents != null ? usd_price_in_cents.hashCode() : 0);
      result = result * 37 + (cover_image != null ? cover_image.hashCode() : 0);
      result = result * 37 + (age_rating != null ? age_rating.hashCode() : 0);
      result = result * 37 + (manga_format != null ? manga_format.hashCode() : 0);
      result = result * 37 + (force_guided != null ? force_guided.hashCode() : 0);
      result = result * 37 + available_format.hashCode();
      result = result * 37 + (share_url != null ? share_url.hashCode() : 0);
      result = result * 37 + (page_count != null ? page_count.hashCode() : 0);
      result = result * 37 + (language != null ? language.hashCode() : 0);
      result = result * 37 + (price_data != null ? price_data.hashCode() : 0);
      result = result * 37 + (issue_position != null ? issue_position.hashCode() : 0);
      result = result * 37 + (seller_of_record != null ? seller_of_record.hashCode() : 0);
      result = result * 37 + (collected_issues != null ? collected_issues.hashCode() : 0);
      result = result * 37 + (is_restricted != null ? is_restricted.hashCode() : 0);
      result = result * 37 + (restriction_type != null ? restriction_type.hashCode() : 0);
      result = result * 37 + (is_borrowable != null ? is_borrowable.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (comic_id != null) builder.append(", comic_id=").append(comic_id);
    if (series_id != null) builder.append(", series_id=").append(series_id);
    if (title != null) builder.append(", title=").append(title);
    if (issue_num != null) builder.append(", issue_num=").append(issue_num);
    if (volume_num != null) builder.append(", volume_num=").append(volume_num);
    if (volume_title != null) builder.append(", volume_title=").append(volume_title);
    if (collation_letter != null) builder.append(", collation_letter=").append(collation_letter);
    if (star_rating != null) builder.append(", star_rating=").append(star_rating);
    if (star_rating_count != null) builder.append(", star_rating_count=").append(star_rating_count);
    if (sku != null) builder.append(", sku=").append(sku);
    if (usd_price_in_cents != null) builder.append(", usd_price_in_cents=").append(usd_price_in_cents);
    if (cover_image != null) builder.append(", cover_image=").append(cover_image);
    if (age_rating != null) builder.append(", age_rating=").append(age_rating);
    if (manga_format != null) builder.append(", manga_format=").append(manga_format);
    if (force_guided != null) builder.append(", force_guided=").append(force_guided);
    // An empty list is left out just as null scalars are, so a message with no fields set prints
    // as IssueSummaryProto{}.
    if (!available_format.isEmpty()) builder.append(", available_format=").append(available_format);
    if (share_url != null) builder.append(", share_url=").append(share_url);
    if (page_count != null) builder.append(", page_count=").append(page_count);
    if (language != null) builder.append(", language=").append(language);
    if (price_data != null) builder.append(", price_data=").append(price_data);
    if (issue_position != null) builder.append(", issue_position=").append(issue_position);
    if (seller_of_record != null) builder.append(", seller_of_record=").append(seller_of_record);
    if (collected_issues != null) builder.append(", collected_issues=").append(collected_issues);
    if (is_restricted != null) builder.append(", is_restricted=").append(is_restricted);
    if (restriction_type != null) builder.append(", restriction_type=").append(restriction_type);
    if (is_borrowable != null) builder.append(", is_borrowable=").append(is_borrowable);
    // Replaces the leading ", " of the first appended field with the type name; for example, a
    // message with only sku=X set prints IssueSummaryProto{sku=X}.
    return builder.replace(0, 2, "IssueSummaryProto{").append('}').toString();
  }

  /**
   * Two optional INT32 bounds, start at tag 1 and end at tag 2, used by the outer message for
   * collected_issues. Either may be null, and no ordering between them is checked.
   */
  public static final class IntRange extends Message<IntRange, IntRange.Builder> {
    public static final ProtoAdapter<IntRange> ADAPTER = new ProtoAdapter_IntRange();

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_START = 0;

    public static final Integer DEFAULT_END = 0;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer start;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer end;

    public IntRange(Integer start, Integer end) {
      this(start, end, ByteString.EMPTY);
    }

    public IntRange(Integer start, Integer end, ByteString unknownFields) {
      // Unknown bytes travel with the range so that a decoded range re-encodes its unrecognized
      // tags.
      super(ADAPTER, unknownFields);
      this.start = start;
      this.end = end;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.start = start;
      builder.end = end;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof IntRange)) return false;
      IntRange o = (IntRange) other;
      // Equality covers the unknown bytes as well as both bounds.
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(start, o.start)
          && Internal.equals(end, o.end);
    }

    @Override
    public int hashCode() {
      // Same caching scheme as the outer message: unknown bytes first, then start and then end,
      // each folded in with factor 37.
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (start != null ? start.hashCode() : 0);
        result = result * 37 + (end != null ? end.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (start != null) builder.append(", start=").append(start);
      if (end != null) builder.append(", end=").append(end);
      // A range with only end=5 set prints IntRange{end=5}; with neither bound set it prints
      // IntRange{}.
      return builder.replace(0, 2, "IntRange{").append('}').toString();
    }

    /**
     * Setters return this for chaining, and build() attaches any unknown bytes collected during
     * decode.
     */
    public static final class Builder extends Message.Builder<IntRange, Builder> {
      public Integer start;

      public Integer end;

      public Builder start(Integer start) {
        this.start = start;
        return this;
      }

      public Builder end(Integer end) {
        this.end = end;
        return this;
      }

      @Override
      public IntRange build() {
        return new IntRange(start, end, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_IntRange extends ProtoAdapter<IntRange> {
      ProtoAdapter_IntRange() {
        // LENGTH_DELIMITED, so the range is length-prefixed when written under the outer tag 23.
        super(FieldEncoding.LENGTH_DELIMITED, IntRange.class);
      }

      @Override
      public int encodedSize(IntRange value) {
        // Each present bound costs one key byte plus its varint, so start=1 and end=12 need 2 + 2
        // = 4 bytes. Under tag 23 the outer size adds a two-byte key (23 << 3 | 2 = 186 exceeds
        // 127) and one length byte, 7 bytes in all.
        return (value.start != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.start) : 0)
            + (value.end != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.end) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, IntRange value) throws IOException {
        if (value.start != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.start);
        if (value.end != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.end);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public IntRange decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        // Same loop as the outer decoder: a repeated bound overwrites the earlier one, and unknown
        // tags are kept.
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.start(ProtoAdapter.INT32.decode(reader)); break;
            case 2: builder.end(ProtoAdapter.INT32.decode(reader)); break;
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
      public IntRange redact(IntRange value) {
        // The range has no nested messages, so redaction only drops the unknown fields and both
        // bounds survive.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Mutable holder filled field by field, either by decode or from a message by newBuilder;
   * build() passes its current contents to the full constructor.
   */
  public static final class Builder extends Message.Builder<IssueSummaryProto, Builder> {
    public String comic_id;

    public String series_id;

    public String title;

    public String issue_num;

    public String volume_num;

    public String volume_title;

    public String collation_letter;

    public Integer star_rating;

    public Long star_rating_count;

    public String sku;

    public Integer usd_price_in_cents;

    public ImageSetProto cover_image;

    public Integer age_rating;

    public Integer manga_format;

    public Boolean force_guided;

    public List<ComicFormatProto> available_format;

    public String share_url;

    public Integer page_count;

    public String language;

    public PriceDataProto price_data;

    public Integer issue_position;

    public String seller_of_record;

    public IntRange collected_issues;

    public Boolean is_restricted;

    public Integer restriction_type;

    public Boolean is_borrowable;

    /**
     * Starts available_format as a mutable list, because decode appends to it directly instead of
     * going through the list setter.
     */
    public Builder() {
      available_format = Internal.newMutableList();
    }

    public Builder comic_id(String comic_id) {
      this.comic_id = comic_id;
      return this;
    }

    public Builder series_id(String series_id) {
      this.series_id = series_id;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder issue_num(String issue_num) {
      this.issue_num = issue_num;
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

    public Builder collation_letter(String collation_letter) {
      this.collation_letter = collation_letter;
      return this;
    }

    public Builder star_rating(Integer star_rating) {
      this.star_rating = star_rating;
      return this;
    }

    public Builder star_rating_count(Long star_rating_count) {
      this.star_rating_count = star_rating_count;
      return this;
    }

    public Builder sku(String sku) {
      this.sku = sku;
      return this;
    }

    public Builder usd_price_in_cents(Integer usd_price_in_cents) {
      this.usd_price_in_cents = usd_price_in_cents;
      return this;
    }

    public Builder cover_image(ImageSetProto cover_image) {
      this.cover_image = cover_image;
      return this;
    }

    public Builder age_rating(Integer age_rating) {
      this.age_rating = age_rating;
      return this;
    }

    public Builder manga_format(Integer manga_format) {
      this.manga_format = manga_format;
      return this;
    }

    public Builder force_guided(Boolean force_guided) {
      this.force_guided = force_guided;
      return this;
    }

    public Builder available_format(List<ComicFormatProto> available_format) {
      // Internal.checkElementsNotNull runs first, then the builder keeps the caller's list itself.
      // Changes the caller makes to that list before build() therefore reach the message.
      Internal.checkElementsNotNull(available_format);
      this.available_format = available_format;
      return this;
    }

    public Builder share_url(String share_url) {
      this.share_url = share_url;
      return this;
    }

    public Builder page_count(Integer page_count) {
      this.page_count = page_count;
      return this;
    }

    public Builder language(String language) {
      this.language = language;
      return this;
    }

    public Builder price_data(PriceDataProto price_data) {
      this.price_data = price_data;
      return this;
    }

    public Builder issue_position(Integer issue_position) {
      this.issue_position = issue_position;
      return this;
    }

    public Builder seller_of_record(String seller_of_record) {
      this.seller_of_record = seller_of_record;
      return this;
    }

    public Builder collected_issues(IntRange collected_issues) {
      this.collected_issues = collected_issues;
      return this;
    }

    public Builder is_restricted(Boolean is_restricted) {
      this.is_restricted = is_restricted;
      return this;
    }

    public Builder restriction_type(Integer restriction_type) {
      this.restriction_type = restriction_type;
      return this;
    }

    public Builder is_borrowable(Boolean is_borrowable) {
      this.is_borrowable = is_borrowable;
      return this;
    }

    @Override
    public IssueSummaryProto build() {
      // Passes the fields in constructor order plus the collected unknown bytes; the constructor
      // then stores the list through Internal.immutableCopyOf.
      return new IssueSummaryProto(comic_id, series_id, title, issue_num, volume_num, volume_title, collation_letter, star_rating, star_rating_count, sku, usd_price_in_cents, cover_image, age_rating, manga_format, force_guided, available_format, share_url, page_count, language, price_data, issue_position, seller_of_record, collected_issues, is_restricted, restriction_type, is_borrowable, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_IssueSummary extends ProtoAdapter<IssueSummaryProto> {
    ProtoAdapter_IssueSummary() {
      // LENGTH_DELIMITED because, when nested (as under IssueProto's tag 1), the message is
      // written as a length followed by its body.
      super(FieldEncoding.LENGTH_DELIMITED, IssueSummaryProto.class);
    }

    @Override
    public int encodedSize(IssueSummaryProto value) {
      // Adds the tagged size of every non-null field, the repeated field's tagged size, and the
      // raw unknown bytes. It must match encode exactly, because callers use it as the length
      // prefix. Tags 16 and above need a two-byte key, so comic_id "ab" costs 1+1+2 = 4 bytes,
      // while is_borrowable=true under tag 26 costs 2+1 = 3.
      return (value.comic_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.comic_id) : 0)
          + (value.series_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.series_id) : 0)
          + (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.title) : 0)
          + (value.issue_num != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.issue_num) : 0)
          + (value.volume_num != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.volume_num) : 0)
          + (value.volume_title != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.volume_title) : 0)
          + (value.collation_letter != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.collation_letter) : 0)
          + (value.star_rating != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.star_rating) : 0)
          + (value.star_rating_count != null ? ProtoAdapter.INT64.encodedSizeWithTag(9, value.star_rating_count) : 0)
          + (value.sku != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.sku) : 0)
          + (value.usd_price_in_cents != null ? ProtoAdapter.INT32.encodedSizeWithTag(11, value.usd_price_in_cents) : 0)
          + (value.cover_image != null ? ImageSetProto.ADAPTER.encodedSizeWithTag(12, value.cover_image) : 0)
          + (value.age_rating != null ? ProtoAdapter.INT32.encodedSizeWithTag(13, value.age_rating) : 0)
          + (value.manga_format != null ? ProtoAdapter.INT32.encodedSizeWithTag(14, value.manga_format) : 0)
          + (value.force_guided != null ? ProtoAdapter.BOOL.encodedSizeWithTag(15, value.force_guided) : 0)
          + ComicFormatProto.ADAPTER.asRepeated().encodedSizeWithTag(16, value.available_format)
          + (value.share_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(17, value.share_url) : 0)
          + (value.page_count != null ? ProtoAdapter.INT32.encodedSizeWithTag(18, value.page_count) : 0)
          + (value.language != null ? ProtoAdapter.STRING.encodedSizeWithTag(19, value.language) : 0)
          + (value.price_data != null ? PriceDataProto.ADAPTER.encodedSizeWithTag(20, value.price_data) : 0)
          + (value.issue_position != null ? ProtoAdapter.INT32.encodedSizeWithTag(21, value.issue_position) : 0)
          + (value.seller_of_record != null ? ProtoAdapter.STRING.encodedSizeWithTag(22, value.seller_of_record) : 0)
          + (value.collected_issues != null ? IntRange.ADAPTER.encodedSizeWithTag(23, value.collected_issues) : 0)
          + (value.is_restricted != null ? ProtoAdapter.BOOL.encodedSizeWithTag(24, value.is_restricted) : 0)
          + (value.restriction_type != null ? ProtoAdapter.INT32.encodedSizeWithTag(25, value.restriction_type) : 0)
          + (value.is_borrowable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(26, value.is_borrowable) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, IssueSummaryProto value) throws IOException {
      if (value.comic_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.comic_id);
      if (value.series_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.series_id);
      if (value.title != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.title);
      if (value.issue_num != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.issue_num);
      if (value.volume_num != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.volume_num);
      if (value.volume_title != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.volume_title);
      if (value.collation_letter != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.collation_letter);
      if (value.star_rating != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.star_rating);
      if (value.star_rating_count != null) ProtoAdapter.INT64.encodeWithTag(writer, 9, value.star_rating_count);
      if (value.sku != null) ProtoAdapter.STRING.encodeWithTag(writer, 10, value.sku);
      if (value.usd_price_in_cents != null) ProtoAdapter.INT32.encodeWithTag(writer, 11, value.usd_price_in_cents);
      if (value.cover_image != null) ImageSetProto.ADAPTER.encodeWithTag(writer, 12, value.cover_image);
      if (value.age_rating != null) ProtoAdapter.INT32.encodeWithTag(writer, 13, value.age_rating);
      if (value.manga_format != null) ProtoAdapter.INT32.encodeWithTag(writer, 14, value.manga_format);
      if (value.force_guided != null) ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.force_guided);
      // Written with no null guard: the repeated adapter emits one tag-16 varint per element and
      // nothing for an empty list.
      ComicFormatProto.ADAPTER.asRepeated().encodeWithTag(writer, 16, value.available_format);
      if (value.share_url != null) ProtoAdapter.STRING.encodeWithTag(writer, 17, value.share_url);
      if (value.page_count != null) ProtoAdapter.INT32.encodeWithTag(writer, 18, value.page_count);
      if (value.language != null) ProtoAdapter.STRING.encodeWithTag(writer, 19, value.language);
      if (value.price_data != null) PriceDataProto.ADAPTER.encodeWithTag(writer, 20, value.price_data);
      if (value.issue_position != null) ProtoAdapter.INT32.encodeWithTag(writer, 21, value.issue_position);
      if (value.seller_of_record != null) ProtoAdapter.STRING.encodeWithTag(writer, 22, value.seller_of_record);
      if (value.collected_issues != null) IntRange.ADAPTER.encodeWithTag(writer, 23, value.collected_issues);
      if (value.is_restricted != null) ProtoAdapter.BOOL.encodeWithTag(writer, 24, value.is_restricted);
      if (value.restriction_type != null) ProtoAdapter.INT32.encodeWithTag(writer, 25, value.restriction_type);
      if (value.is_borrowable != null) ProtoAdapter.BOOL.encodeWithTag(writer, 26, value.is_borrowable);
      // Unknown bytes, including unmatched tag-16 enum numbers captured by decode, come after all
      // known fields, so their original position in the input is not preserved.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public IssueSummaryProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the bytes between beginMessage and endMessage are used up. The
      // token pairs those two calls, and endMessage must run after the loop.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Scalar and message tags go through their setters, so a tag that occurs twice keeps its
          // last value. Nested messages under tags 12, 20 and 23 are replaced, not merged.
          case 1: builder.comic_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.series_id(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.title(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.issue_num(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.volume_num(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.volume_title(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.collation_letter(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.star_rating(ProtoAdapter.INT32.decode(reader)); break;
          case 9: builder.star_rating_count(ProtoAdapter.INT64.decode(reader)); break;
          case 10: builder.sku(ProtoAdapter.STRING.decode(reader)); break;
          case 11: builder.usd_price_in_cents(ProtoAdapter.INT32.decode(reader)); break;
          case 12: builder.cover_image(ImageSetProto.ADAPTER.decode(reader)); break;
          case 13: builder.age_rating(ProtoAdapter.INT32.decode(reader)); break;
          case 14: builder.manga_format(ProtoAdapter.INT32.decode(reader)); break;
          case 15: builder.force_guided(ProtoAdapter.BOOL.decode(reader)); break;
          case 16: {
            try {
              // Appends straight into the builder's list created by the Builder constructor, so
              // each tag-16 occurrence adds exactly one element.
              builder.available_format.add(ComicFormatProto.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A number with no ComicFormatProto constant is not dropped. It is stored as a long
              // varint under tag 16, so re-encoding keeps it, but after the known fields and
              // outside available_format.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 17: builder.share_url(ProtoAdapter.STRING.decode(reader)); break;
          case 18: builder.page_count(ProtoAdapter.INT32.decode(reader)); break;
          case 19: builder.language(ProtoAdapter.STRING.decode(reader)); break;
          case 20: builder.price_data(PriceDataProto.ADAPTER.decode(reader)); break;
          case 21: builder.issue_position(ProtoAdapter.INT32.decode(reader)); break;
          case 22: builder.seller_of_record(ProtoAdapter.STRING.decode(reader)); break;
          case 23: builder.collected_issues(IntRange.ADAPTER.decode(reader)); break;
          case 24: builder.is_restricted(ProtoAdapter.BOOL.decode(reader)); break;
          case 25: builder.restriction_type(ProtoAdapter.INT32.decode(reader)); break;
          case 26: builder.is_borrowable(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            // Any other tag is read with the raw adapter for its wire type, so unknown fields of
            // every kind pass through to the built message.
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
    public IssueSummaryProto redact(IssueSummaryProto value) {
      // Starts from a full copy, redacts the three nested messages through their own adapters, and
      // clears unknown fields, which also discards unmatched tag-16 enum numbers. Scalars and
      // available_format are kept unchanged.
      Builder builder = value.newBuilder();
      if (builder.cover_image != null) builder.cover_image = ImageSetProto.ADAPTER.redact(builder.cover_image);
      if (builder.price_data != null) builder.price_data = PriceDataProto.ADAPTER.redact(builder.price_data);
      if (builder.collected_issues != null) builder.collected_issues = IntRange.ADAPTER.redact(builder.collected_issues);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
