/*
 * Defines a message that pairs one required UserCredentialsProto under tag 1 with a list of
 * BillingInformationProto records under tag 2, plus its Builder and ProtoAdapter. The message
 * holds an immutable copy of the list, while the Builder works on a mutable one so decode can
 * append each tag-2 record as it arrives. Encoding, sizing and redaction are delegated to the
 * nested types' own ADAPTER instances, so any change to those types carries through here.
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

public final class BillingInformationRequestProto extends Message<BillingInformationRequestProto, BillingInformationRequestProto.Builder> {
  public static final ProtoAdapter<BillingInformationRequestProto> ADAPTER = new ProtoAdapter_BillingInformationRequest();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.UserCredentialsProto#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final UserCredentialsProto user;

  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.BillingInformationProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<BillingInformationProto> billing_information;

  public BillingInformationRequestProto(UserCredentialsProto user, List<BillingInformationProto> billing_information) {
    this(user, billing_information, ByteString.EMPTY);
  }

  public BillingInformationRequestProto(UserCredentialsProto user, List<BillingInformationProto> billing_information, ByteString extensionData) {
    super(ADAPTER, extensionData);
    this.user = user;
    // The list is copied into an immutable one, so later changes to the caller's list do not reach
    // this message and the stored list cannot be modified.
    this.billing_information = Internal.immutableCopyOf("billing_information", billing_information);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.user = user;
    // A mutable copy, so editing the builder's list leaves this message's list unchanged.
    builder.billing_information = Internal.copyOf("billing_information", billing_information);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BillingInformationRequestProto)) return false;
    BillingInformationRequestProto o = (BillingInformationRequestProto) other;
    // List equality is element by element and in order, so the same records in a different order
    // make two messages unequal.
    return unknownFields().equals(o.unknownFields())
        && user.equals(o.user)
        && billing_information.equals(o.billing_information);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + user.hashCode();
      result = result * 37 + billing_information.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", user=").append(user);
    // An empty list is left out of the text; user is always printed.
    if (!billing_information.isEmpty()) builder.append(", billing_information=").append(billing_information);
    return builder.replace(0, 2, "BillingInformationRequestProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<BillingInformationRequestProto, Builder> {
    public UserCredentialsProto user;

    public List<BillingInformationProto> billing_information;

    public Builder() {
      // Starting with an empty mutable list lets decode add to it directly and means a message
      // built with no records holds an empty list rather than null.
      billing_information = Internal.newMutableList();
    }

    public Builder user(UserCredentialsProto user) {
      this.user = user;
      return this;
    }

    public Builder billing_information(List<BillingInformationProto> billing_information) {
      // Rejects null elements here; the list object itself is stored as given and is only copied
      // when build() constructs the message.
      Internal.checkElementsNotNull(billing_information);
      this.billing_information = billing_information;
      return this;
    }

    @Override
    public BillingInformationRequestProto build() {
      // Only user is required; an empty billing_information list is valid.
      if (user == null) {
        throw Internal.missingRequiredFields(user, "user");
      }
      return new BillingInformationRequestProto(user, billing_information, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_BillingInformationRequest extends ProtoAdapter<BillingInformationRequestProto> {
    ProtoAdapter_BillingInformationRequest() {
      super(FieldEncoding.LENGTH_DELIMITED, BillingInformationRequestProto.class);
    }

    @Override
    public int encodedSize(BillingInformationRequestProto value) {
      // asRepeated counts each record as its own tag-2 field, so two records cost two keys and two
      // length prefixes, and an empty list adds nothing.
      return UserCredentialsProto.ADAPTER.encodedSizeWithTag(1, value.user)
          + BillingInformationProto.ADAPTER.asRepeated().encodedSizeWithTag(2, value.billing_information)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BillingInformationRequestProto value) throws IOException {
      UserCredentialsProto.ADAPTER.encodeWithTag(writer, 1, value.user);
      BillingInformationProto.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.billing_information);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BillingInformationRequestProto redact(BillingInformationRequestProto value) {
      Builder builder = value.newBuilder();
      // Redaction recurses: user is replaced by its redacted copy and each list element is
      // redacted through BillingInformationProto.ADAPTER, which drops each record's unknown
      // fields, before this message's unknown fields are cleared.
      builder.user = UserCredentialsProto.ADAPTER.redact(builder.user);
      Internal.redactElements(builder.billing_information, BillingInformationProto.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }

    @Override
    public BillingInformationRequestProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.user(UserCredentialsProto.ADAPTER.decode(reader));
            break;
          }
          case 2: {
            // Each occurrence of tag 2 appends one record, so the list keeps wire order; a second
            // tag 1 replaces the earlier user.
            builder.billing_information.add(BillingInformationProto.ADAPTER.decode(reader));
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
      // Throws if no tag 1 was read; a nested record that lacks a required field has already
      // thrown inside its own decode.
      return builder.build();
    }
  }
}
