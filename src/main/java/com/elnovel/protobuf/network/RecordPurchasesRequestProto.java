/*
 * Immutable protobuf request carrying a version string, two UserCredentialsProto entries, a device
 * class string and a repeated list of nested Transaction messages, plus retained unknown fields.
 * Each Transaction describes one purchase event: a State enum, a MerchantAccountProto, several
 * strings, a PriceDataProto and a sandbox flag. Both levels follow the same pattern. Fields are
 * nullable with null meaning absent, a Builder is filled by decode, the adapter's encodedSize and
 * encode must agree, and redact recurses into nested messages and drops unknown bytes. The outer
 * decode appends one Transaction per tag-5 occurrence, and each Transaction's decode keeps
 * unrecognized State numbers as unknown fields.
 */
package com.elnovel.protobuf.network;

import com.elnovel.protobuf.common.PriceDataProto;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class RecordPurchasesRequestProto extends Message<RecordPurchasesRequestProto, RecordPurchasesRequestProto.Builder> {
  public static final ProtoAdapter<RecordPurchasesRequestProto> ADAPTER = new ProtoAdapter_RecordPurchasesRequest();

  private static final long serialVersionUID = 0L;

  /**
   * Not applied here; a request without tag 1 or tag 4 decodes with null in that field.
   */
  public static final String DEFAULT_VERSION = "";

  public static final String DEFAULT_DEVICE_CLASS = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String version;

  /**
   * Tags 2 and 3 use the same message type, so only the tag number tells the two credentials apart
   * on the wire.
   */
  @WireField(
      tag = 2,
      adapter = "com.elnovel.protobuf.network.UserCredentialsProto#ADAPTER"
  )
  public final UserCredentialsProto device_account_credentials;

  @WireField(
      tag = 3,
      adapter = "com.elnovel.protobuf.network.UserCredentialsProto#ADAPTER"
  )
  public final UserCredentialsProto comixology_account_credentials;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String device_class;

  /**
   * Always set to a list on a built request; an empty list means the request carries no
   * transactions.
   */
  @WireField(
      tag = 5,
      adapter = "com.elnovel.protobuf.network.RecordPurchasesRequestProto$Transaction#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Transaction> transaction;

  public RecordPurchasesRequestProto(String version, UserCredentialsProto device_account_credentials, UserCredentialsProto comixology_account_credentials, String device_class, List<Transaction> transaction) {
    this(version, device_account_credentials, comixology_account_credentials, device_class, transaction, ByteString.EMPTY);
  }

  public RecordPurchasesRequestProto(String version, UserCredentialsProto device_account_credentials, UserCredentialsProto comixology_account_credentials, String device_class, List<Transaction> transaction, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.version = version;
    this.device_account_credentials = device_account_credentials;
    this.comixology_account_credentials = comixology_account_credentials;
    this.device_class = device_class;
    // Stored as an immutable copy, so the message cannot be changed through the caller's list or
    // through this field.
    this.transaction = Internal.immutableCopyOf("transaction", transaction);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.version = version;
    builder.device_account_credentials = device_account_credentials;
    builder.comixology_account_credentials = comixology_account_credentials;
    builder.device_class = device_class;
    // Gives the builder its own mutable copy, so callers can add transactions without affecting
    // this message.
    builder.transaction = Internal.copyOf("transaction", transaction);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RecordPurchasesRequestProto)) return false;
    RecordPurchasesRequestProto o = (RecordPurchasesRequestProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(version, o.version)
        && Internal.equals(device_account_credentials, o.device_account_credentials)
        && Internal.equals(comixology_account_credentials, o.comixology_account_credentials)
        && Internal.equals(device_class, o.device_class)
        && transaction.equals(o.transaction);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (version != null ? version.hashCode() : 0);
      result = result * 37 + (device_account_credentials != null ? device_account_credentials.hashCode() : 0);
      result = result * 37 + (comixology_account_credentials != null ? comixology_account_credentials.hashCode() : 0);
      result = result * 37 + (device_class != null ? device_class.hashCode() : 0);
      // The list hash also depends on element order, consistent with equals.
      result = result * 37 + transaction.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (version != null) builder.append(", version=").append(version);
    if (device_account_credentials != null) builder.append(", device_account_credentials=").append(device_account_credentials);
    if (comixology_account_credentials != null) builder.append(", comixology_account_credentials=").append(comixology_account_credentials);
    if (device_class != null) builder.append(", device_class=").append(device_class);
    // An empty transaction list is omitted, while any non-null string or credentials field is
    // shown.
    if (!transaction.isEmpty()) builder.append(", transaction=").append(transaction);
    return builder.replace(0, 2, "RecordPurchasesRequestProto{").append('}').toString();
  }

  /**
   * One purchase record inside the request. It is a complete message with its own adapter, so it
   * can be encoded alone, and on the wire each one is a length-delimited tag-5 field of the outer
   * request.
   */
  public static final class Transaction extends Message<Transaction, Transaction.Builder> {
    public static final ProtoAdapter<Transaction> ADAPTER = new ProtoAdapter_Transaction();

    private static final long serialVersionUID = 0L;

    /**
     * Like the other DEFAULT_ constants in Transaction, this is not applied by the code here. A
     * transaction without tag 1 decodes with transaction_state null rather than PURCHASED.
     */
    public static final State DEFAULT_TRANSACTION_STATE = State.PURCHASED;

    public static final String DEFAULT_COMIC_ID = "";

    public static final String DEFAULT_SKU = "";

    public static final String DEFAULT_DATA = "";

    public static final String DEFAULT_SIGNATURE = "";

    public static final String DEFAULT_RECEIPT = "";

    /**
     * Holds false, but an absent sandbox field still decodes to null, and encode writes a false
     * that was explicitly set.
     */
    public static final Boolean DEFAULT_SANDBOX = false;

    /**
     * Null when absent, or when the received number matched no State constant; in that second case
     * the number is kept among the unknown fields.
     */
    @WireField(
        tag = 1,
        adapter = "com.elnovel.protobuf.network.RecordPurchasesRequestProto$Transaction$State#ADAPTER"
    )
    public final State transaction_state;

    /**
     * Nested message. Its own unknown fields are kept inside it, not merged into this
     * transaction's.
     */
    @WireField(
        tag = 2,
        adapter = "com.elnovel.protobuf.network.MerchantAccountProto#ADAPTER"
    )
    public final MerchantAccountProto merchant_account;

    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String comic_id;

    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String sku;

    @WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String data;

    @WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String signature;

    @WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String receipt;

    /**
     * Nested message from the common package, encoded through PriceDataProto.ADAPTER.
     */
    @WireField(
        tag = 8,
        adapter = "com.elnovel.protobuf.common.PriceDataProto#ADAPTER"
    )
    public final PriceDataProto price_data;

    @WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean sandbox;

    public Transaction(State transaction_state, MerchantAccountProto merchant_account, String comic_id, String sku, String data, String signature, String receipt, PriceDataProto price_data, Boolean sandbox) {
      this(transaction_state, merchant_account, comic_id, sku, data, signature, receipt, price_data, sandbox, ByteString.EMPTY);
    }

    /**
     * Every field is stored as given, including null; nothing here validates values or fills
     * defaults.
     */
    public Transaction(State transaction_state, MerchantAccountProto merchant_account, String comic_id, String sku, String data, String signature, String receipt, PriceDataProto price_data, Boolean sandbox, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.transaction_state = transaction_state;
      this.merchant_account = merchant_account;
      this.comic_id = comic_id;
      this.sku = sku;
      this.data = data;
      this.signature = signature;
      this.receipt = receipt;
      this.price_data = price_data;
      this.sandbox = sandbox;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.transaction_state = transaction_state;
      builder.merchant_account = merchant_account;
      builder.comic_id = comic_id;
      builder.sku = sku;
      builder.data = data;
      builder.signature = signature;
      builder.receipt = receipt;
      builder.price_data = price_data;
      builder.sandbox = sandbox;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Transaction)) return false;
      Transaction o = (Transaction) other;
      // Covers all nine fields plus the unknown bytes. The nested merchant account and price data
      // are compared through their own equals.
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(transaction_state, o.transaction_state)
          && Internal.equals(merchant_account, o.merchant_account)
          && Internal.equals(comic_id, o.comic_id)
          && Internal.equals(sku, o.sku)
          && Internal.equals(data, o.data)
          && Internal.equals(signature, o.signature)
          && Internal.equals(receipt, o.receipt)
          && Internal.equals(price_data, o.price_data)
          && Internal.equals(sandbox, o.sandbox);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (transaction_state != null ? transaction_state.hashCode() : 0);
        result = result * 37 + (merchant_account != null ? merchant_account.hashCode() : 0);
        result = result * 37 + (comic_id != null ? comic_id.hashCode() : 0);
        result = result * 37 + (sku != null ? sku.hashCode() : 0);
        result = result * 37 + (data != null ? data.hashCode() : 0);
        result = result * 37 + (signature != null ? signature.hashCode() : 0);
        result = result * 37 + (receipt != null ? receipt.hashCode() : 0);
        result = result * 37 + (price_data != null ? price_data.hashCode() : 0);
        // Folds the nine fields in declaration order onto the unknown-field hash, multiplying by
        // 37 at each step, with null fields adding 0.
        result = result * 37 + (sandbox != null ? sandbox.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (transaction_state != null) builder.append(", transaction_state=").append(transaction_state);
      if (merchant_account != null) builder.append(", merchant_account=").append(merchant_account);
      if (comic_id != null) builder.append(", comic_id=").append(comic_id);
      if (sku != null) builder.append(", sku=").append(sku);
      if (data != null) builder.append(", data=").append(data);
      if (signature != null) builder.append(", signature=").append(signature);
      if (receipt != null) builder.append(", receipt=").append(receipt);
      if (price_data != null) builder.append(", price_data=").append(price_data);
      if (sandbox != null) builder.append(", sandbox=").append(sandbox);
      // The prefix is the nested class's simple name only, so inside the outer request's output
      // each element prints as "Transaction{...}".
      return builder.replace(0, 2, "Transaction{").append('}').toString();
    }

    /**
     * Wire numbers run from 1 to 3; a value of 0 or above 3 from the wire has no constant.
     */
    public enum State implements WireEnum {
      PURCHASED(1),

      MULTIPLE_ITEMS(2),

      REVOKED(3);

      public static final ProtoAdapter<State> ADAPTER = ProtoAdapter.newEnumAdapter(State.class);

      private final int value;

      State(int value) {
        this.value = value;
      }

      /**
       * Return the constant for {@code value} or null.
       */
      public static State fromValue(int value) {
        // fromValue(4) returns null, as does any number outside 1 to 3.
        switch (value) {
          case 1: return PURCHASED;
          case 2: return MULTIPLE_ITEMS;
          case 3: return REVOKED;
          default: return null;
        }
      }

      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * Mutable counterpart filled by decode or by callers. Its fields are public and can also be
     * assigned directly, as newBuilder and redact do.
     */
    public static final class Builder extends Message.Builder<Transaction, Builder> {
      public State transaction_state;

      public MerchantAccountProto merchant_account;

      public String comic_id;

      public String sku;

      public String data;

      public String signature;

      public String receipt;

      public PriceDataProto price_data;

      public Boolean sandbox;

      /**
       * The setters only store the value and return this for chaining; none of them reject null.
       */
      public Builder transaction_state(State transaction_state) {
        this.transaction_state = transaction_state;
        return this;
      }

      public Builder merchant_account(MerchantAccountProto merchant_account) {
        this.merchant_account = merchant_account;
        return this;
      }

      public Builder comic_id(String comic_id) {
        this.comic_id = comic_id;
        return this;
      }

      public Builder sku(String sku) {
        this.sku = sku;
        return this;
      }

      public Builder data(String data) {
        this.data = data;
        return this;
      }

      public Builder signature(String signature) {
        this.signature = signature;
        return this;
      }

      public Builder receipt(String receipt) {
        this.receipt = receipt;
        return this;
      }

      public Builder price_data(PriceDataProto price_data) {
        this.price_data = price_data;
        return this;
      }

      public Builder sandbox(Boolean sandbox) {
        this.sandbox = sandbox;
        return this;
      }

      @Override
      public Transaction build() {
        // The builder's unknown fields become part of the built transaction, including
        // unrecognized State numbers added during decode.
        return new Transaction(transaction_state, merchant_account, comic_id, sku, data, signature, receipt, price_data, sandbox, super.buildUnknownFields());
      }
    }

    /**
     * Private adapter reached only through Transaction.ADAPTER; the outer adapter uses it for each
     * tag-5 element.
     */
    private static final class ProtoAdapter_Transaction extends ProtoAdapter<Transaction> {
      ProtoAdapter_Transaction() {
        super(FieldEncoding.LENGTH_DELIMITED, Transaction.class);
      }

      @Override
      public int encodedSize(Transaction value) {
        // Each present field adds its key plus its value size, and an absent field adds nothing.
        // For example, sandbox set to true adds two bytes: one key byte for tag 9 and one varint
        // byte.
        return (value.transaction_state != null ? State.ADAPTER.encodedSizeWithTag(1, value.transaction_state) : 0)
            + (value.merchant_account != null ? MerchantAccountProto.ADAPTER.encodedSizeWithTag(2, value.merchant_account) : 0)
            + (value.comic_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.comic_id) : 0)
            + (value.sku != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.sku) : 0)
            + (value.data != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.data) : 0)
            + (value.signature != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.signature) : 0)
            + (value.receipt != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.receipt) : 0)
            + (value.price_data != null ? PriceDataProto.ADAPTER.encodedSizeWithTag(8, value.price_data) : 0)
            + (value.sandbox != null ? ProtoAdapter.BOOL.encodedSizeWithTag(9, value.sandbox) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Transaction value) throws IOException {
        // Fields are written in ascending tag order and the unknown bytes last, which is also
        // where a kept unrecognized State number ends up.
        if (value.transaction_state != null) State.ADAPTER.encodeWithTag(writer, 1, value.transaction_state);
        if (value.merchant_account != null) MerchantAccountProto.ADAPTER.encodeWithTag(writer, 2, value.merchant_account);
        if (value.comic_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.comic_id);
        if (value.sku != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sku);
        if (value.data != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.data);
        if (value.signature != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.signature);
        if (value.receipt != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.receipt);
        if (value.price_data != null) PriceDataProto.ADAPTER.encodeWithTag(writer, 8, value.price_data);
        if (value.sandbox != null) ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.sandbox);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Transaction decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        // nextTag returns -1 once this transaction's bytes are used up, so the loop stops at the
        // transaction's boundary rather than the outer request's.
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: {
              try {
                // A second tag 1 overwrites the first. If the second number is unrecognized, the
                // first value stays set and the unknown number is kept as well.
                builder.transaction_state(State.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                // e.value is the number read, stored as a varint under tag 1. On re-encode it is
                // written after the known fields, so a State number such as 7 survives a decode
                // and encode.
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            // Each nested merchant account is decoded in full, including its own enum fallback,
            // before the loop continues.
            case 2: builder.merchant_account(MerchantAccountProto.ADAPTER.decode(reader)); break;
            case 3: builder.comic_id(ProtoAdapter.STRING.decode(reader)); break;
            case 4: builder.sku(ProtoAdapter.STRING.decode(reader)); break;
            case 5: builder.data(ProtoAdapter.STRING.decode(reader)); break;
            case 6: builder.signature(ProtoAdapter.STRING.decode(reader)); break;
            case 7: builder.receipt(ProtoAdapter.STRING.decode(reader)); break;
            case 8: builder.price_data(PriceDataProto.ADAPTER.decode(reader)); break;
            case 9: builder.sandbox(ProtoAdapter.BOOL.decode(reader)); break;
            // Unrecognized tags such as 10 are kept with their raw encoding.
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
      public Transaction redact(Transaction value) {
        Builder builder = value.newBuilder();
        // The merchant account and price data are replaced by their redacted forms; the strings,
        // state and sandbox flag are kept unchanged.
        if (builder.merchant_account != null) builder.merchant_account = MerchantAccountProto.ADAPTER.redact(builder.merchant_account);
        if (builder.price_data != null) builder.price_data = PriceDataProto.ADAPTER.redact(builder.price_data);
        // Dropping unknown fields also drops any kept unrecognized State number.
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  public static final class Builder extends Message.Builder<RecordPurchasesRequestProto, Builder> {
    public String version;

    public UserCredentialsProto device_account_credentials;

    public UserCredentialsProto comixology_account_credentials;

    public String device_class;

    public List<Transaction> transaction;

    /**
     * This mutable list is what decode appends to for each tag-5 field.
     */
    public Builder() {
      transaction = Internal.newMutableList();
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder device_account_credentials(UserCredentialsProto device_account_credentials) {
      this.device_account_credentials = device_account_credentials;
      return this;
    }

    public Builder comixology_account_credentials(UserCredentialsProto comixology_account_credentials) {
      this.comixology_account_credentials = comixology_account_credentials;
      return this;
    }

    public Builder device_class(String device_class) {
      this.device_class = device_class;
      return this;
    }

    /**
     * The list is checked for null elements and then held by reference until build copies it.
     * Changes made to the caller's list before build therefore show up in the result.
     */
    public Builder transaction(List<Transaction> transaction) {
      Internal.checkElementsNotNull(transaction);
      this.transaction = transaction;
      return this;
    }

    @Override
    public RecordPurchasesRequestProto build() {
      // build copies the transaction list, so the builder can keep being modified and reused
      // afterwards.
      return new RecordPurchasesRequestProto(version, device_account_credentials, comixology_account_credentials, device_class, transaction, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RecordPurchasesRequest extends ProtoAdapter<RecordPurchasesRequestProto> {
    ProtoAdapter_RecordPurchasesRequest() {
      super(FieldEncoding.LENGTH_DELIMITED, RecordPurchasesRequestProto.class);
    }

    @Override
    public int encodedSize(RecordPurchasesRequestProto value) {
      // For each transaction, the repeated adapter adds a tag-5 key, a length prefix and that
      // transaction's own encodedSize; an empty list adds 0.
      return (value.version != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.version) : 0)
          + (value.device_account_credentials != null ? UserCredentialsProto.ADAPTER.encodedSizeWithTag(2, value.device_account_credentials) : 0)
          + (value.comixology_account_credentials != null ? UserCredentialsProto.ADAPTER.encodedSizeWithTag(3, value.comixology_account_credentials) : 0)
          + (value.device_class != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.device_class) : 0)
          + Transaction.ADAPTER.asRepeated().encodedSizeWithTag(5, value.transaction)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RecordPurchasesRequestProto value) throws IOException {
      if (value.version != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version);
      if (value.device_account_credentials != null) UserCredentialsProto.ADAPTER.encodeWithTag(writer, 2, value.device_account_credentials);
      if (value.comixology_account_credentials != null) UserCredentialsProto.ADAPTER.encodeWithTag(writer, 3, value.comixology_account_credentials);
      if (value.device_class != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.device_class);
      // Writes each transaction as its own tag-5 field, in list order.
      Transaction.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.transaction);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RecordPurchasesRequestProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token pairs with endMessage below. Nested decodes such as Transaction.ADAPTER.decode
      // begin and end their own messages inside this one.
      long token = reader.beginMessage();
      // Fields are accepted in any order, even interleaved, and transactions keep the order in
      // which they appear.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.version(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.device_account_credentials(UserCredentialsProto.ADAPTER.decode(reader)); break;
          case 3: builder.comixology_account_credentials(UserCredentialsProto.ADAPTER.decode(reader)); break;
          case 4: builder.device_class(ProtoAdapter.STRING.decode(reader)); break;
          // Appends rather than replaces, so two tag-5 fields produce a two-element list.
          case 5: builder.transaction.add(Transaction.ADAPTER.decode(reader)); break;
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
    public RecordPurchasesRequestProto redact(RecordPurchasesRequestProto value) {
      Builder builder = value.newBuilder();
      // Each credentials message is replaced by its own adapter's redacted form; version and
      // device_class are kept.
      if (builder.device_account_credentials != null) builder.device_account_credentials = UserCredentialsProto.ADAPTER.redact(builder.device_account_credentials);
      if (builder.comixology_account_credentials != null) builder.comixology_account_credentials = UserCredentialsProto.ADAPTER.redact(builder.comixology_account_credentials);
      // Runs Transaction's redact on every element and replaces each one in place within the
      // builder's copied list. The original message's immutable list is not touched.
      Internal.redactElements(builder.transaction, Transaction.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
