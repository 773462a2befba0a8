/*
 * Records a comic purchase, either from fields or from a PurchaseTransactionProto paired with the
 * merchant account it was listed for; the shorter constructor marks it as not borrowed. Some
 * getters are aliases, such as getProductId for getComicId and getTimestamp for getPurchaseTime.
 */
package com.elnovel.client.purchases;

import com.elnovel.client.account.MerchantAccount;
import com.elnovel.protobuf.network.PurchaseTransactionProto;

/**
 * A purchase of a comic: when it was made, whether the comic is archived or only borrowed
 * (Comics Unlimited), and by which account.
 * Purchases sort by their time, oldest first.
 */
public class Purchase implements Comparable<Purchase> {
  private final String comicId;
  private final long purchaseTime;
  private final boolean archived;
  private final MerchantAccount merchantAccount;
  private final boolean borrowed;

  public Purchase(String comicId, long purchaseTime, boolean archived,
      MerchantAccount merchantAccount) {
    this(comicId, purchaseTime, archived, merchantAccount, false);
  }

  public Purchase(String comicId, long purchaseTime, boolean archived,
      MerchantAccount merchantAccount, boolean borrowed) {
    this.comicId = comicId;
    this.purchaseTime = purchaseTime;
    this.archived = archived;
    this.merchantAccount = merchantAccount;
    this.borrowed = borrowed;
  }

  /** A purchase the server lists for the account; a missing date is time 0. */
  public Purchase(PurchaseTransactionProto proto, MerchantAccount account) {
    // Boolean.TRUE.equals turns an absent archived or borrowed flag into false, and a missing date
    // or missing millis gives 0, which sorts the purchase before every dated one.
    this(proto.comic_id,
        proto.purchase_date != null && proto.purchase_date.millis_since_epoch != null
            ? proto.purchase_date.millis_since_epoch : 0L,
        Boolean.TRUE.equals(proto.archived), account, Boolean.TRUE.equals(proto.borrowed));
  }

  public String getComicId() {
    return comicId;
  }

  public String getProductId() {
    return comicId;
  }

  public long getPurchaseTime() {
    return purchaseTime;
  }

  public long getTimestamp() {
    return purchaseTime;
  }

  public boolean isArchived() {
    return archived;
  }

  public MerchantAccount getMerchantAccount() {
    return merchantAccount;
  }

  /** A bought comic carries no store token: only borrowed ones would. */
  public String getPurchaseToken() {
    return null;
  }

  public boolean isBorrowed() {
    return borrowed;
  }

  @Override public int compareTo(Purchase other) {
    // Long.compare orders by time alone without overflow; two purchases at the same millisecond
    // compare as 0 whatever their comic.
    return Long.compare(purchaseTime, other.purchaseTime);
  }
}
