/*
 * Models a purchase-recording response as a three-level protobuf message tree. The top message
 * holds repeated Item entries, each Item holds comic_id, sku and repeated AccountState entries,
 * and each AccountState pairs a State enum with a MerchantAccountProto. Each level has an
 * immutable message, a mutable Builder and a private ProtoAdapter; decode reads tags into a
 * Builder and then calls build(), while newBuilder() turns a message back into an editable
 * builder. Each adapter hands nested levels to the child's ADAPTER, so decoding the top message
 * recursively decodes every item and account state. Tags the decoder does not recognise are kept
 * as unknown fields and written back on encode.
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
import java.util.List;

import okio.ByteString;

public final class RecordPurchasesResponseProto extends Message<RecordPurchasesResponseProto, RecordPurchasesResponseProto.Builder> {
  /**
   * Single shared adapter for encoding, decoding and redacting this type; every constructor passes
   * it to Message, which uses it to serialize the instance.
   */
  public static final ProtoAdapter<RecordPurchasesResponseProto> ADAPTER = new ProtoAdapter_RecordPurchasesResponse();

  private static final long serialVersionUID = 0L;

  /**
   * Tag 1 is repeated, so the wire form holds one length-delimited Item entry per element and the
   * list is never null, only empty.
   */
  @WireField(
      tag = 1,
      adapter = "com.elnovel.protobuf.network.RecordPurchasesResponseProto$Item#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Item> item;

  public RecordPurchasesResponseProto(List<Item> item) {
    this(item, ByteString.EMPTY);
  }

  public RecordPurchasesResponseProto(List<Item> item, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The constructor stores an immutable copy, so later edits to the caller's list or to a
    // Builder's list do not change this message.
    this.item = Internal.immutableCopyOf("item", item);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets its own mutable copy so that adding to builder.item cannot alter this
    // immutable instance.
    builder.item = Internal.copyOf("item", item);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RecordPurchasesResponseProto)) return false;
    RecordPurchasesResponseProto o = (RecordPurchasesResponseProto) other;
    // Unknown fields take part in equality, so two responses with the same items but different
    // unrecognised tags are not equal.
    return unknownFields().equals(o.unknownFields())
        && item.equals(o.item);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a hash
    // that really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + item.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (!item.isEmpty()) builder.append(", item=").append(item);
    // Each appended part begins with ", ", and replacing the first two characters swaps that
    // separator for the type name; with no items the builder is empty, replace clamps to length 0,
    // and the result is "RecordPurchasesResponseProto{}".
    return builder.replace(0, 2, "RecordPurchasesResponseProto{").append('}').toString();
  }

  public static final class Item extends Message<Item, Item.Builder> {
    public static final ProtoAdapter<Item> ADAPTER = new ProtoAdapter_Item();

    private static final long serialVersionUID = 0L;

    /**
     * Neither the constructor nor the decoder applies these defaults: a field missing from the
     * input stays null in the message.
     */
    public static final String DEFAULT_COMIC_ID = "";

    public static final String DEFAULT_SKU = "";

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String comic_id;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String sku;

    @WireField(
        tag = 3,
        adapter = "com.elnovel.protobuf.network.RecordPurchasesResponseProto$Item$AccountState#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<AccountState> account_state;

    public Item(String comic_id, String sku, List<AccountState> account_state) {
      this(comic_id, sku, account_state, ByteString.EMPTY);
    }

    /**
     * comic_id and sku may be null, meaning absent; account_state is copied into an immutable list
     * like the top-level item list.
     */
    public Item(String comic_id, String sku, List<AccountState> account_state, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.comic_id = comic_id;
      this.sku = sku;
      this.account_state = Internal.immutableCopyOf("account_state", account_state);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.comic_id = comic_id;
      builder.sku = sku;
      builder.account_state = Internal.copyOf("account_state", account_state);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Item)) return false;
      Item o = (Item) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(comic_id, o.comic_id)
          && Internal.equals(sku, o.sku)
          && account_state.equals(o.account_state);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        // Null fields add 0, so an Item with a null sku hashes the same way whether the field was
        // never set or explicitly set to null.
        result = result * 37 + (comic_id != null ? comic_id.hashCode() : 0);
        result = result * 37 + (sku != null ? sku.hashCode() : 0);
        result = result * 37 + account_state.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // Only fields that are set are printed, for example an Item with comic_id "c1" and no sku or
      // states prints as Item{comic_id=c1}.
      if (comic_id != null) builder.append(", comic_id=").append(comic_id);
      if (sku != null) builder.append(", sku=").append(sku);
      if (!account_state.isEmpty()) builder.append(", account_state=").append(account_state);
      return builder.replace(0, 2, "Item{").append('}').toString();
    }

    public static final class AccountState extends Message<AccountState, AccountState.Builder> {
      public static final ProtoAdapter<AccountState> ADAPTER = new ProtoAdapter_AccountState();

      private static final long serialVersionUID = 0L;

      /**
       * DEFAULT_STATE is only a constant here; a decoded AccountState without tag 1 keeps state
       * null rather than ASSOCIATED.
       */
      public static final State DEFAULT_STATE = State.ASSOCIATED;

      @WireField(
          tag = 1,
          adapter = "com.elnovel.protobuf.network.RecordPurchasesResponseProto$Item$AccountState$State#ADAPTER"
      )
      public final State state;

      @WireField(
          tag = 2,
          adapter = "com.elnovel.protobuf.network.MerchantAccountProto#ADAPTER"
      )
      public final MerchantAccountProto account;

      public AccountState(State state, MerchantAccountProto account) {
        this(state, account, ByteString.EMPTY);
      }

      public AccountState(State state, MerchantAccountProto account, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.state = state;
        this.account = account;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.state = state;
        builder.account = account;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof AccountState)) return false;
        AccountState o = (AccountState) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(state, o.state)
            && Internal.equals(account, o.account);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (state != null ? state.hashCode() : 0);
          result = result * 37 + (account != null ? account.hashCode() : 0);
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (state != null) builder.append(", state=").append(state);
        if (account != null) builder.append(", account=").append(account);
        return builder.replace(0, 2, "AccountState{").append('}').toString();
      }

      /**
       * Each constant carries the integer written on the wire; the numbers, not the ordinal order,
       * define the encoding, so existing values must not be renumbered.
       */
      public enum State implements WireEnum {
        ASSOCIATED(1),

        NOT_ASSOCIATED(2),

        REVOKED(3),

        AUTHENTICATION_FAILED(4);

        public static final ProtoAdapter<State> ADAPTER = ProtoAdapter.newEnumAdapter(State.class);

        private final int value;

        State(int value) {
          this.value = value;
        }

        /**
         * Return the constant for {@code value} or null.
         */
        public static State fromValue(int value) {
          // Any number outside 1 to 4 returns null; in decode such a value surfaces as
          // EnumConstantNotFoundException and is preserved as an unknown field.
          switch (value) {
            case 1: return ASSOCIATED;
            case 2: return NOT_ASSOCIATED;
            case 3: return REVOKED;
            case 4: return AUTHENTICATION_FAILED;
            default: return null;
          }
        }

        @Override
        public int getValue() {
          return value;
        }
      }

      public static final class Builder extends Message.Builder<AccountState, Builder> {
        public State state;

        public MerchantAccountProto account;

        public Builder state(State state) {
          this.state = state;
          return this;
        }

        public Builder account(MerchantAccountProto account) {
          this.account = account;
          return this;
        }

        @Override
        public AccountState build() {
          // buildUnknownFields collects whatever addUnknownField stored during decoding, so
          // unrecognised tags survive a decode and build.
          return new AccountState(state, account, super.buildUnknownFields());
        }
      }

      private static final class ProtoAdapter_AccountState extends ProtoAdapter<AccountState> {
        ProtoAdapter_AccountState() {
          super(FieldEncoding.LENGTH_DELIMITED, AccountState.class);
        }

        /**
         * The size must match the bytes encode writes exactly, because a parent message writes
         * this number as the length prefix before the nested AccountState.
         */
        @Override
        public int encodedSize(AccountState value) {
          return (value.state != null ? State.ADAPTER.encodedSizeWithTag(1, value.state) : 0)
              + (value.account != null ? MerchantAccountProto.ADAPTER.encodedSizeWithTag(2, value.account) : 0)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, AccountState value) throws IOException {
          if (value.state != null) State.ADAPTER.encodeWithTag(writer, 1, value.state);
          if (value.account != null) MerchantAccountProto.ADAPTER.encodeWithTag(writer, 2, value.account);
          // Unknown fields are appended after the known ones, so a message decoded with
          // unrecognised tags re-encodes them instead of dropping them.
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public AccountState decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          // beginMessage and endMessage bracket this nested message's length-delimited bytes;
          // nextTag returns -1 at the end of that range, which ends the loop.
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: {
                try {
                  builder.state(State.ADAPTER.decode(reader));
                } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                  // An unrecognised enum number, say 7, is kept as an unknown varint under tag 1,
                  // so re-encoding still writes 7 even though state stays null.
                  builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                }
                break;
              }
              case 2: builder.account(MerchantAccountProto.ADAPTER.decode(reader)); break;
              default: {
                // The field encoding must be peeked before decoding, because the raw adapter
                // chosen from it is what skips or reads the unknown value correctly.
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
        public AccountState redact(AccountState value) {
          Builder builder = value.newBuilder();
          // Redaction recurses into the nested account and drops unknown fields; state is kept
          // since it is not treated as redacted here.
          if (builder.account != null) builder.account = MerchantAccountProto.ADAPTER.redact(builder.account);
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    public static final class Builder extends Message.Builder<Item, Builder> {
      public String comic_id;

      public String sku;

      public List<AccountState> account_state;

      public Builder() {
        // The list starts empty and mutable so that ProtoAdapter_Item.decode can add decoded
        // states directly to it.
        account_state = Internal.newMutableList();
      }

      public Builder comic_id(String comic_id) {
        this.comic_id = comic_id;
        return this;
      }

      public Builder sku(String sku) {
        this.sku = sku;
        return this;
      }

      public Builder account_state(List<AccountState> account_state) {
        // The caller's list is checked for null elements and then stored without copying; the copy
        // happens later when build() passes it to the Item constructor.
        Internal.checkElementsNotNull(account_state);
        this.account_state = account_state;
        return this;
      }

      @Override
      public Item build() {
        return new Item(comic_id, sku, account_state, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_Item extends ProtoAdapter<Item> {
      ProtoAdapter_Item() {
        super(FieldEncoding.LENGTH_DELIMITED, Item.class);
      }

      @Override
      public int encodedSize(Item value) {
        // The repeated adapter sums one tagged, length-prefixed entry per account state, giving 0
        // bytes for an empty list.
        return (value.comic_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.comic_id) : 0)
            + (value.sku != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.sku) : 0)
            + AccountState.ADAPTER.asRepeated().encodedSizeWithTag(3, value.account_state)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Item value) throws IOException {
        if (value.comic_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.comic_id);
        if (value.sku != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sku);
        // Unlike the optional strings, the repeated field is written without a null check, because
        // the constructor always leaves account_state as a list.
        AccountState.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.account_state);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Item decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.comic_id(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.sku(ProtoAdapter.STRING.decode(reader)); break;
            // Each occurrence of tag 3 appends one AccountState, so repeated entries keep their
            // order on the wire and duplicates stay as separate elements.
            case 3: builder.account_state.add(AccountState.ADAPTER.decode(reader)); break;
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
      public Item redact(Item value) {
        Builder builder = value.newBuilder();
        // Only the nested account states are redacted, each through AccountState.ADAPTER; comic_id
        // and sku pass through unchanged.
        Internal.redactElements(builder.account_state, AccountState.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  public static final class Builder extends Message.Builder<RecordPurchasesResponseProto, Builder> {
    public List<Item> item;

    public Builder() {
      // Starts as an empty mutable list so the top-level decode can append items one by one as it
      // reads tag 1.
      item = Internal.newMutableList();
    }

    public Builder item(List<Item> item) {
      // The caller's list replaces the builder's list by reference, so edits to it before build()
      // still affect the built message.
      Internal.checkElementsNotNull(item);
      this.item = item;
      return this;
    }

    @Override
    public RecordPurchasesResponseProto build() {
      return new RecordPurchasesResponseProto(item, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RecordPurchasesResponse extends ProtoAdapter<RecordPurchasesResponseProto> {
    ProtoAdapter_RecordPurchasesResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, RecordPurchasesResponseProto.class);
    }

    @Override
    public int encodedSize(RecordPurchasesResponseProto value) {
      // The total is one tagged, length-prefixed Item entry per element plus the unknown field
      // bytes; with no items and no unknown fields the encoded size is 0.
      return Item.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RecordPurchasesResponseProto value) throws IOException {
      // Items are written in list order under tag 1, followed by any preserved unknown fields,
      // mirroring encodedSize above.
      Item.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RecordPurchasesResponseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 entry is decoded by Item.ADAPTER, which in turn decodes its account states,
          // so one call here reads a whole Item subtree.
          case 1: builder.item.add(Item.ADAPTER.decode(reader)); break;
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
    public RecordPurchasesResponseProto redact(RecordPurchasesResponseProto value) {
      Builder builder = value.newBuilder();
      // Every item is redacted through Item.ADAPTER, which reaches down to each merchant account,
      // and the top-level unknown fields are then cleared.
      Internal.redactElements(builder.item, Item.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
