/*
 * Immutable protobuf message that pairs a merchant-type enum (tag 1) with a string identifier (tag
 * 2) and keeps any fields the reader did not recognize as raw bytes. Instances come from the
 * constructors or from Builder, and newBuilder copies a message back into a Builder for edits. The
 * private adapter held in ADAPTER writes the present fields in tag order and then the retained
 * unknown bytes. It reads fields in any order into a Builder before calling build. Enum numbers
 * outside 1 to 4 are kept among the unknown fields on decode, so a round trip preserves them.
 */
package com.elnovel.protobuf.network;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class MerchantAccountProto extends Message<MerchantAccountProto, MerchantAccountProto.Builder> {
  public static final ProtoAdapter<MerchantAccountProto> ADAPTER = new ProtoAdapter_MerchantAccount();

  private static final long serialVersionUID = 0L;

  /**
   * Neither this nor DEFAULT_IDENTIFIER is applied by the code here. A field missing from the
   * input stays null in the decoded message.
   */
  public static final MerchantType DEFAULT_MERCHANT_TYPE = MerchantType.AMAZON;

  public static final String DEFAULT_IDENTIFIER = "";

  /**
   * Null means absent: encode skips the field and toString omits it.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.MerchantAccountProto$MerchantType#ADAPTER"
  )
  public final MerchantType merchant_type;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String identifier;

  public MerchantAccountProto(MerchantType merchant_type, String identifier) {
    this(merchant_type, identifier, ByteString.EMPTY);
  }

  /**
   * unknownFields carries raw tagged bytes that encode appends after the known fields. The
   * two-argument constructor passes an empty ByteString.
   */
  public MerchantAccountProto(MerchantType merchant_type, String identifier, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.merchant_type = merchant_type;
    this.identifier = identifier;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.merchant_type = merchant_type;
    builder.identifier = identifier;
    // Copies the retained unknown fields too, so build() on an untouched builder yields an equal
    // message.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MerchantAccountProto)) return false;
    MerchantAccountProto o = (MerchantAccountProto) other;
    // Unknown fields take part in equality. Two messages with the same known fields but different
    // retained bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(merchant_type, o.merchant_type)
        && Internal.equals(identifier, o.identifier);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from Message, and 0 means not yet computed. A message
    // whose hash really is 0 therefore recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (merchant_type != null ? merchant_type.hashCode() : 0);
      result = result * 37 + (identifier != null ? identifier.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (merchant_type != null) builder.append(", merchant_type=").append(merchant_type);
    if (identifier != null) builder.append(", identifier=").append(identifier);
    // Each present field is prefixed with ", ", and replacing the first two characters swaps that
    // separator for the class name. With only identifier "abc" set, ", identifier=abc" becomes
    // "MerchantAccountProto{identifier=abc}". With nothing set the builder is empty, replace
    // clamps its end to the length, and the result is "MerchantAccountProto{}".
    return builder.replace(0, 2, "MerchantAccountProto{").append('}').toString();
  }

  public enum MerchantType implements WireEnum {
    AMAZON(1),

    COMIXOLOGY(2),

    GOOGLE(3),

    PAYPAL(4);

    public static final ProtoAdapter<MerchantType> ADAPTER = ProtoAdapter.newEnumAdapter(MerchantType.class);

    private final int value;

    /**
     * value is the wire number written for the constant and returned by getValue, 1 through 4 in
     * declaration order.
     */
    MerchantType(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static MerchantType fromValue(int value) {
      // For example, fromValue(0) and fromValue(5) both give null, since only 1 to 4 are mapped.
      switch (value) {
        case 1: return AMAZON;
        case 2: return COMIXOLOGY;
        case 3: return GOOGLE;
        case 4: return PAYPAL;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  public static final class Builder extends Message.Builder<MerchantAccountProto, Builder> {
    public MerchantType merchant_type;

    public String identifier;

    public Builder merchant_type(MerchantType merchant_type) {
      this.merchant_type = merchant_type;
      return this;
    }

    public Builder identifier(String identifier) {
      this.identifier = identifier;
      return this;
    }

    @Override
    public MerchantAccountProto build() {
      return new MerchantAccountProto(merchant_type, identifier, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MerchantAccount extends ProtoAdapter<MerchantAccountProto> {
    ProtoAdapter_MerchantAccount() {
      super(FieldEncoding.LENGTH_DELIMITED, MerchantAccountProto.class);
    }

    /**
     * Must count exactly the bytes encode writes. When this message is nested, the writer emits
     * this size as its length prefix before calling encode.
     */
    @Override
    public int encodedSize(MerchantAccountProto value) {
      return (value.merchant_type != null ? MerchantType.ADAPTER.encodedSizeWithTag(1, value.merchant_type) : 0)
          + (value.identifier != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.identifier) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MerchantAccountProto value) throws IOException {
      if (value.merchant_type != null) MerchantType.ADAPTER.encodeWithTag(writer, 1, value.merchant_type);
      if (value.identifier != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.identifier);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MerchantAccountProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed back to endMessage after the loop. nextTag
      // returns -1 at the end of this message's bytes.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // If tag 1 appears more than once, the last readable value wins, because the setter
              // overwrites.
              builder.merchant_type(MerchantType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A number with no constant, such as 9, leaves merchant_type untouched. It is kept
              // as a varint unknown field under tag 1, so encode writes it back.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.identifier(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Fields with tags other than 1 and 2 are read in their raw wire encoding and kept,
            // not discarded.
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
    public MerchantAccountProto redact(MerchantAccountProto value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
