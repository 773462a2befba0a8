/*
 * Reports a version string on tag 1 and a ComicFormatProto enum on tag 2 as an immutable protobuf
 * message. Its adapter decodes into a Builder and builds it, and encodes the non-null fields in
 * tag order followed by the preserved unknown bytes. Enum numbers with no matching constant are
 * kept as unknown fields, so decoding does not fail on them. An absent field decodes as null, and
 * decoding does not apply DEFAULT_VERSION or DEFAULT_FORMAT.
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

public final class UpgradeStatusProto extends Message<UpgradeStatusProto, UpgradeStatusProto.Builder> {
  public static final ProtoAdapter<UpgradeStatusProto> ADAPTER = new ProtoAdapter_UpgradeStatus();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_VERSION = "";

  public static final ComicFormatProto DEFAULT_FORMAT = ComicFormatProto.STANDARD;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String version;

  /**
   * format is null both when tag 2 is absent and when its only value had no matching constant. In
   * the second case the raw number sits in unknownFields instead.
   */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.ComicFormatProto#ADAPTER"
  )
  public final ComicFormatProto format;

  public UpgradeStatusProto(String version, ComicFormatProto format) {
    this(version, format, ByteString.EMPTY);
  }

  public UpgradeStatusProto(String version, ComicFormatProto format, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.version = version;
    this.format = format;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.version = version;
    builder.format = format;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UpgradeStatusProto)) return false;
    UpgradeStatusProto o = (UpgradeStatusProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(version, o.version)
        && Internal.equals(format, o.format);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (version != null ? version.hashCode() : 0);
      // format contributes its enum hash, which is identity-based. So equal messages hash alike
      // within one run, but the value may differ between runs.
      result = result * 37 + (format != null ? format.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (version != null) builder.append(", version=").append(version);
    if (format != null) builder.append(", format=").append(format);
    return builder.replace(0, 2, "UpgradeStatusProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<UpgradeStatusProto, Builder> {
    public String version;

    public ComicFormatProto format;

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder format(ComicFormatProto format) {
      this.format = format;
      return this;
    }

    @Override
    public UpgradeStatusProto build() {
      return new UpgradeStatusProto(version, format, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UpgradeStatus extends ProtoAdapter<UpgradeStatusProto> {
    ProtoAdapter_UpgradeStatus() {
      super(FieldEncoding.LENGTH_DELIMITED, UpgradeStatusProto.class);
    }

    @Override
    public int encodedSize(UpgradeStatusProto value) {
      // The enum is sized through its adapter as a tag plus a varint of its number.
      return (value.version != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.version) : 0)
          + (value.format != null ? ComicFormatProto.ADAPTER.encodedSizeWithTag(2, value.format) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UpgradeStatusProto value) throws IOException {
      if (value.version != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version);
      if (value.format != null) ComicFormatProto.ADAPTER.encodeWithTag(writer, 2, value.format);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UpgradeStatusProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.version(ProtoAdapter.STRING.decode(reader)); break;
          case 2: {
            // An unrecognized number makes the enum adapter throw instead of returning a value,
            // and catching it keeps the rest of the message decodable.
            try {
              builder.format(ComicFormatProto.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // The number is saved as a tag-2 varint unknown field, so re-encoding writes it
              // back. For example, a wire value of 7 with no constant leaves format null and 7 in
              // the unknown bytes. If a known value also appears, format holds that value, and
              // encode writes the unknown 7 after it, so a last-wins reader sees 7 again.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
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
    public UpgradeStatusProto redact(UpgradeStatusProto value) {
      Builder builder = value.newBuilder();
      // Version and format are kept. Only the unknown fields are removed, including any saved
      // unrecognized format number.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
