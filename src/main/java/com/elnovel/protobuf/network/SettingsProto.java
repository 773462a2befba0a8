/*
 * Defines a Wire protobuf message that holds a required unsigned count and a repeated list of
 * nested name/bytes entries, together with the adapters that turn each into wire bytes and back.
 * Decoding runs through a fresh Builder: the adapter reads tags until the message ends, sends
 * known tags into builder fields and keeps unrecognised ones as unknown fields, then build()
 * rejects any missing required field. Encoding writes the known fields in tag order and then the
 * retained unknown bytes, so a decode-then-encode round trip keeps fields this code does not
 * understand. Messages are immutable, and changes go through newBuilder(), which hands out a
 * mutable copy of the list.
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

import java.util.List;

public final class SettingsProto extends Message<SettingsProto, SettingsProto.Builder> {
  /**
   * The tag-2 WireField annotation below refers to the nested Setting.ADAPTER by its class and
   * field name as a string, so that name must stay in step with the code.
   */
  public static final ProtoAdapter<SettingsProto> ADAPTER = new ProtoAdapter_Settings();

  private static final long serialVersionUID = 0L;

  /**
   * This default is only declared: the builder does not apply it, so a missing length_of_setting
   * makes build() throw instead of becoming 0.
   */
  public static final Integer DEFAULT_LENGTH_OF_SETTING = 0;

  /**
   * Encoded as an unsigned varint. The value is carried as given, and nothing here compares it
   * with setting.size().
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer length_of_setting;

  /**
   * Each entry is written as its own tag-2 length-delimited record. The list is empty, not null,
   * when no entries were given or decoded.
   */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.SettingsProto$Setting#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Setting> setting;

  public SettingsProto(Integer length_of_setting, List<Setting> setting) {
    this(length_of_setting, setting, ByteString.EMPTY);
  }

  /**
   * Takes an immutable copy of the list, so later changes to the caller's list do not reach this
   * message.
   */
  public SettingsProto(Integer length_of_setting, List<Setting> setting, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.length_of_setting = length_of_setting;
    this.setting = Internal.immutableCopyOf("setting", setting);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.length_of_setting = length_of_setting;
    // Gives the builder its own mutable copy, so adding to builder.setting cannot change this
    // message.
    builder.setting = Internal.copyOf("setting", setting);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SettingsProto)) return false;
    SettingsProto o = (SettingsProto) other;
    // Unknown fields take part in equality, so two messages with equal known fields but different
    // retained unknown tags are not equal.
    return unknownFields().equals(o.unknownFields())
        && length_of_setting.equals(o.length_of_setting)
        && setting.equals(o.setting);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, where 0 means not yet computed, so a
    // message whose real hash is 0 recomputes it on each call. The value is (unknownHash * 37 +
    // length hash) * 37 + list hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + length_of_setting.hashCode();
      result = result * 37 + setting.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", ", and the final replace swaps the first two characters for the
    // class prefix. For example, length 3 with no entries prints
    // SettingsProto{length_of_setting=3}.
    builder.append(", length_of_setting=").append(length_of_setting);
    if (!setting.isEmpty()) builder.append(", setting=").append(setting);
    return builder.replace(0, 2, "SettingsProto{").append('}').toString();
  }

  private static final class ProtoAdapter_Settings extends ProtoAdapter<SettingsProto> {
    ProtoAdapter_Settings() {
      super(FieldEncoding.LENGTH_DELIMITED, SettingsProto.class);
    }

    @Override
    public int encodedSize(SettingsProto value) {
      // Tag 1 costs one key byte plus its varint, so 300 takes 1 + 2 = 3 bytes. Each Setting adds
      // a key byte, a length varint and its body, and unknown fields add their raw byte count.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.length_of_setting)
          + Setting.ADAPTER.asRepeated().encodedSizeWithTag(2, value.setting)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SettingsProto value) throws IOException {
      // The write order matches encodedSize: known fields in tag order, then the retained unknown
      // bytes copied as they are.
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.length_of_setting);
      Setting.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.setting);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SettingsProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bounds. A repeated tag 1 overwrites the
      // earlier value, while every tag 2 appends another entry in arrival order.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.length_of_setting(ProtoAdapter.UINT32.decode(reader)); break;
          case 2: builder.setting.add(Setting.ADAPTER.decode(reader)); break;
          // Unrecognised tags are read with the raw adapter for their wire type and stored, so
          // encode can write them back unchanged.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if tag 1 never appeared, even when entries were decoded.
      return builder.build();
    }

    @Override
    public SettingsProto redact(SettingsProto value) {
      // newBuilder supplies a mutable copy of the list, so redacting the elements in place leaves
      // the original value untouched. Unknown fields are dropped because their contents cannot be
      // inspected.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.setting, Setting.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * A single named entry whose payload is opaque bytes. Both fields are required.
   */
  public static final class Setting extends Message<Setting, Setting.Builder> {
    public static final ProtoAdapter<Setting> ADAPTER = new ProtoAdapter_Setting();

    private static final long serialVersionUID = 0L;

    /**
     * As in the outer message, these defaults are not filled in by the builder or by decode.
     */
    public static final String DEFAULT_NAME = "";

    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String name;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BYTES",
        label = WireField.Label.REQUIRED
    )
    public final ByteString data;

    public Setting(String name, ByteString data) {
      this(name, data, ByteString.EMPTY);
    }

    /**
     * The fields are stored as passed, without checks or copying. Only Builder.build() enforces
     * that they are present.
     */
    public Setting(String name, ByteString data, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.name = name;
      this.data = data;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.name = name;
      builder.data = data;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Setting)) return false;
      Setting o = (Setting) other;
      return unknownFields().equals(o.unknownFields())
          && name.equals(o.name)
          && data.equals(o.data);
    }

    @Override
    public int hashCode() {
      // The hash is cached the same way as in the outer message: ((unknownHash * 37 + name hash) *
      // 37 + data hash), recomputed while it is 0.
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + name.hashCode();
        result = result * 37 + data.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", name=").append(name);
      builder.append(", data=").append(data);
      return builder.replace(0, 2, "Setting{").append('}').toString();
    }

    private static final class ProtoAdapter_Setting extends ProtoAdapter<Setting> {
      ProtoAdapter_Setting() {
        super(FieldEncoding.LENGTH_DELIMITED, Setting.class);
      }

      @Override
      public int encodedSize(Setting value) {
        // For example, name "abc" with 4 data bytes gives (1 key + 1 length + 3) + (1 + 1 + 4) =
        // 11 bytes, which the outer list then wraps as 1 key + 1 length + 11 = 13.
        return ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
            + ProtoAdapter.BYTES.encodedSizeWithTag(2, value.data)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Setting value) throws IOException {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
        ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.data);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Setting decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        // A later occurrence of tag 1 or tag 2 replaces the earlier value, and unknown tags are
        // kept for re-encoding.
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.name(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.data(ProtoAdapter.BYTES.decode(reader)); break;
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
      public Setting redact(Setting value) {
        // No field here is marked redacted, so redaction only removes the unknown fields.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    public static final class Builder extends Message.Builder<Setting, Builder> {
      public String name;

      public ByteString data;

      public Builder name(String name) {
        this.name = name;
        return this;
      }

      public Builder data(ByteString data) {
        this.data = data;
        return this;
      }

      @Override
      public Setting build() {
        // Throws if either field is absent, and the exception names whichever of name and data are
        // missing.
        if (name == null
            || data == null) {
          throw Internal.missingRequiredFields(name, "name",
              data, "data");
        }
        return new Setting(name, data, super.buildUnknownFields());
      }
    }
  }

  public static final class Builder extends Message.Builder<SettingsProto, Builder> {
    public Integer length_of_setting;

    public List<Setting> setting;

    public Builder() {
      // Starts with an empty mutable list, so decode can add entries directly and build() with no
      // entries yields an empty list.
      setting = Internal.newMutableList();
    }

    public Builder length_of_setting(Integer length_of_setting) {
      this.length_of_setting = length_of_setting;
      return this;
    }

    public Builder setting(List<Setting> setting) {
      // Null elements are rejected, but the caller's list itself is kept, not a copy. Changes made
      // to it before build() still show up, and build() then copies it immutably.
      Internal.checkElementsNotNull(setting);
      this.setting = setting;
      return this;
    }

    @Override
    public SettingsProto build() {
      // Only length_of_setting is checked here; an empty setting list is accepted.
      if (length_of_setting == null) {
        throw Internal.missingRequiredFields(length_of_setting, "length_of_setting");
      }
      return new SettingsProto(length_of_setting, setting, super.buildUnknownFields());
    }
  }
}
