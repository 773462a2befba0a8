/*
 * Defines what a billing backend must implement and holds the listener plumbing shared by all
 * backends. Subclasses supply the connection, purchase and query logic, then call the protected
 * notify methods. Those methods dispatch to listeners registered through the add methods, each on
 * the executor given at registration. Availability changes also go out as a synchronous local
 * broadcast carrying the device account id and the flag. The static isBillingAvailable check needs
 * no instance.
 */
package com.elnovel.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import app.account.SessionManager;
import app.auth.TokenCredentials;
import app.concurrent.ListenerSet;
import java.util.concurrent.Executor;

import com.elnovel.client.account.Account;

import java.util.List;

public abstract class BillingProvider {

  /**
   * Asks the package manager whether any service answers the Play Store in-app billing bind
   * intent. A null or empty result means billing cannot be reached on this device.
   */
  public static boolean isBillingAvailable(Context context) {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // Restricting the intent to the store package stops services in other apps from matching the
    // bind action.
    intent.setPackage("com.android.vending");

    List<ResolveInfo> serviceInfo = packageManager.queryIntentServices(intent, 0);
    return (serviceInfo != null) && !serviceInfo.isEmpty();
  }

  protected final Context context;
  protected final SessionManager service;
  /**
   * There are three separate listener sets, so availability, item and transaction events reach
   * only the listeners that registered for that kind.
   */
  private final ListenerSet<AvailabilityListener> availabilityListeners;
  private final ListenerSet<ItemListener> itemListeners;
  private final ListenerSet<TransactionListener> transactionListeners;

  public BillingProvider(Context context, SessionManager service) {
    this.context = context;
    this.service = service;
    availabilityListeners = new ListenerSet<>();
    itemListeners = new ListenerSet<>();
    transactionListeners = new ListenerSet<>();
  }

  public interface ConnectionListener {
    void onConnected();
  }

  public interface AvailabilityListener {
    void onAvailabilityChanged(boolean ready);
  }

  public abstract void initialize(
      Context context);

  public abstract void connect(ConnectionListener listener);

  public abstract boolean isReady();

  public abstract boolean requiresLogin();

  public abstract boolean supportsSubscriptions();

  public abstract boolean supportsRestore();

  public boolean usesDeviceAccount() {
    return false;
  }

  public abstract String getProviderName();

  public abstract void launchPurchaseFlow(
      Context context,
      String comicId,
      String productId,
      String comicName,
      String deviceAccountId,
      Account account,
      TokenCredentials contentAccount);

  public abstract PurchaseTransaction createTransaction(
      @NonNull String productId,
      @Nullable String comicId,
      Account account,
      TokenCredentials contentAccount);

  /**
   * No-op by default; subclasses override it when they have work to pause.
   */
  public void onPause() {}

  public abstract void queryPurchases();

  public abstract Account getMerchantAccount();

  public void addAvailabilityListener(AvailabilityListener listener, Executor notification) {
    availabilityListeners.add(listener, notification);
  }

  public void removeAvailabilityListener(AvailabilityListener listener) {
    availabilityListeners.remove(listener);
  }

  public void addItemListener(ItemListener listener, Executor notification) {
    itemListeners.add(listener, notification);
  }

  public void addTransactionListener(TransactionListener listener, Executor notification) {
    transactionListeners.add(listener, notification);
  }

  /**
   * Protected, so only subclasses and code in this package can register for transaction events.
   * onTransaction carries one result and onTransactions a batch.
   */
  protected interface TransactionListener {
    void onTransaction(
        PurchaseTransaction transaction,
        Account account,
        TokenCredentials tokenCredentials,
        String accessToken);

    void onTransactions(
        List<PurchaseTransaction> transactions,
        Account account,
        TokenCredentials tokenCredentials,
        String accessToken);
  }
  public void removeItemListener(ItemListener listener) {
    itemListeners.remove(listener);
  }

  public abstract String getDeviceAccountId(String email);

  /**
   * Availability listeners are handed the event first, on their own executors. The broadcast is
   * then sent synchronously, so local receivers have run before this method returns.
   */
  protected void notifyAvailabilityChanged(final boolean available, final String deviceAccountId) {
    availabilityListeners.dispatch(listener -> listener.onAvailabilityChanged(available));
    // The action name and the two extra keys are the contract with broadcast receivers; renaming
    // them silently disconnects those receivers.
    Intent broadcast = new Intent("notifyMerchantAvailabilityChanged");
    broadcast.putExtra("deviceAccountId", deviceAccountId);
    broadcast.putExtra("isAvailable", available);
    LocalBroadcastManager.getInstance(context).sendBroadcastSync(broadcast);
  }

  protected void notifyItemRevoked(final String comicId, final String versionId) {
    itemListeners.dispatch(listener -> listener.onItemRevoked(comicId, versionId));
  }

  /**
   * versionId may be null and is passed unchanged to each onItemPurchased.
   */
  protected void notifyItemPurchased(final String comicId, @Nullable final String versionId) {
    itemListeners.dispatch(listener -> listener.onItemPurchased(comicId, versionId));
  }

  protected void notifyTransaction(
      final PurchaseTransaction transaction,
      final Account account,
      final TokenCredentials contentAccount,
      final String accessToken) {
    transactionListeners.dispatch(listener -> listener.onTransaction(transaction, account, contentAccount, accessToken));
  }

  /**
   * Does the same fan-out as notifyTransaction for a batch, using an explicit callback class
   * rather than a lambda. Both methods use the same listener set.
   */
  protected void notifyTransactions(
      final List<PurchaseTransaction> transactions,
      final Account account,
      final TokenCredentials contentAccount,
      final String accessToken) {
    transactionListeners.dispatch(new ListenerSet.ListenerSetCallback<TransactionListener>() {
      @Override
      public void call(BillingProvider.TransactionListener listener) {
        listener.onTransactions(transactions, account, contentAccount, accessToken);
      }
    });
  }

}
