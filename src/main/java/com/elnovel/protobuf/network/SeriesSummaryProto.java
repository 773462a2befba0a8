/*
 * Defines an immutable protocol-buffer message summarising a series (identifier, titles, counts,
 * ratings and nested image sets), together with its Wire codec and mutable builder. Values are
 * gathered in Builder, whose build() rejects a missing series_id, title or total_comics and hands
 * every field, plus any kept unknown fields, to the full constructor. ProtoAdapter_SeriesSummary
 * writes each present field under its numeric tag and decodes tags back into a fresh Builder,
 * keeping unrecognised tags so that a decode-encode round trip preserves them. newBuilder() goes
 * the other way, copying a message into a Builder for edits or redaction.
 */
package com.elnovel.protobuf.network;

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

public final class SeriesSummaryProto extends Message<SeriesSummaryProto, SeriesSummaryProto.Builder> {

    /**
     * The single codec for this type; passing it to the Message superclass in the constructor is
     * what lets the base class encode, size and serialize instances through the adapter below.
     */
    public static final ProtoAdapter<SeriesSummaryProto> ADAPTER = new ProtoAdapter_SeriesSummary();

    private static final long serialVersionUID = 0L;

    /**
     * These defaults are exposed for callers only; unset fields stay null, and encode, encodedSize
     * and toString test for null rather than comparing against these values.
     */
    public static final String DEFAULT_SERIES_ID = "";

    public static final String DEFAULT_TITLE = "";

    public static final String DEFAULT_VOLUME_NUM = "";

    public static final String DEFAULT_VOLUME_TITLE = "";

    public static final String DEFAULT_COLLATION_LETTER = "";

    public static final Integer DEFAULT_TOTAL_COMICS = 0;

    public static final Integer DEFAULT_STAR_RATING = 0;

    public static final Integer DEFAULT_STAR_RATING_COUNT = 0;

    public static final Integer DEFAULT_TOTAL_BORROWABLE_COMICS = 0;

    /**
     * Required field: build() refuses null here, and equals, hashCode, encode and toString use the
     * value without a null check, relying on that rule.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String series_id;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String title;

    /**
     * Optional field: null means absent, so it is skipped when encoding, sizing and printing and
     * compared null-tolerantly in equals.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String volume_num;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String volume_title;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String collation_letter;

    /**
     * Required count written as an unsigned varint; like series_id and title, its null check lives
     * in build().
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer total_comics;

    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
    )
    public final Integer star_rating;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
    )
    public final Integer star_rating_count;

    /**
     * Repeated field: each element is written as its own tag-9 record, and an empty list writes
     * nothing at all.
     */
    @WireField(
            tag = 9,
            adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<ImageSetProto> cover_image;

    /**
     * Optional nested message; null means absent, unlike cover_image, which is an empty list when
     * absent.
     */
    @WireField(
            tag = 10,
            adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER"
    )
    public final ImageSetProto square_image;

    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
    )
    public final Integer total_borrowable_comics;

    /**
     * Convenience form for messages with no unknown fields; delegates with an empty byte string.
     */
    public SeriesSummaryProto(String series_id, String title, String volume_num, String volume_title, String collation_letter, Integer total_comics, Integer star_rating, Integer star_rating_count, List<ImageSetProto> cover_image, ImageSetProto square_image, Integer total_borrowable_comics) {
        this(series_id, title, volume_num, volume_title, collation_letter, total_comics, star_rating, star_rating_count, cover_image, square_image, total_borrowable_comics, ByteString.EMPTY);
    }

    /**
     * Stores an immutable copy of cover_image, so later changes to the caller's list, or to a
     * Builder's list, cannot alter a built message.
     */
    public SeriesSummaryProto(String series_id, String title, String volume_num, String volume_title, String collation_letter, Integer total_comics, Integer star_rating, Integer star_rating_count, List<ImageSetProto> cover_image, ImageSetProto square_image, Integer total_borrowable_comics, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.series_id = series_id;
        this.title = title;
        this.volume_num = volume_num;
        this.volume_title = volume_title;
        this.collation_letter = collation_letter;
        this.total_comics = total_comics;
        this.star_rating = star_rating;
        this.star_rating_count = star_rating_count;
        this.cover_image = Internal.immutableCopyOf("cover_image", cover_image);
        this.square_image = square_image;
        this.total_borrowable_comics = total_borrowable_comics;
    }

    /**
     * Produces a Builder that starts from this message's values, so a caller can change a few
     * fields and build a new message.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.series_id = series_id;
        builder.title = title;
        builder.volume_num = volume_num;
        builder.volume_title = volume_title;
        builder.collation_letter = collation_letter;
        builder.total_comics = total_comics;
        builder.star_rating = star_rating;
        builder.star_rating_count = star_rating_count;
        // A mutable copy, so adding to the builder's list leaves this message's immutable list
        // untouched.
        builder.cover_image = Internal.copyOf("cover_image", cover_image);
        builder.square_image = square_image;
        builder.total_borrowable_comics = total_borrowable_comics;
        // Carries unrecognised fields across, so a rebuilt message still re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Unknown fields count towards equality, so two messages with the same known fields but
     * different retained extras are not equal; optional fields go through the null-tolerant
     * Internal.equals.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SeriesSummaryProto)) return false;
        SeriesSummaryProto o = (SeriesSummaryProto) other;
        return unknownFields().equals(o.unknownFields())
                && series_id.equals(o.series_id)
                && title.equals(o.title)
                && Internal.equals(volume_num, o.volume_num)
                && Internal.equals(volume_title, o.volume_title)
                && Internal.equals(collation_letter, o.collation_letter)
                && total_comics.equals(o.total_comics)
                && Internal.equals(star_rating, o.star_rating)
                && Internal.equals(star_rating_count, o.star_rating_count)
                && cover_image.equals(o.cover_image)
                && Internal.equals(square_image, o.square_image)
                && Internal.equals(total_borrowable_comics, o.total_borrowable_comics);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed; a
        // message whose hash works out to 0 is simply recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, with null optional fields
            // contributing 0, so field order affects the result.
            result = result * 37 + series_id.hashCode();
            result = result * 37 + title.hashCode();
            result = result * 37 + (volume_num != null ? volume_num.hashCode() : 0);
            result = result * 37 + (volume_title != null ? volume_title.hashCode() : 0);
            result = result * 37 + (collation_letter != null ? collation_letter.hashCode() : 0);
            result = result * 37 + total_comics.hashCode();
            result = result * 37 + (star_rating != null ? star_rating.hashCode() : 0);
            result = result * 37 + (star_rating_count != null ? star_rating_count.hashCode() : 0);
            result = result * 37 + cover_image.hashCode();
            result = result * 37 + (square_image != null ? square_image.hashCode() : 0);
            result = result * 37 + (total_borrowable_comics != null ? total_borrowable_comics.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every entry starts with ", "; the leading two characters are swapped for the class
        // prefix at the end, which avoids tracking whether an entry is the first.
        builder.append(", series_id=");
        builder.append(series_id);
        builder.append(", title=");
        builder.append(title);
        if (volume_num != null) {
            builder.append(", volume_num=");
            builder.append(volume_num);
        }
        if (volume_title != null) {
            builder.append(", volume_title=");
            builder.append(volume_title);
        }
        if (collation_letter != null) {
            builder.append(", collation_letter=");
            builder.append(collation_letter);
        }
        builder.append(", total_comics=");
        builder.append(total_comics);
        if (star_rating != null) {
            builder.append(", star_rating=");
            builder.append(star_rating);
        }
        if (star_rating_count != null) {
            builder.append(", star_rating_count=");
            builder.append(star_rating_count);
        }
        // An empty image list is omitted, matching how absent optional fields are left out.
        if (!cover_image.isEmpty()) {
            builder.append(", cover_image=");
            builder.append(cover_image);
        }
        if (square_image != null) {
            builder.append(", square_image=");
            builder.append(square_image);
        }
        if (total_borrowable_comics != null) {
            builder.append(", total_borrowable_comics=");
            builder.append(total_borrowable_comics);
        }
        // For series_id "a", title "b" and total_comics 3 with nothing else set, this yields
        // SeriesSummaryProto{series_id=a, title=b, total_comics=3}.
        return builder.replace(0, 2, "SeriesSummaryProto{").append('}').toString();
    }

    /**
     * Messages are length-delimited on the wire, so a parent writes this message's size before its
     * bytes.
     */
    private static final class ProtoAdapter_SeriesSummary extends ProtoAdapter<SeriesSummaryProto> {
        ProtoAdapter_SeriesSummary() {
            super(FieldEncoding.LENGTH_DELIMITED, SeriesSummaryProto.class);
        }

        @Override
        public int encodedSize(SeriesSummaryProto value) {
            // Sums the tagged size of each present field; for example series_id "ab" costs 4 bytes
            // (one key byte, one length byte, two characters) and total_comics 5 costs 2 (key plus
            // one varint byte), and retained unknown bytes are added as-is.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.series_id)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.title)
                    + (value.volume_num != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.volume_num) : 0)
                    + (value.volume_title != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.volume_title) : 0)
                    + (value.collation_letter != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.collation_letter) : 0)
                    + ProtoAdapter.UINT32.encodedSizeWithTag(6, value.total_comics)
                    + (value.star_rating != null ? ProtoAdapter.UINT32.encodedSizeWithTag(7, value.star_rating) : 0)
                    + (value.star_rating_count != null ? ProtoAdapter.UINT32.encodedSizeWithTag(8, value.star_rating_count) : 0)
                    + ImageSetProto.ADAPTER.asRepeated().encodedSizeWithTag(9, value.cover_image)
                    + (value.square_image != null ? ImageSetProto.ADAPTER.encodedSizeWithTag(10, value.square_image) : 0)
                    + (value.total_borrowable_comics != null ? ProtoAdapter.UINT32.encodedSizeWithTag(11, value.total_borrowable_comics) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SeriesSummaryProto value) throws IOException {
            // Writes fields in ascending tag order and unknown bytes last; the set of fields
            // written must match encodedSize exactly, or the length prefix a parent writes would
            // disagree with the bytes that follow.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.series_id);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title);
            if (value.volume_num != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.volume_num);
            }
            if (value.volume_title != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.volume_title);
            }
            if (value.collation_letter != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.collation_letter);
            }
            ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.total_comics);
            if (value.star_rating != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.star_rating);
            }
            if (value.star_rating_count != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.star_rating_count);
            }
            // asRepeated emits one tag-9 record per element, so decode sees the tag repeatedly and
            // appends each one.
            ImageSetProto.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.cover_image);
            if (value.square_image != null) {
                ImageSetProto.ADAPTER.encodeWithTag(writer, 10, value.square_image);
            }
            if (value.total_borrowable_comics != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 11, value.total_borrowable_comics);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public SeriesSummaryProto decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token marks where this message's bytes end; endMessage must receive the same
            // token so the reader returns to the enclosing scope.
            long token = reader.beginMessage();
            // nextTag returns -1 once the message's bytes are used up; if a scalar tag appears
            // twice, the later value overwrites the earlier one.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.series_id(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.title(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.volume_num(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.volume_title(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.collation_letter(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        builder.total_comics(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 7:
                        builder.star_rating(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 8:
                        builder.star_rating_count(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 9:
                        // Repeated records accumulate in wire order into the list that Builder's
                        // constructor created.
                        builder.cover_image.add(ImageSetProto.ADAPTER.decode(reader));
                        break;
                    case 10:
                        builder.square_image(ImageSetProto.ADAPTER.decode(reader));
                        break;
                    case 11:
                        builder.total_borrowable_comics(ProtoAdapter.UINT32.decode(reader));
                        break;
                    // Tags this type does not know are decoded with a raw adapter picked from
                    // their wire encoding and stored, so re-encoding writes them back after the
                    // known fields.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Fails if series_id, title or total_comics never appeared in the input, since build()
            // enforces them.
            return builder.build();
        }

        @Override
        public SeriesSummaryProto redact(SeriesSummaryProto value) {
            // Starts from a full copy; this type's own strings and counts are kept, and only
            // nested image sets go through their adapter's redaction.
            Builder builder = value.newBuilder();
            Internal.redactElements(builder.cover_image, ImageSetProto.ADAPTER);
            if (builder.square_image != null) builder.square_image = ImageSetProto.ADAPTER.redact(builder.square_image);
            // Unknown fields are dropped because their content cannot be inspected for redaction.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable holder whose public fields can be set directly or through the chaining setters;
     * decode fills it one tag at a time.
     */
    public static final class Builder extends Message.Builder<SeriesSummaryProto, Builder> {
        public String series_id;

        public String title;

        public String volume_num;

        public String volume_title;

        public String collation_letter;

        public Integer total_comics;

        public Integer star_rating;

        public Integer star_rating_count;

        public List<ImageSetProto> cover_image;

        public ImageSetProto square_image;

        public Integer total_borrowable_comics;

        public Builder() {
            // Begins with an empty mutable list so decode can append tag-9 records without a null
            // check.
            cover_image = Internal.newMutableList();
        }

        public Builder series_id(String series_id) {
            this.series_id = series_id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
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

        public Builder total_comics(Integer total_comics) {
            this.total_comics = total_comics;
            return this;
        }

        public Builder star_rating(Integer star_rating) {
            this.star_rating = star_rating;
            return this;
        }

        public Builder star_rating_count(Integer star_rating_count) {
            this.star_rating_count = star_rating_count;
            return this;
        }

        public Builder cover_image(List<ImageSetProto> cover_image) {
            // Rejects null elements up front; the list is stored by reference, so changes the
            // caller makes to it before build() still show up, while build() then copies it.
            Internal.checkElementsNotNull(cover_image);
            this.cover_image = cover_image;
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
        public SeriesSummaryProto build() {
            // All three required fields are checked together so the thrown error can name every
            // missing one, for example both title and total_comics when neither was set.
            if (series_id == null
                    || title == null
                    || total_comics == null) {
                throw Internal.missingRequiredFields(series_id, "series_id",
                        title, "title",
                        total_comics, "total_comics");
            }
            // Passes along unknown fields collected by decode or newBuilder, so they survive into
            // the new message.
            return new SeriesSummaryProto(series_id, title, volume_num, volume_title, collation_letter, total_comics, star_rating, star_rating_count, cover_image, square_image, total_borrowable_comics, super.buildUnknownFields());
        }
    }
}
