/*
 * Caches the last AccountInfo read from the server, together with the time it was stored and a
 * failure mark, in one instance per application context. Callers read isPremium and hasEntitlement
 * from the cached value and ask shouldRefresh before fetching again. They then call
 * setSubscription on success or recordFailure on error, and clear resets everything. Every method
 * locks the instance, so no read sees the fields half updated.
 */
package app.subscription;

import android.content.Context;
import android.support.annotation.Nullable;

import com.elnovel.client.account.AccountInfo;

import java.util.concurrent.TimeUnit;

/**
 * The signed-in user's Unlimited subscription, as the server's user info last gave it: whether the
 * user is a member, the subscription's entitlements, and when it is due for a refresh.
 */
public class SubscriptionManager {

  /** How long a subscription read from the server stays current. */
  private static final long REFRESH_INTERVAL_MS = TimeUnit.HOURS.toMillis(1);

  private static SubscriptionManager instance;

  private final Context context;
  private AccountInfo subscription;
  private long updatedAt;
  private boolean failed;

  private SubscriptionManager(Context context) {
    this.context = context;
  }

  /** One instance per application. */
  public static synchronized SubscriptionManager getInstance(Context context) {
    Context app = context.getApplicationContext();
    // A different application context replaces the instance, and with it the cached subscription.
    if (instance == null || instance.context != app) {
      instance = new SubscriptionManager(app);
    }
    return instance;
  }

  @Nullable
  public synchronized AccountInfo getSubscription() {
    return subscription;
  }

  public synchronized void setSubscription(AccountInfo subscription) {
    this.subscription = subscription;
    // The time is stamped even when subscription is null; shouldRefresh still returns true then,
    // because it checks for null first.
    updatedAt = System.currentTimeMillis();
    failed = false;
  }

  /** The user info could not be read; the next check asks for a refresh. */
  public synchronized void recordFailure() {
    // The previous subscription and its time stay, so isPremium and hasEntitlement keep answering
    // from the last good read.
    failed = true;
  }

  /** True when nothing is known yet, the last read failed, or the last one is out of date. */
  public synchronized boolean shouldRefresh() {
    // The age test is strictly greater than: with updatedAt at 10:00:00.000, a check at
    // 11:00:00.000 is still current, and one a millisecond later is not.
    return subscription == null || failed
        || System.currentTimeMillis() - updatedAt > REFRESH_INTERVAL_MS;
  }

  /** True while the user subscribes to Unlimited. */
  public synchronized boolean isPremium() {
    return subscription != null && subscription.isActive();
  }

  /** True when the server's account details carry the named entitlement. */
  public synchronized boolean hasEntitlement(String name) {
    return subscription != null && subscription.hasFlag(name);
  }

  /** Forgets the subscription, as at sign-out. */
  public synchronized void clear() {
    subscription = null;
    updatedAt = 0;
    failed = false;
  }

  /** When the subscription (and so the borrowed books) was last read, or null if never. */
  public synchronized Long getLastAccess() {
    // 0 means never read; it holds at start and again after clear, and the long is boxed on
    // return.
    return updatedAt == 0 ? null : updatedAt;
  }
}
