/*
 * Defines UserListsProto, a message holding one repeated field of UserListProto messages at tag 1,
 * together with its builder and Wire adapter. Decoding appends each tag-1 submessage, read by
 * UserListProto.ADAPTER, to the builder's list in wire order. Encoding writes the elements back in
 * list order, each as its own tagged, length-delimited entry. Unknown tags are kept in
 * unknownFields and count in equals and hashCode.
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

public final class UserListsProto extends Message<UserListsProto, UserListsProto.Builder> {
  public static final ProtoAdapter<UserListsProto> ADAPTER = new ProtoAdapter_UserLists();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.UserListProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<UserListProto> user_list;

  public UserListsProto(List<UserListProto> user_list) {
    this(user_list, ByteString.EMPTY);
  }

  public UserListsProto(List<UserListProto> user_list, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // user_list is stored as a read-only copy and is never null, because a null list is rejected
    // here.
    this.user_list = Internal.immutableCopyOf("user_list", user_list);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets a mutable copy so that decode and callers can append to it without touching
    // this message.
    builder.user_list = Internal.copyOf("user_list", user_list);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserListsProto)) return false;
    UserListsProto o = (UserListsProto) other;
    return unknownFields().equals(o.unknownFields())
        && user_list.equals(o.user_list);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // List.hashCode combines the element hashes in order, so reordering the lists changes the
      // hash.
      result = result * 37 + user_list.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty list is left out, giving "UserListsProto{}".
    if (!user_list.isEmpty()) builder.append(", user_list=").append(user_list);
    return builder.replace(0, 2, "UserListsProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<UserListsProto, Builder> {
    public List<UserListProto> user_list;

    public Builder() {
      // Starts with an empty mutable list so decode can append straight away.
      user_list = Internal.newMutableList();
    }

    public Builder user_list(List<UserListProto> user_list) {
      Internal.checkElementsNotNull(user_list);
      this.user_list = user_list;
      return this;
    }

    @Override
    public UserListsProto build() {
      return new UserListsProto(user_list, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UserLists extends ProtoAdapter<UserListsProto> {
    ProtoAdapter_UserLists() {
      super(FieldEncoding.LENGTH_DELIMITED, UserListsProto.class);
    }

    @Override
    public int encodedSize(UserListsProto value) {
      // Sums over the elements: each costs its key, its length prefix and that UserListProto's own
      // encodedSize.
      return UserListProto.ADAPTER.asRepeated().encodedSizeWithTag(1, value.user_list)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserListsProto value) throws IOException {
      UserListProto.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.user_list);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserListsProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each occurrence appends one decoded UserListProto, keeping wire order.
          case 1: builder.user_list.add(UserListProto.ADAPTER.decode(reader)); break;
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
    public UserListsProto redact(UserListsProto value) {
      Builder builder = value.newBuilder();
      // Each element in the builder's copied list is replaced by its redacted form, so the
      // original message's list is not changed.
      Internal.redactElements(builder.user_list, UserListProto.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
