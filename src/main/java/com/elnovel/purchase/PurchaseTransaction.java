/*
 * Holds one billing transaction, with every field fixed at construction except the purchase time.
 * Each merchant stores its own data in the same slots, so pairs of getters return the same field
 * under different names. Equality and hashing cover the nine constructor fields but not the
 * purchase time or the acknowledged flag. Two records of one transaction therefore stay equal when
 * only those differ. TransactionState maps states to integer codes, and ItemVersion is a value
 * triple.
 */
package com.elnovel.purchase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import com.elnovel.client.account.MerchantAccount;

public class PurchaseTransaction {
  /**
   * The states that a transaction can be in.
   */
  public enum TransactionState {
    /**
     * These codes are what fromCode matches on. They start at 1, so 0 or any unlisted code maps to
     * null.
     */
    PURCHASED(1),
    CANCELLED(2),
    REVOKED(3),
    MULTIPLE_ITEMS(4);

    private final int code;

    TransactionState(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Alias of fromCode; unknown codes return null.
     */
    public static TransactionState fromValue(int code) {
      return fromCode(code);
    }

    public static TransactionState fromCode(int code) {
      for (TransactionState state : values()) {
        if (code == state.getCode()) {
          return state;
        }
      }
      return null;
    }
  }

  /**
   * A value triple of two nullable integers and a string, compared field by field.
   */
  public static class ItemVersion {

    private final Integer versionCode;
    private final Integer revision;
    private final String sku;

    public ItemVersion(Integer versionCode, Integer revision, String sku) {
      this.versionCode = versionCode;
      this.revision = revision;
      this.sku = sku;
    }

    public Integer getVersionCode() {
      return versionCode;
    }

    public String getSku() {
      return sku;
    }

    public Integer getRevision() {
      return revision;
    }

    // The merchants store a price in these slots: list and sale price in cents, then the shown
    // price.

    public Integer getListPrice() {
      // Each list or sale price getter returns versionCode or revision, so a slot holds either a
      // price or a version number, not both.
      return versionCode;
    }

    public Integer getListPriceInCents() {
      return versionCode;
    }

    public Integer getSalePrice() {
      return revision;
    }

    public Integer getSalePriceInCents() {
      return revision;
    }

    public String getDisplayPrice() {
      return sku;
    }

    public String getLocalizedSalePrice() {
      return sku;
    }

    /**
     * Compares all three fields with null-safe equals and requires the exact same class, so a
     * subclass instance never equals an ItemVersion.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || PurchaseTransaction.ItemVersion.class != o.getClass()) return false;

      PurchaseTransaction.ItemVersion that = (PurchaseTransaction.ItemVersion) o;

      if (versionCode != null ? !versionCode.equals(that.versionCode) : that.versionCode != null) {
        return false;
      }
      if (sku != null ? !sku.equals(that.sku) : that.sku != null) return false;
      //noinspection SimplifiableIfStatement
      if (revision != null ? !revision.equals(that.revision) : that.revision != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Combines the same fields as equals with the usual multiplier of 31, counting null as 0, so
      // equal versions hash equally. Example: (1, null, null) gives 31*1+0 = 31, then 31*31+0 =
      // 961.
      int result = versionCode != null ? versionCode.hashCode() : 0;
      result = 31 * result + (revision != null ? revision.hashCode() : 0);
      result = 31 * result + (sku != null ? sku.hashCode() : 0);
      return result;
    }
  }

  /**
   * Fixed at construction; the constructor checks guarantee that state and merchantAccount are
   * non-null.
   */
  private final TransactionState state;
  private final MerchantAccount merchantAccount;
  private final String productId;
  private final String receiptData;
  private final String comicId;
  private final ItemVersion reference;
  private final boolean restorable;
  private final String subscriptionId;
  private final String purchaseToken;

  private boolean acknowledged = false;
  /**
   * Zero until setPurchaseTime is called. Because it is left out of equals and hashCode, setting
   * it does not move the object within a hash set.
   */
  private long purchaseTime;

  public PurchaseTransaction(
      TransactionState transactionState,
      MerchantAccount merchantAccount,
      @NonNull String productId,
      String receiptData,
      String comicId,
      String subscriptionId,
      String purchaseToken,
      ItemVersion reference,
      boolean restorable) {
    // Only the state and the merchant account are checked, and a null there throws
    // NullPointerException. The other arguments may be null, and equals and hashCode treat null as
    // an ordinary value.
    Preconditions.checkNotNull(transactionState, "transactionState must be non-null");
    Preconditions.checkNotNull(merchantAccount, "merchantAccount must be non-null");
    this.state = transactionState;
    this.merchantAccount = merchantAccount;
    this.productId = productId;
    this.receiptData = receiptData;
    this.comicId = comicId;
    this.subscriptionId = subscriptionId;
    this.purchaseToken = purchaseToken;
    this.reference = reference;
    this.restorable = restorable;
  }

  public String getProductId() {
    return productId;
  }

  public String getComicId() {
    return comicId;
  }

  public MerchantAccount getMerchantAccount() {
    return merchantAccount;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }

  public ItemVersion getReference() {
    return reference;
  }

  public long getPurchaseTime() {
    return purchaseTime;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public String getSubscriptionId() {
    return subscriptionId;
  }

  public String getReceiptData() {
    return receiptData;
  }

  public TransactionState getState() {
    return state;
  }

  public boolean isRestorable() {
    return restorable;
  }

  // The merchants and the pending-transaction table store the sku, the order data, its signature,
  // the receipt, the prices and the sandbox flag in these slots.

  public String getSku() {
    // getSku, getData, getSignature and getReceipt read receiptData, comicId, subscriptionId and
    // purchaseToken, so a value written under one name is read back under the other.
    return receiptData;
  }

  public String getData() {
    return comicId;
  }

  public String getTransactionData() {
    return comicId;
  }

  public String getSignature() {
    return subscriptionId;
  }

  public String getReceipt() {
    return purchaseToken;
  }

  public ItemVersion getItemVersion() {
    return reference;
  }

  public boolean isSandbox() {
    return restorable;
  }

  public TransactionState getTransactionState() {
    return state;
  }

  public void setPurchaseTime(long purchaseTime) {
    this.purchaseTime = purchaseTime;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || PurchaseTransaction.class != o.getClass()) return false;

    PurchaseTransaction that = (PurchaseTransaction) o;

    // Compares the primitive flag first, then each object field null-safely; purchaseTime and
    // acknowledged are not compared.
    if (restorable != that.restorable) return false;
    if (productId != null ? !productId.equals(that.productId) : that.productId != null)
      return false;
    if (comicId != null ? !comicId.equals(that.comicId) : that.comicId != null) return false;
    if (merchantAccount != null
        ? !merchantAccount.equals(that.merchantAccount)
        : that.merchantAccount != null) return false;
    if (reference != null ? !reference.equals(that.reference) : that.reference != null)
      return false;
    if (purchaseToken != null
        ? !purchaseToken.equals(that.purchaseToken)
        : that.purchaseToken != null) return false;
    if (subscriptionId != null
        ? !subscriptionId.equals(that.subscriptionId)
        : that.subscriptionId != null) return false;
    if (receiptData != null ? !receiptData.equals(that.receiptData) : that.receiptData != null)
      return false;
    //noinspection SimplifiableIfStatement
    if (state != that.state) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running result by 31 before adding the next field's hash, counting
    // null as 0. restorable contributes 1 or 0.
    int result = state != null ? state.hashCode() : 0;
    result = 31 * result + (merchantAccount != null ? merchantAccount.hashCode() : 0);
    result = 31 * result + (productId != null ? productId.hashCode() : 0);
    result = 31 * result + (receiptData != null ? receiptData.hashCode() : 0);
    result = 31 * result + (comicId != null ? comicId.hashCode() : 0);
    result = 31 * result + (subscriptionId != null ? subscriptionId.hashCode() : 0);
    result = 31 * result + (purchaseToken != null ? purchaseToken.hashCode() : 0);
    result = 31 * result + (reference != null ? reference.hashCode() : 0);
    result = 31 * result + (restorable ? 1 : 0);
    return result;
  }
}
