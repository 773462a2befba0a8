/*
 * Describes a page as an ordered list of Section messages, each holding an optional title, a list
 * of series id strings and a list of unsigned item ids. The outer adapter encodes every Section as
 * its own tag-1 field, and decoding appends them in wire order, so wire order is page order. Lists
 * in built messages are immutable copies and never null. Builder lists start empty and mutable so
 * the decoders can add to them directly. Redaction walks into every Section and strips unknown
 * fields at both levels.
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

public final class SectionedPageProto extends Message<SectionedPageProto, SectionedPageProto.Builder> {
  public static final ProtoAdapter<SectionedPageProto> ADAPTER = new ProtoAdapter_SectionedPage();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.SectionedPageProto$Section#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Section> section;

  public SectionedPageProto(List<Section> section) {
    this(section, ByteString.EMPTY);
  }

  public SectionedPageProto(List<Section> section, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Internal.immutableCopyOf throws for a null list or one containing null, which is what lets
    // equals and hashCode use section without null checks.
    this.section = Internal.immutableCopyOf("section", section);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // newBuilder hands out a mutable copy, so adding sections to the builder leaves this message's
    // list untouched.
    builder.section = Internal.copyOf("section", section);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SectionedPageProto)) return false;
    SectionedPageProto o = (SectionedPageProto) other;
    return unknownFields().equals(o.unknownFields())
        && section.equals(o.section);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // section is never null after construction, so its List hash is used directly. An empty page
      // adds 1 here, since an empty list hashes to 1.
      result = result * 37 + section.hashCode();
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SectionedPageProto, Builder> {
    public List<Section> section;

    public Builder() {
      // Starting from an empty mutable list lets decode append each tag-1 section without calling
      // a setter.
      section = Internal.newMutableList();
    }

    public Builder section(List<Section> section) {
      // A null list or null elements are rejected up front. The builder then keeps the caller's
      // own list, so changing that list before build changes what gets built.
      Internal.checkElementsNotNull(section);
      this.section = section;
      return this;
    }

    @Override
    public SectionedPageProto build() {
      return new SectionedPageProto(section, super.buildUnknownFields());
    }
  }

  /** A titled section of the page: its series, then its issues. */
  public static final class Section extends Message<Section, Section.Builder> {
    public static final ProtoAdapter<Section> ADAPTER = new ProtoAdapter_Section();

    private static final long serialVersionUID = 0L;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String title;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED
    )
    public final List<String> series_id;

    /**
     * The ids are declared UINT32 but held as Integer, so ids above Integer.MAX_VALUE appear as
     * negative numbers in Java.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.REPEATED
    )
    public final List<Integer> item_id;

    public Section(String title, List<String> series_id, List<Integer> item_id) {
      this(title, series_id, item_id, ByteString.EMPTY);
    }

    public Section(String title, List<String> series_id, List<Integer> item_id, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.title = title;
      // Both id lists are checked and frozen here, so a built Section never exposes a null list.
      this.series_id = Internal.immutableCopyOf("series_id", series_id);
      this.item_id = Internal.immutableCopyOf("item_id", item_id);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.title = title;
      builder.series_id = Internal.copyOf("series_id", series_id);
      builder.item_id = Internal.copyOf("item_id", item_id);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Section)) return false;
      Section o = (Section) other;
      // title is compared null-safely, while the two lists are known to be non-null and are
      // compared element by element in order.
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(title, o.title)
          && series_id.equals(o.series_id)
          && item_id.equals(o.item_id);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (title != null ? title.hashCode() : 0);
        result = result * 37 + series_id.hashCode();
        result = result * 37 + item_id.hashCode();
        hashCode = result;
      }
      return result;
    }

    public static final class Builder extends Message.Builder<Section, Builder> {
      public String title;

      public List<String> series_id;

      public List<Integer> item_id;

      /**
       * Both lists start empty so the decoder can append repeated entries one at a time.
       */
      public Builder() {
        series_id = Internal.newMutableList();
        item_id = Internal.newMutableList();
      }

      public Builder title(String title) {
        this.title = title;
        return this;
      }

      public Builder series_id(List<String> series_id) {
        Internal.checkElementsNotNull(series_id);
        this.series_id = series_id;
        return this;
      }

      public Builder item_id(List<Integer> item_id) {
        Internal.checkElementsNotNull(item_id);
        this.item_id = item_id;
        return this;
      }

      @Override
      public Section build() {
        return new Section(title, series_id, item_id, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_Section extends ProtoAdapter<Section> {
      ProtoAdapter_Section() {
        super(FieldEncoding.LENGTH_DELIMITED, Section.class);
      }

      @Override
      public int encodedSize(Section value) {
        // asRepeated encodes unpacked, so each list element carries its own tag. For example,
        // series_id ["ab"] costs 1 tag + 1 length + 2 bytes = 4, and item_id [5, 300] costs 2 + 3
        // = 5 bytes.
        return (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.title) : 0)
            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.series_id)
            + ProtoAdapter.UINT32.asRepeated().encodedSizeWithTag(3, value.item_id)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Section value) throws IOException {
        if (value.title != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.title);
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.series_id);
        ProtoAdapter.UINT32.asRepeated().encodeWithTag(writer, 3, value.item_id);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Section decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.title(ProtoAdapter.STRING.decode(reader)); break;
            // Each tag-2 or tag-3 field appends one element, so ids keep their wire order and
            // duplicates are kept rather than merged.
            case 2: builder.series_id.add(ProtoAdapter.STRING.decode(reader)); break;
            case 3: builder.item_id.add(ProtoAdapter.UINT32.decode(reader)); break;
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
      public Section redact(Section value) {
        // Titles and ids survive redaction; only the unknown fields are removed.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  private static final class ProtoAdapter_SectionedPage extends ProtoAdapter<SectionedPageProto> {
    ProtoAdapter_SectionedPage() {
      super(FieldEncoding.LENGTH_DELIMITED, SectionedPageProto.class);
    }

    @Override
    public int encodedSize(SectionedPageProto value) {
      // Each Section is sized as a nested length-delimited field under tag 1, so an empty list
      // adds nothing beyond the unknown bytes.
      return Section.ADAPTER.asRepeated().encodedSizeWithTag(1, value.section)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SectionedPageProto value) throws IOException {
      Section.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.section);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SectionedPageProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Sections are appended in wire order, and the tags nested inside each one are handled
          // by Section.ADAPTER.
          case 1: builder.section.add(Section.ADAPTER.decode(reader)); break;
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
    public SectionedPageProto redact(SectionedPageProto value) {
      Builder builder = value.newBuilder();
      // The builder's list is the copy made by newBuilder, so redacting its elements in place
      // leaves the original message as it was.
      Internal.redactElements(builder.section, Section.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
