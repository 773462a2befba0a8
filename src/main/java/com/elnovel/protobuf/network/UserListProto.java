/*
 * Defines UserListProto, a message with a string id, an int32 type and a nested Items message;
 * Items holds a repeated list of uint32 values. Each class has its own builder and Wire adapter.
 * Decoding a UserListProto hands tag 3 to Items.ADAPTER, which appends each tag-1 value to its
 * builder's list. Encoding reverses this, and the sizes are computed first so the nested Items can
 * be length-prefixed. Unknown tags at either level stay in that level's unknownFields and count in
 * equals, hashCode and re-encoding.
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

public final class UserListProto extends Message<UserListProto, UserListProto.Builder> {
  public static final ProtoAdapter<UserListProto> ADAPTER = new ProtoAdapter_UserList();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_ID = "";

  /**
   * Like DEFAULT_ID, this constant is never read in this class: an absent type stays null, and
   * decode does not turn it into 0.
   */
  public static final Integer DEFAULT_TYPE = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer type;

  /**
   * The adapter string names the nested class in its binary form, with $ between UserListProto and
   * Items.
   */
  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.network.UserListProto$Items#ADAPTER"
  )
  public final Items user_list;

  public UserListProto(String id, Integer type, Items user_list) {
    this(id, type, user_list, ByteString.EMPTY);
  }

  public UserListProto(String id, Integer type, Items user_list, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.id = id;
    this.type = type;
    this.user_list = user_list;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.id = id;
    builder.type = type;
    builder.user_list = user_list;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserListProto)) return false;
    UserListProto o = (UserListProto) other;
    // Equal only if the unknown bytes and all three fields match; user_list is compared through
    // Items.equals, which compares the lists element by element.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(id, o.id)
        && Internal.equals(type, o.type)
        && Internal.equals(user_list, o.user_list);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Same scheme as the other messages here: multiply by 37 and add each field's hash in
      // declaration order, with null counting as 0.
      result = result * 37 + (id != null ? id.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (user_list != null ? user_list.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (id != null) builder.append(", id=").append(id);
    if (type != null) builder.append(", type=").append(type);
    if (user_list != null) builder.append(", user_list=").append(user_list);
    // With no field set the StringBuilder is empty and the result is "UserListProto{}"; otherwise
    // the leading ", " is replaced by the class name and brace.
    return builder.replace(0, 2, "UserListProto{").append('}').toString();
  }

  /**
   * Wrapper message around one repeated uint32 field; its list is always present, possibly empty,
   * and never null.
   */
  public static final class Items extends Message<Items, Items.Builder> {
    public static final ProtoAdapter<Items> ADAPTER = new ProtoAdapter_Items();

    private static final long serialVersionUID = 0L;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.REPEATED
    )
    public final List<Integer> item;

    public Items(List<Integer> item) {
      this(item, ByteString.EMPTY);
    }

    public Items(List<Integer> item, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      // Internal.immutableCopyOf rejects a null list and stores a read-only copy, so later changes
      // to the caller's list do not show through.
      this.item = Internal.immutableCopyOf("item", item);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      // The builder gets its own mutable list because decode and callers add to builder.item
      // directly.
      builder.item = Internal.copyOf("item", item);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Items)) return false;
      Items o = (Items) other;
      return unknownFields().equals(o.unknownFields())
          && item.equals(o.item);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        // No null check is needed here because the constructor guarantees item is a list.
        result = result * 37 + item.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // An empty list is left out, so an Items with no values prints as "Items{}".
      if (!item.isEmpty()) builder.append(", item=").append(item);
      return builder.replace(0, 2, "Items{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Items, Builder> {
      public List<Integer> item;

      public Builder() {
        // Starts with an empty mutable list so decode can call item.add without setting a list
        // first.
        item = Internal.newMutableList();
      }

      public Builder item(List<Integer> item) {
        // Throws on a null list or a null element; the list is stored as given, so the caller's
        // later edits show up until build takes its copy.
        Internal.checkElementsNotNull(item);
        this.item = item;
        return this;
      }

      @Override
      public Items build() {
        return new Items(item, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_Items extends ProtoAdapter<Items> {
      ProtoAdapter_Items() {
        super(FieldEncoding.LENGTH_DELIMITED, Items.class);
      }

      @Override
      public int encodedSize(Items value) {
        // asRepeated writes each element under its own tag-1 key, so [1, 300] costs 1+1 bytes for
        // the first value and 1+2 for the second, 5 in all, plus the unknown bytes.
        return ProtoAdapter.UINT32.asRepeated().encodedSizeWithTag(1, value.item)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Items value) throws IOException {
        ProtoAdapter.UINT32.asRepeated().encodeWithTag(writer, 1, value.item);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Items decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // Each tag-1 occurrence appends one value, so wire order and duplicates are kept.
            case 1: builder.item.add(ProtoAdapter.UINT32.decode(reader)); break;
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
      public Items redact(Items value) {
        // No element is changed; redaction only drops the unknown fields.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  public static final class Builder extends Message.Builder<UserListProto, Builder> {
    public String id;

    public Integer type;

    public Items user_list;

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder user_list(Items user_list) {
      this.user_list = user_list;
      return this;
    }

    @Override
    public UserListProto build() {
      return new UserListProto(id, type, user_list, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UserList extends ProtoAdapter<UserListProto> {
    ProtoAdapter_UserList() {
      super(FieldEncoding.LENGTH_DELIMITED, UserListProto.class);
    }

    @Override
    public int encodedSize(UserListProto value) {
      // For tag 3, Items.ADAPTER.encodedSizeWithTag counts the key, the length prefix and the
      // Items bytes, matching what encode writes.
      return (value.id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.id) : 0)
          + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.type) : 0)
          + (value.user_list != null ? Items.ADAPTER.encodedSizeWithTag(3, value.user_list) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserListProto value) throws IOException {
      if (value.id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id);
      if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type);
      if (value.user_list != null) Items.ADAPTER.encodeWithTag(writer, 3, value.user_list);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserListProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.id(ProtoAdapter.STRING.decode(reader)); break;
          // The last occurrence of each tag wins; at tag 3 a second Items replaces the first
          // rather than adding its values to it.
          case 2: builder.type(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.user_list(Items.ADAPTER.decode(reader)); break;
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
    public UserListProto redact(UserListProto value) {
      Builder builder = value.newBuilder();
      // Redacting the nested Items only strips its unknown fields; this level's unknown fields are
      // then dropped as well.
      if (builder.user_list != null) builder.user_list = Items.ADAPTER.redact(builder.user_list);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
