/*
 * Pairs a merchant type with an account id and converts the pair to the network proto. The nested
 * enum gives each type a stored code and uses that code to find the proto's enum constant, so the
 * code is the only link between the two enums. The account's toProto turns a failed mapping into
 * null instead of an exception.
 */
package com.elnovel.client.account;

import com.elnovel.protobuf.network.MerchantAccountProto;

/** An account at a merchant: the merchant's type and the account's id there. */
public class MerchantAccount {
  /** A merchant; its code is the number stored for it and sent in the proto. */
  public enum MerchantType {
    AMAZON(1),
    COMIXOLOGY(2),
    GOOGLE(3),
    PAYPAL(4);

    private final int code;

    MerchantType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /** The type stored under the code, or null for a code no type has. */
    public static MerchantType fromValue(int code) {
      // Linear scan over the constants. With codes 1 to 4, fromValue(3) returns the third constant
      // and fromValue(0) returns null.
      for (MerchantType type : values()) {
        if (type.code == code) {
          return type;
        }
      }
      return null;
    }

    /** The proto's type; IllegalStateException when the proto has none with this code. */
    public MerchantAccountProto.MerchantType toProto() {
      MerchantAccountProto.MerchantType type = MerchantAccountProto.MerchantType.fromValue(code);
      // A null from the proto lookup becomes an exception, so callers of this method never get a
      // null type.
      if (type == null) {
        throw new IllegalStateException("No proto merchant type for " + this);
      }
      return type;
    }
  }

  private final MerchantType merchantType;
  private final String accountId;

  public MerchantAccount(MerchantType merchantType, String accountId) {
    this.merchantType = merchantType;
    this.accountId = accountId;
  }

  public MerchantType getMerchantType() {
    return merchantType;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getIdentifier() {
    return accountId;
  }

  public String getValue() {
    return accountId;
  }

  public String getUsername() {
    return accountId;
  }

  /** The account as the proto sends it; null when its type has no proto type. */
  public MerchantAccountProto toProto() {
    // A null type has no code to map, so no proto is built.
    if (merchantType == null) {
      return null;
    }
    try {
      return new MerchantAccountProto(merchantType.toProto(), accountId);
    } catch (IllegalStateException e) {
      return null;
    }
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof MerchantAccount)) {
      return false;
    }
    MerchantAccount other = (MerchantAccount) o;
    // Two accounts are equal when they have the same type constant and equal ids; two null ids
    // count as equal.
    return merchantType == other.merchantType
        && (accountId == null ? other.accountId == null : accountId.equals(other.accountId));
  }

  @Override public int hashCode() {
    // Combines the hashes of both fields, with a null field counting as 0, so accounts that are
    // equal get the same hash.
    return 31 * (merchantType != null ? merchantType.hashCode() : 0)
        + (accountId != null ? accountId.hashCode() : 0);
  }

  @Override public String toString() {
    return merchantType + ":" + accountId;
  }

  public String getName() {
    return accountId;
  }
}
