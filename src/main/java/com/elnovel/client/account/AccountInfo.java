/*
 * Extends the stored account details with profile and subscription data. The amazonId is passed up
 * as the account id, and isActive reads the status from the subscription proto.
 */
package com.elnovel.client.account;

import com.elnovel.protobuf.network.UserSubscriptionInfoProto;
import com.elnovel.protobuf.network.UserSubscriptionInfoProto.SubscriptionStatus;

/**
 * A signed-in user's profile and Unlimited subscription: email, display name, the store user
 * name of a merged account, the account id and the subscription status.
 */
public class AccountInfo extends AccountDetails {
  public final String email;
  public final String displayName;
  public final String cmxUsername;
  public final String amazonId;
  public final String comixologyId;
  public final UserSubscriptionInfoProto subscriptionInfo;
  private long lastRefreshTime;

  public AccountInfo(String email, String displayName, String cmxUsername, String amazonId,
      String comixologyId, UserSubscriptionInfoProto subscriptionInfo, String message) {
    // The base class's accountId is therefore the same value as amazonId.
    super(amazonId, message);
    this.email = email;
    this.displayName = displayName;
    this.cmxUsername = cmxUsername;
    this.amazonId = amazonId;
    this.comixologyId = comixologyId;
    this.subscriptionInfo = subscriptionInfo;
  }

  public AccountInfo(String email, String displayName, String cmxUsername, String amazonId,
      String comixologyId, UserSubscriptionInfoProto subscriptionInfo) {
    // The short form leaves the message null.
    this(email, displayName, cmxUsername, amazonId, comixologyId, subscriptionInfo, null);
  }

  /** True while the user subscribes to Unlimited, a payment problem included. */
  public boolean isActive() {
    // A null subscription info gives a null status, so isActive returns false; so does any status
    // other than the two subscribed ones.
    SubscriptionStatus status = subscriptionInfo != null ? subscriptionInfo.subscription_status
        : null;
    return status == SubscriptionStatus.CUSTOMER_SUBSCRIBED
        || status == SubscriptionStatus.CUSTOMER_SUBSCRIBED_WITH_PAYMENT_PROBLEM;
  }

  /** When the subscription's borrowed books were last brought up to date. */
  public void setLastRefreshTime(long time) {
    this.lastRefreshTime = time;
  }
}
