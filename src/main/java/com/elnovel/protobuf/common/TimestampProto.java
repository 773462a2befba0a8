/*
 * Immutable Wire message holding one optional int64 under tag 1, together with its Builder and a
 * ProtoAdapter that encodes and decodes it. Any other tag read from input is kept as an unknown
 * field and written back after tag 1 by encode.
 */
package com.elnovel.protobuf.common;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class TimestampProto extends Message<TimestampProto, TimestampProto.Builder> {
  public static final ProtoAdapter<TimestampProto> ADAPTER = new ProtoAdapter_Timestamp();

  private static final long serialVersionUID = 0L;

  /**
   * Decoding without tag 1 leaves millis_since_epoch null rather than this value, so a caller that
   * needs a number falls back to it.
   */
  public static final Long DEFAULT_MILLIS_SINCE_EPOCH = 0L;

  /**
   * Written as a plain varint, not zigzag. A value near 2^40 needs 41 bits, which is 6 varint
   * bytes plus 1 key byte, 7 in total. Any negative value takes 10 bytes plus the key.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long millis_since_epoch;

  /**
   * Starts with no unknown fields, so encode writes tag 1 alone, or nothing at all if the value is
   * null.
   */
  public TimestampProto(Long millis_since_epoch) {
    this(millis_since_epoch, ByteString.EMPTY);
  }

  public TimestampProto(Long millis_since_epoch, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.millis_since_epoch = millis_since_epoch;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.millis_since_epoch = millis_since_epoch;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Null matches null, and unknown bytes must match as well, so a copy decoded from input with
   * extra tags is not equal to one built by hand.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TimestampProto)) return false;
    TimestampProto o = (TimestampProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(millis_since_epoch, o.millis_since_epoch);
  }

  /**
   * Cached after the first call; because the only field is final, the cached hash cannot go stale.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (millis_since_epoch != null ? millis_since_epoch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (millis_since_epoch != null) builder.append(", millis_since_epoch=").append(millis_since_epoch);
    return builder.replace(0, 2, "TimestampProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<TimestampProto, Builder> {
    public Long millis_since_epoch;

    public Builder millis_since_epoch(Long millis_since_epoch) {
      this.millis_since_epoch = millis_since_epoch;
      return this;
    }

    @Override
    public TimestampProto build() {
      return new TimestampProto(millis_since_epoch, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Timestamp extends ProtoAdapter<TimestampProto> {
    ProtoAdapter_Timestamp() {
      super(FieldEncoding.LENGTH_DELIMITED, TimestampProto.class);
    }

    /**
     * The key byte plus the varint length of the value when it is set, plus the stored
     * unknown-field bytes. For 1000 that is 1 + 2 = 3 bytes.
     */
    @Override
    public int encodedSize(TimestampProto value) {
      return (value.millis_since_epoch != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.millis_since_epoch) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, TimestampProto value) throws IOException {
      if (value.millis_since_epoch != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.millis_since_epoch);
      writer.writeBytes(value.unknownFields());
    }

    /**
     * If tag 1 appears more than once, only the last value is kept. Every other tag goes to the
     * unknown fields.
     */
    @Override
    public TimestampProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.millis_since_epoch(ProtoAdapter.INT64.decode(reader)); break;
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

    /**
     * Keeps millis_since_epoch, the only field, and drops the unknown fields.
     */
    @Override
    public TimestampProto redact(TimestampProto value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
