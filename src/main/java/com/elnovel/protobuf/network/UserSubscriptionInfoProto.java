/*
 * Holds a user's subscription info as immutable Wire protobuf messages: a status enum, an
 * auto-renew flag, an end timestamp, an eligibility map for the free-trial and paid plans, and a
 * string field. Each message class pairs with a Builder that collects fields and a ProtoAdapter
 * that sizes, writes, reads and redacts it. Messages come either from Builder.build() or from the
 * adapter's decode, which itself fills a Builder. Encoding writes each non-null field under its
 * tag and then the raw unknown-field bytes, so fields this code does not know survive a decode and
 * re-encode. EligibilityMap nests two Eligibility messages, and the top message nests one
 * EligibilityMap.
 */
package com.elnovel.protobuf.network;

import com.elnovel.protobuf.common.TimestampProto;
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

public final class UserSubscriptionInfoProto extends Message<UserSubscriptionInfoProto, UserSubscriptionInfoProto.Builder> {
  public static final ProtoAdapter<UserSubscriptionInfoProto> ADAPTER = new ProtoAdapter_UserSubscriptionInfo();

  private static final long serialVersionUID = 0L;

  /**
   * Neither the constructors nor decode apply these defaults. A field missing on the wire stays
   * null, so readers who want the proto default must fall back to these constants themselves.
   */
  public static final SubscriptionStatus DEFAULT_SUBSCRIPTION_STATUS = SubscriptionStatus.CUSTOMER_NOT_SUBSCRIBED;

  public static final Boolean DEFAULT_IS_AUTO_RENEWABLE = false;

  public static final String DEFAULT_CU_PAYMENT_PREFERENCE_URL = "";

  /**
   * The tag numbers here must match those used in encodedSize, encode and decode below; otherwise
   * one tag would be written and another read.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.UserSubscriptionInfoProto$SubscriptionStatus#ADAPTER"
  )
  public final SubscriptionStatus subscription_status;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean is_auto_renewable;

  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.common.TimestampProto#ADAPTER"
  )
  public final TimestampProto end_date;

  @WireField(
      tag = 4,
      adapter = "com.elnovel.protobuf.network.UserSubscriptionInfoProto$EligibilityMap#ADAPTER"
  )
  public final EligibilityMap eligibility_map;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String cu_payment_preference_url;

  /**
   * Has no unknown fields, for messages built in code rather than decoded.
   */
  public UserSubscriptionInfoProto(SubscriptionStatus subscription_status, Boolean is_auto_renewable, TimestampProto end_date, EligibilityMap eligibility_map, String cu_payment_preference_url) {
    this(subscription_status, is_auto_renewable, end_date, eligibility_map, cu_payment_preference_url, ByteString.EMPTY);
  }

  /**
   * Stores each reference as given, with no null checks. Any field may be null, meaning absent,
   * and the adapter skips nulls when encoding.
   */
  public UserSubscriptionInfoProto(SubscriptionStatus subscription_status, Boolean is_auto_renewable, TimestampProto end_date, EligibilityMap eligibility_map, String cu_payment_preference_url, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.subscription_status = subscription_status;
    this.is_auto_renewable = is_auto_renewable;
    this.end_date = end_date;
    this.eligibility_map = eligibility_map;
    this.cu_payment_preference_url = cu_payment_preference_url;
  }

  /**
   * Copies every field and the unknown-field bytes into a fresh Builder, so calling build() on it
   * unchanged gives a message equal to this one. redact relies on this to start from the current
   * values.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.subscription_status = subscription_status;
    builder.is_auto_renewable = is_auto_renewable;
    builder.end_date = end_date;
    builder.eligibility_map = eligibility_map;
    builder.cu_payment_preference_url = cu_payment_preference_url;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserSubscriptionInfoProto)) return false;
    UserSubscriptionInfoProto o = (UserSubscriptionInfoProto) other;
    // Unknown fields take part in equality: two messages with identical known fields but different
    // unrecognized bytes from the wire are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(subscription_status, o.subscription_status)
        && Internal.equals(is_auto_renewable, o.is_auto_renewable)
        && Internal.equals(end_date, o.end_date)
        && Internal.equals(eligibility_map, o.eligibility_map)
        && Internal.equals(cu_payment_preference_url, o.cu_payment_preference_url);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. A
    // message whose hash really is 0 is recomputed on every call, with the same result since the
    // fields are final. With unknown-field hash u and only subscription_status set, with hash s,
    // the result is (u*37+s)*37*37*37*37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (subscription_status != null ? subscription_status.hashCode() : 0);
      result = result * 37 + (is_auto_renewable != null ? is_auto_renewable.hashCode() : 0);
      result = result * 37 + (end_date != null ? end_date.hashCode() : 0);
      result = result * 37 + (eligibility_map != null ? eligibility_map.hashCode() : 0);
      result = result * 37 + (cu_payment_preference_url != null ? cu_payment_preference_url.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field is appended with a leading ", " separator, and null fields are left out
    // entirely.
    if (subscription_status != null) builder.append(", subscription_status=").append(subscription_status);
    if (is_auto_renewable != null) builder.append(", is_auto_renewable=").append(is_auto_renewable);
    if (end_date != null) builder.append(", end_date=").append(end_date);
    if (eligibility_map != null) builder.append(", eligibility_map=").append(eligibility_map);
    if (cu_payment_preference_url != null) builder.append(", cu_payment_preference_url=").append(cu_payment_preference_url);
    // The first two characters, the separator before the first field, are replaced by the class
    // name and brace. With only is_auto_renewable set, ", is_auto_renewable=true" becomes
    // "UserSubscriptionInfoProto{is_auto_renewable=true}". With every field null the builder is
    // empty, replace clamps the end to the length, and the result is
    // "UserSubscriptionInfoProto{}".
    return builder.replace(0, 2, "UserSubscriptionInfoProto{").append('}').toString();
  }

  /**
   * The wire numbers 0 to 3 are held in value and returned by getValue for encoding. Reordering
   * the constants does not change the encoding, but changing a number does.
   */
  public enum SubscriptionStatus implements WireEnum {
    CUSTOMER_NOT_SUBSCRIBED(0),

    CUSTOMER_SUBSCRIBED(1),

    CUSTOMER_SUBSCRIBED_WITH_PAYMENT_PROBLEM(2),

    FAILED_TO_GET_STATUS(3);

    /**
     * Decoding a number that matches none of these constants raises
     * ProtoAdapter.EnumConstantNotFoundException, which the top-level decode catches.
     */
    public static final ProtoAdapter<SubscriptionStatus> ADAPTER = ProtoAdapter.newEnumAdapter(SubscriptionStatus.class);

    private final int value;

    SubscriptionStatus(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static SubscriptionStatus fromValue(int value) {
      // For example, 2 gives CUSTOMER_SUBSCRIBED_WITH_PAYMENT_PROBLEM, while 4 or -1 gives null,
      // so callers must check for null.
      switch (value) {
        case 0: return CUSTOMER_NOT_SUBSCRIBED;
        case 1: return CUSTOMER_SUBSCRIBED;
        case 2: return CUSTOMER_SUBSCRIBED_WITH_PAYMENT_PROBLEM;
        case 3: return FAILED_TO_GET_STATUS;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * Nested message pairing two Eligibility values, one per plan, under tags 1 and 2. Either may be
   * null when the sender left it out.
   */
  public static final class EligibilityMap extends Message<EligibilityMap, EligibilityMap.Builder> {
    public static final ProtoAdapter<EligibilityMap> ADAPTER = new ProtoAdapter_EligibilityMap();

    private static final long serialVersionUID = 0L;

    @WireField(
        tag = 1,
        adapter = "com.elnovel.protobuf.network.UserSubscriptionInfoProto$Eligibility#ADAPTER"
    )
    public final Eligibility free_trial_plan;

    @WireField(
        tag = 2,
        adapter = "com.elnovel.protobuf.network.UserSubscriptionInfoProto$Eligibility#ADAPTER"
    )
    public final Eligibility paid_plan;

    public EligibilityMap(Eligibility free_trial_plan, Eligibility paid_plan) {
      this(free_trial_plan, paid_plan, ByteString.EMPTY);
    }

    public EligibilityMap(Eligibility free_trial_plan, Eligibility paid_plan, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.free_trial_plan = free_trial_plan;
      this.paid_plan = paid_plan;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.free_trial_plan = free_trial_plan;
      builder.paid_plan = paid_plan;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof EligibilityMap)) return false;
      EligibilityMap o = (EligibilityMap) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(free_trial_plan, o.free_trial_plan)
          && Internal.equals(paid_plan, o.paid_plan);
    }

    @Override
    public int hashCode() {
      // Uses the same cached 37-multiplier scheme as the outer message. With unknown-field hash u
      // and plan hashes f and p, the result is (u*37+f)*37+p.
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (free_trial_plan != null ? free_trial_plan.hashCode() : 0);
        result = result * 37 + (paid_plan != null ? paid_plan.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (free_trial_plan != null) builder.append(", free_trial_plan=").append(free_trial_plan);
      if (paid_plan != null) builder.append(", paid_plan=").append(paid_plan);
      return builder.replace(0, 2, "EligibilityMap{").append('}').toString();
    }

    /**
     * Mutable collector used by callers and by decode. Setters return the builder for chaining,
     * and the public fields can also be set directly, as redact does.
     */
    public static final class Builder extends Message.Builder<EligibilityMap, Builder> {
      public Eligibility free_trial_plan;

      public Eligibility paid_plan;

      public Builder free_trial_plan(Eligibility free_trial_plan) {
        this.free_trial_plan = free_trial_plan;
        return this;
      }

      public Builder paid_plan(Eligibility paid_plan) {
        this.paid_plan = paid_plan;
        return this;
      }

      @Override
      public EligibilityMap build() {
        // buildUnknownFields turns the unknown fields added during decode, or copied in by
        // newBuilder, into the bytes the message keeps.
        return new EligibilityMap(free_trial_plan, paid_plan, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_EligibilityMap extends ProtoAdapter<EligibilityMap> {
      ProtoAdapter_EligibilityMap() {
        super(FieldEncoding.LENGTH_DELIMITED, EligibilityMap.class);
      }

      @Override
      public int encodedSize(EligibilityMap value) {
        // Must equal the byte count that encode writes, since a parent writing this message
        // length-delimited takes the prefix from here. Each present field counts its tag and
        // value, and unknown bytes count at their raw size.
        return (value.free_trial_plan != null ? Eligibility.ADAPTER.encodedSizeWithTag(1, value.free_trial_plan) : 0)
            + (value.paid_plan != null ? Eligibility.ADAPTER.encodedSizeWithTag(2, value.paid_plan) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, EligibilityMap value) throws IOException {
        if (value.free_trial_plan != null) Eligibility.ADAPTER.encodeWithTag(writer, 1, value.free_trial_plan);
        if (value.paid_plan != null) Eligibility.ADAPTER.encodeWithTag(writer, 2, value.paid_plan);
        // Unknown fields are written after the known ones, as the raw bytes kept at decode, so
        // they round-trip unchanged.
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public EligibilityMap decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        // beginMessage returns a token that endMessage needs to close this nested message's
        // bounds; the two must pair even when the loop reads nothing.
        long token = reader.beginMessage();
        // nextTag returns -1 at the end of this message's bytes. A tag seen twice is simply set
        // again, so the last value wins.
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.free_trial_plan(Eligibility.ADAPTER.decode(reader)); break;
            case 2: builder.paid_plan(Eligibility.ADAPTER.decode(reader)); break;
            // Any tag other than 1 or 2 is read with the raw adapter for its wire encoding and
            // kept on the builder, so newer fields pass through instead of failing the decode.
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
      public EligibilityMap redact(EligibilityMap value) {
        Builder builder = value.newBuilder();
        if (builder.free_trial_plan != null) builder.free_trial_plan = Eligibility.ADAPTER.redact(builder.free_trial_plan);
        if (builder.paid_plan != null) builder.paid_plan = Eligibility.ADAPTER.redact(builder.paid_plan);
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * The smallest message: one optional boolean under tag 1, null when the sender did not set it.
   */
  public static final class Eligibility extends Message<Eligibility, Eligibility.Builder> {
    public static final ProtoAdapter<Eligibility> ADAPTER = new ProtoAdapter_Eligibility();

    private static final long serialVersionUID = 0L;

    public static final Boolean DEFAULT_ELIGIBLE = false;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean eligible;

    public Eligibility(Boolean eligible) {
      this(eligible, ByteString.EMPTY);
    }

    public Eligibility(Boolean eligible, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.eligible = eligible;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.eligible = eligible;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Eligibility)) return false;
      Eligibility o = (Eligibility) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(eligible, o.eligible);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (eligible != null ? eligible.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (eligible != null) builder.append(", eligible=").append(eligible);
      return builder.replace(0, 2, "Eligibility{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Eligibility, Builder> {
      public Boolean eligible;

      public Builder eligible(Boolean eligible) {
        this.eligible = eligible;
        return this;
      }

      @Override
      public Eligibility build() {
        return new Eligibility(eligible, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_Eligibility extends ProtoAdapter<Eligibility> {
      ProtoAdapter_Eligibility() {
        super(FieldEncoding.LENGTH_DELIMITED, Eligibility.class);
      }

      @Override
      public int encodedSize(Eligibility value) {
        // A null eligible adds nothing, so an Eligibility with no field and no unknown bytes
        // encodes to zero bytes.
        return (value.eligible != null ? ProtoAdapter.BOOL.encodedSizeWithTag(1, value.eligible) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Eligibility value) throws IOException {
        if (value.eligible != null) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.eligible);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Eligibility decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // Tag 1 is the only known field; every other tag falls to the unknown-field branch, as
            // in EligibilityMap.
            case 1: builder.eligible(ProtoAdapter.BOOL.decode(reader)); break;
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
      public Eligibility redact(Eligibility value) {
        // With no nested messages and no redacted field, redaction here only clears the unknown
        // fields and keeps eligible.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Collects the five fields before build(). decode fills in one field per tag it reads, and
   * newBuilder prefills the fields from an existing message.
   */
  public static final class Builder extends Message.Builder<UserSubscriptionInfoProto, Builder> {
    public SubscriptionStatus subscription_status;

    public Boolean is_auto_renewable;

    public TimestampProto end_date;

    public EligibilityMap eligibility_map;

    public String cu_payment_preference_url;

    public Builder subscription_status(SubscriptionStatus subscription_status) {
      this.subscription_status = subscription_status;
      return this;
    }

    public Builder is_auto_renewable(Boolean is_auto_renewable) {
      this.is_auto_renewable = is_auto_renewable;
      return this;
    }

    public Builder end_date(TimestampProto end_date) {
      this.end_date = end_date;
      return this;
    }

    public Builder eligibility_map(EligibilityMap eligibility_map) {
      this.eligibility_map = eligibility_map;
      return this;
    }

    public Builder cu_payment_preference_url(String cu_payment_preference_url) {
      this.cu_payment_preference_url = cu_payment_preference_url;
      return this;
    }

    @Override
    public UserSubscriptionInfoProto build() {
      // Creates the immutable message from whatever was set; unset fields stay null, and no field
      // is required.
      return new UserSubscriptionInfoProto(subscription_status, is_auto_renewable, end_date, eligibility_map, cu_payment_preference_url, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UserSubscriptionInfo extends ProtoAdapter<UserSubscriptionInfoProto> {
    ProtoAdapter_UserSubscriptionInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, UserSubscriptionInfoProto.class);
    }

    @Override
    public int encodedSize(UserSubscriptionInfoProto value) {
      // Sums only the non-null fields plus the raw unknown bytes. It must stay in step with encode
      // below, field for field, or a parent's length prefix will not match the bytes written.
      return (value.subscription_status != null ? SubscriptionStatus.ADAPTER.encodedSizeWithTag(1, value.subscription_status) : 0)
          + (value.is_auto_renewable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.is_auto_renewable) : 0)
          + (value.end_date != null ? TimestampProto.ADAPTER.encodedSizeWithTag(3, value.end_date) : 0)
          + (value.eligibility_map != null ? EligibilityMap.ADAPTER.encodedSizeWithTag(4, value.eligibility_map) : 0)
          + (value.cu_payment_preference_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.cu_payment_preference_url) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserSubscriptionInfoProto value) throws IOException {
      // Fields are written in tag order 1 to 5, skipping nulls, and the unknown fields go last.
      if (value.subscription_status != null) SubscriptionStatus.ADAPTER.encodeWithTag(writer, 1, value.subscription_status);
      if (value.is_auto_renewable != null) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.is_auto_renewable);
      if (value.end_date != null) TimestampProto.ADAPTER.encodeWithTag(writer, 3, value.end_date);
      if (value.eligibility_map != null) EligibilityMap.ADAPTER.encodeWithTag(writer, 4, value.eligibility_map);
      if (value.cu_payment_preference_url != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.cu_payment_preference_url);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserSubscriptionInfoProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // An enum number this code lacks does not fail the decode. The exception carries the
          // number, which is kept as an unknown VARINT field under tag 1 so that re-encoding
          // writes it back, and subscription_status keeps any earlier value, null if none. For
          // example, a status of 7 becomes the unknown field (1, VARINT, 7L).
          case 1: {
            try {
              builder.subscription_status(SubscriptionStatus.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.is_auto_renewable(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.end_date(TimestampProto.ADAPTER.decode(reader)); break;
          // EligibilityMap.ADAPTER.decode opens and closes its own nested bounds with beginMessage
          // and endMessage on the same reader.
          case 4: builder.eligibility_map(EligibilityMap.ADAPTER.decode(reader)); break;
          case 5: builder.cu_payment_preference_url(ProtoAdapter.STRING.decode(reader)); break;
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
    public UserSubscriptionInfoProto redact(UserSubscriptionInfoProto value) {
      // Redacts the nested end_date and eligibility_map through their own adapters and drops the
      // unknown fields. The status, flag and string are kept as they are, since none is marked
      // redacted.
      Builder builder = value.newBuilder();
      if (builder.end_date != null) builder.end_date = TimestampProto.ADAPTER.redact(builder.end_date);
      if (builder.eligibility_map != null) builder.eligibility_map = EligibilityMap.ADAPTER.redact(builder.eligibility_map);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
