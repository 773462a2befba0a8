/*
 * Holds an account record of two identity strings, a list of named binary extensions and three
 * message strings, and converts it to and from protobuf bytes through the Wire library. Instances
 * never change after construction, so an edit goes through newBuilder, which copies the fields
 * into a mutable Builder whose build returns a new message. ADAPTER does the byte work: decode
 * reads tags into a Builder, and encode writes each non-null field in tag order and then the
 * preserved unknown bytes. encodedSize must count exactly what encode writes. Extension is a
 * nested message with the same structure, carried as repeated field 3 through its own ADAPTER.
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

public final class AccountInfoProto extends Message<AccountInfoProto, AccountInfoProto.Builder> {
  public static final ProtoAdapter<AccountInfoProto> ADAPTER = new ProtoAdapter_AccountInfo();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_EMAIL = "";

  public static final String DEFAULT_USER_ID = "";

  public static final String DEFAULT_USERMESSAGE = "";

  public static final String DEFAULT_MESSAGETEXT = "";

  public static final String DEFAULT_MESSAGEACTION = "";

  /**
   * Tag 1; null means the field is absent, and encode and encodedSize both skip it, as they do for
   * every string field here.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String email;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String user_id;

  /**
   * Tag 3, repeated: each occurrence on the wire is one Extension, appended in arrival order by
   * decode, so three tag-3 records become a list of size three.
   */
  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.network.AccountInfoProto$Extension#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Extension> extension;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String userMessage;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String messageText;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String messageAction;

  /**
   * For messages built by hand: passes an empty ByteString, so the message carries no unknown
   * fields.
   */
  public AccountInfoProto(String email, String user_id, List<Extension> extension, String userMessage, String messageText, String messageAction) {
    this(email, user_id, extension, userMessage, messageText, messageAction, ByteString.EMPTY);
  }

  /**
   * Unknown fields go to the superclass, and equals, hashCode, encode and redact reach them
   * through unknownFields().
   */
  public AccountInfoProto(String email, String user_id, List<Extension> extension, String userMessage, String messageText, String messageAction, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.email = email;
    this.user_id = user_id;
    // equals, hashCode, toString and encode call methods on extension with no null check, so this
    // field must hold a list once construction finishes.
    this.extension = Internal.immutableCopyOf("extension", extension);
    this.userMessage = userMessage;
    this.messageText = messageText;
    this.messageAction = messageAction;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.email = email;
    builder.user_id = user_id;
    // The builder gets its list through Internal.copyOf rather than this.extension, because the
    // builder's list is a public mutable field that decode adds to and redact hands to
    // Internal.redactElements.
    builder.extension = Internal.copyOf("extension", extension);
    builder.userMessage = userMessage;
    builder.messageText = messageText;
    builder.messageAction = messageAction;
    // Unknown fields travel with the builder, so a copy rebuilt without edits re-encodes the same
    // unrecognized tags.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AccountInfoProto)) return false;
    AccountInfoProto o = (AccountInfoProto) other;
    // Unknown bytes are compared first, so two messages with identical known fields but different
    // unrecognized tags are unequal. The extension lists are compared with List.equals, which
    // checks elements pairwise and in order.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(email, o.email)
        && Internal.equals(user_id, o.user_id)
        && extension.equals(o.extension)
        && Internal.equals(userMessage, o.userMessage)
        && Internal.equals(messageText, o.messageText)
        && Internal.equals(messageAction, o.messageAction);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means "not yet computed", so a
    // message whose hash really is 0 recomputes it on every call. Fields are folded in declaration
    // order with multiplier 37, and a null string adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (email != null ? email.hashCode() : 0);
      result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
      result = result * 37 + extension.hashCode();
      result = result * 37 + (userMessage != null ? userMessage.hashCode() : 0);
      result = result * 37 + (messageText != null ? messageText.hashCode() : 0);
      result = result * 37 + (messageAction != null ? messageAction.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each present field is appended with a leading ", ", and replace(0, 2, ...) then swaps the
    // first separator for the class prefix. For example, with only email "a" set, ", email=a"
    // becomes "AccountInfoProto{email=a}". With nothing set, the builder is empty, replace clamps
    // its end to 0, and the result is "AccountInfoProto{}".
    StringBuilder builder = new StringBuilder();
    if (email != null) builder.append(", email=").append(email);
    if (user_id != null) builder.append(", user_id=").append(user_id);
    if (!extension.isEmpty()) builder.append(", extension=").append(extension);
    if (userMessage != null) builder.append(", userMessage=").append(userMessage);
    if (messageText != null) builder.append(", messageText=").append(messageText);
    if (messageAction != null) builder.append(", messageAction=").append(messageAction);
    return builder.replace(0, 2, "AccountInfoProto{").append('}').toString();
  }

  /**
   * A name paired with raw bytes, stored as one element of the outer repeated field 3. It follows
   * the same pattern of immutable message, Builder and adapter as the outer class.
   */
  public static final class Extension extends Message<Extension, Extension.Builder> {
    public static final ProtoAdapter<Extension> ADAPTER = new ProtoAdapter_Extension();

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_NAME = "";

    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String name;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString data;

    public Extension(String name, ByteString data) {
      this(name, data, ByteString.EMPTY);
    }

    public Extension(String name, ByteString data, ByteString unknownFields) {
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
      if (!(other instanceof Extension)) return false;
      Extension o = (Extension) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(name, o.name)
          && Internal.equals(data, o.data);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (name != null ? name.hashCode() : 0);
        result = result * 37 + (data != null ? data.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (name != null) builder.append(", name=").append(name);
      // data is an okio ByteString, so its own toString decides how the bytes appear in the text.
      if (data != null) builder.append(", data=").append(data);
      return builder.replace(0, 2, "Extension{").append('}').toString();
    }

    /**
     * Setters return the builder for chaining and only assign; build wraps the current values
     * together with any unknown fields that have been added.
     */
    public static final class Builder extends Message.Builder<Extension, Builder> {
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
      public Extension build() {
        return new Extension(name, data, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_Extension extends ProtoAdapter<Extension> {
      ProtoAdapter_Extension() {
        super(FieldEncoding.LENGTH_DELIMITED, Extension.class);
      }

      @Override
      public int encodedSize(Extension value) {
        // This total must match encode byte for byte, because Wire writes it as the length prefix
        // when an Extension is nested in field 3. For example, name "ab" costs one key byte, one
        // length byte and two data bytes, 4 in all, and an absent data field adds 0.
        return (value.name != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.name) : 0)
            + (value.data != null ? ProtoAdapter.BYTES.encodedSizeWithTag(2, value.data) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Extension value) throws IOException {
        if (value.name != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
        if (value.data != null) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.data);
        // Unknown fields are written after every known tag, so a decode-then-encode round trip
        // keeps them, though they can end up in a different position.
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Extension decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        // The token from beginMessage must be handed to endMessage after the loop; nextTag returns
        // -1 once this message's bytes are used up.
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          // If tag 1 or 2 appears more than once, the setter simply overwrites the earlier value,
          // so the last occurrence wins.
          switch (tag) {
            case 1: builder.name(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.data(ProtoAdapter.BYTES.decode(reader)); break;
            // Any other tag is read raw according to its wire encoding and kept as an unknown
            // field, so fields this class does not define survive a re-encode.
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
      public Extension redact(Extension value) {
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Mutable staging area for the outer message. Its fields are public, so callers can also assign
   * them directly, which bypasses the element check in the extension setter.
   */
  public static final class Builder extends Message.Builder<AccountInfoProto, Builder> {
    public String email;

    public String user_id;

    public List<Extension> extension;

    public String userMessage;

    public String messageText;

    public String messageAction;

    public Builder() {
      // Starts with an empty mutable list, so decode can call builder.extension.add directly
      // without going through a setter.
      extension = Internal.newMutableList();
    }

    public Builder email(String email) {
      this.email = email;
      return this;
    }

    public Builder user_id(String user_id) {
      this.user_id = user_id;
      return this;
    }

    public Builder extension(List<Extension> extension) {
      // The list is stored by reference, so any change the caller makes to it before build appears
      // in the built message.
      Internal.checkElementsNotNull(extension);
      this.extension = extension;
      return this;
    }

    public Builder userMessage(String userMessage) {
      this.userMessage = userMessage;
      return this;
    }

    public Builder messageText(String messageText) {
      this.messageText = messageText;
      return this;
    }

    public Builder messageAction(String messageAction) {
      this.messageAction = messageAction;
      return this;
    }

    @Override
    public AccountInfoProto build() {
      // Attaches unknown fields collected by addUnknownField during decode, or copied in by
      // newBuilder.
      return new AccountInfoProto(email, user_id, extension, userMessage, messageText, messageAction, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_AccountInfo extends ProtoAdapter<AccountInfoProto> {
    ProtoAdapter_AccountInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, AccountInfoProto.class);
    }

    @Override
    public int encodedSize(AccountInfoProto value) {
      // Repeated field 3 is sized through asRepeated, which counts one tagged, length-prefixed
      // record per Extension, so an empty list adds nothing.
      return (value.email != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.email) : 0)
          + (value.user_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.user_id) : 0)
          + Extension.ADAPTER.asRepeated().encodedSizeWithTag(3, value.extension)
          + (value.userMessage != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.userMessage) : 0)
          + (value.messageText != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.messageText) : 0)
          + (value.messageAction != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.messageAction) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AccountInfoProto value) throws IOException {
      if (value.email != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.email);
      if (value.user_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.user_id);
      // The list is written without a null check, unlike the strings, and fields go out in tag
      // order 1 to 6 with unknown bytes last.
      Extension.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.extension);
      if (value.userMessage != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.userMessage);
      if (value.messageText != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.messageText);
      if (value.messageAction != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.messageAction);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public AccountInfoProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // String tags overwrite, so if email arrives twice, the second value is kept.
          case 1: builder.email(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.user_id(ProtoAdapter.STRING.decode(reader)); break;
          // Tag 3 appends to the builder's list instead of replacing it, which keeps every record
          // in arrival order.
          case 3: builder.extension.add(Extension.ADAPTER.decode(reader)); break;
          case 4: builder.userMessage(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.messageText(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.messageAction(ProtoAdapter.STRING.decode(reader)); break;
          // Unrecognized tags are stored raw, keyed by tag and wire encoding, and encode writes
          // them back after the known fields.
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
    public AccountInfoProto redact(AccountInfoProto value) {
      // Builds a copy that keeps every string field, passes each Extension through its adapter's
      // redact (which strips that Extension's unknown fields), and drops this message's own
      // unknown fields.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.extension, Extension.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
