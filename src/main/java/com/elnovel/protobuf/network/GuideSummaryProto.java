/*
 * Holds one guide summary (an identifier, a target URI, a title, an object count and an
 * ImageSetProto) as an immutable Wire message, and converts it to and from protobuf bytes through
 * the static ADAPTER. Instances come from the constructors or from Builder, and newBuilder turns a
 * message back into a Builder so an edited copy can be built. ProtoAdapter_GuideSummary reads tags
 * 1 to 5 into a Builder and keeps any other tag as unknown-field bytes, so they survive a round
 * trip. When writing, it emits only the non-null fields and then those unknown bytes. A field that
 * never appeared in the input stays null rather than taking its DEFAULT_ value.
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

public final class GuideSummaryProto extends Message<GuideSummaryProto, GuideSummaryProto.Builder> {
  /**
   * The one adapter used for encoding, decoding and redaction; every instance hands it to the
   * Message superclass, which is how the base class serializes this type.
   */
  public static final ProtoAdapter<GuideSummaryProto> ADAPTER = new ProtoAdapter_GuideSummary();

  private static final long serialVersionUID = 0L;

  /**
   * Proto defaults for the fields. Nothing in this class substitutes them, so callers that want a
   * default for an absent field must map null to these themselves.
   */
  public static final String DEFAULT_GUIDE_ID = "";

  public static final String DEFAULT_TARGET_URI = "";

  public static final String DEFAULT_TITLE = "";

  public static final Integer DEFAULT_OBJECT_COUNT = 0;

  /**
   * Tag 1, a length-prefixed UTF-8 string; null means the field is left out when encoding.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String guide_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String target_uri;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String title;

  /**
   * Tag 4, an INT32 varint. A negative count would take ten bytes on the wire, because INT32
   * values are sign-extended to 64 bits.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer object_count;

  /**
   * Tag 5, a nested message written length-prefixed by ImageSetProto.ADAPTER and redacted through
   * that same adapter.
   */
  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.network.ImageSetProto#ADAPTER"
  )
  public final ImageSetProto image;

  public GuideSummaryProto(String guide_id, String target_uri, String title, Integer object_count, ImageSetProto image) {
    this(guide_id, target_uri, title, object_count, image, ByteString.EMPTY);
  }

  public GuideSummaryProto(String guide_id, String target_uri, String title, Integer object_count, ImageSetProto image, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.guide_id = guide_id;
    this.target_uri = target_uri;
    this.title = title;
    this.object_count = object_count;
    this.image = image;
  }

  @Override
  public Builder newBuilder() {
    // Copies every field and the unknown bytes, so calling build() on an unchanged builder yields
    // a message equal to this one.
    Builder builder = new Builder();
    builder.guide_id = guide_id;
    builder.target_uri = target_uri;
    builder.title = title;
    builder.object_count = object_count;
    builder.image = image;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GuideSummaryProto)) return false;
    GuideSummaryProto o = (GuideSummaryProto) other;
    // Unknown bytes take part in equality, so two messages whose known fields match but whose
    // unrecognized tags differ are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(guide_id, o.guide_id)
        && Internal.equals(target_uri, o.target_uri)
        && Internal.equals(title, o.title)
        && Internal.equals(object_count, o.object_count)
        && Internal.equals(image, o.image);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed. A message
    // whose hash really is 0 is recomputed on each call but still returns the same value.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field's hash, using 0 for null. For example,
      // unknown bytes hashing to h and guide_id "a" (hash 97) give h*37+97 before target_uri is
      // mixed in.
      result = result * 37 + (guide_id != null ? guide_id.hashCode() : 0);
      result = result * 37 + (target_uri != null ? target_uri.hashCode() : 0);
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (object_count != null ? object_count.hashCode() : 0);
      result = result * 37 + (image != null ? image.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (guide_id != null) builder.append(", guide_id=").append(guide_id);
    if (target_uri != null) builder.append(", target_uri=").append(target_uri);
    if (title != null) builder.append(", title=").append(title);
    if (object_count != null) builder.append(", object_count=").append(object_count);
    if (image != null) builder.append(", image=").append(image);
    // Every present field appended a leading ", ", and replace(0, 2, ...) swaps the first one for
    // the type name. So guide_id=g and title=t give GuideSummaryProto{guide_id=g, title=t}, and
    // with every field null the empty buffer becomes GuideSummaryProto{}.
    return builder.replace(0, 2, "GuideSummaryProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GuideSummaryProto, Builder> {
    public String guide_id;

    public String target_uri;

    public String title;

    public Integer object_count;

    public ImageSetProto image;

    public Builder guide_id(String guide_id) {
      this.guide_id = guide_id;
      return this;
    }

    public Builder target_uri(String target_uri) {
      this.target_uri = target_uri;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder object_count(Integer object_count) {
      this.object_count = object_count;
      return this;
    }

    public Builder image(ImageSetProto image) {
      this.image = image;
      return this;
    }

    @Override
    public GuideSummaryProto build() {
      // buildUnknownFields gathers what addUnknownField and addUnknownFields collected, which is
      // how unknown tags read by decode reach the built message.
      return new GuideSummaryProto(guide_id, target_uri, title, object_count, image, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GuideSummary extends ProtoAdapter<GuideSummaryProto> {
    ProtoAdapter_GuideSummary() {
      // LENGTH_DELIMITED because, when nested, this message is written as a length prefix followed
      // by its body.
      super(FieldEncoding.LENGTH_DELIMITED, GuideSummaryProto.class);
    }

    @Override
    public int encodedSize(GuideSummaryProto value) {
      // Must agree byte for byte with encode, since an enclosing message writes this number as the
      // length prefix. For example, guide_id "ab" alone costs 1 key byte, 1 length byte and 2 data
      // bytes, 4 in all, plus any unknown bytes.
      return (value.guide_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.guide_id) : 0)
          + (value.target_uri != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.target_uri) : 0)
          + (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.title) : 0)
          + (value.object_count != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.object_count) : 0)
          + (value.image != null ? ImageSetProto.ADAPTER.encodedSizeWithTag(5, value.image) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GuideSummaryProto value) throws IOException {
      if (value.guide_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.guide_id);
      if (value.target_uri != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.target_uri);
      if (value.title != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.title);
      if (value.object_count != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.object_count);
      if (value.image != null) ImageSetProto.ADAPTER.encodeWithTag(writer, 5, value.image);
      // Unknown fields always go last, after the known tags, whatever their position in the
      // original input.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GuideSummaryProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be passed to endMessage after the loop; nextTag returns
      // -1 once this message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag seen twice keeps its last value, because each setter simply replaces the field;
          // a second tag-5 image replaces the first rather than merging with it.
          case 1: builder.guide_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.target_uri(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.title(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.object_count(ProtoAdapter.INT32.decode(reader)); break;
          case 5: builder.image(ImageSetProto.ADAPTER.decode(reader)); break;
          default: {
            // An unrecognized tag is read with the raw adapter for its wire type and stored under
            // that tag, so encode can write it back.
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
    public GuideSummaryProto redact(GuideSummaryProto value) {
      // Starts from a full copy, redacts the nested image through its own adapter and drops
      // unknown fields; the string and count fields are kept unchanged.
      Builder builder = value.newBuilder();
      if (builder.image != null) builder.image = ImageSetProto.ADAPTER.redact(builder.image);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
