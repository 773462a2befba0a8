/*
 * Keeps purchase transactions and per-account association states in the purchase database, sends
 * transactions to the server, and tells registered listeners when a comic's state changes. The
 * billing provider reports transactions through onTransaction or onTransactions, which this object
 * registers for in its constructor. recordTransaction stores a transaction as pending, then a
 * RecordTransactionsTask submits it in the background with retries, maps each server result back
 * to the device or cloud account, upserts the records, requests downloads and sends notifications.
 * startPurchase and recordPurchase mark comics PENDING before billing runs,
 * reconcilePendingPurchases returns PENDING comics that have no pending transaction to
 * NOT_ASSOCIATED, and fetchPurchaseTransactions pulls the account's purchase history from the
 * server. Most of the remaining package methods pass straight through to the database; the cart
 * methods also enforce MAX_ITEMS_IN_CART and send state notifications.
 */
package com.elnovel.purchase;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import app.account.ApiClient;
import app.account.ClientException;
import app.account.ClientException.ClientErrorCode;
import app.account.Page;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.auth.TokenCredentials;
import app.async.BackgroundTask;
import app.concurrent.ListenerSet;
import java.util.concurrent.Executor;
import app.concurrent.Schedulers;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.purchase.db.PurchaseDatabase;
import app.purchase.db.PurchaseRecord;
import app.resources.StringResources2;
import app.security.UserSettings;
import app.util.AppLog;
import app.util.ByteUtils;
import app.util.DeviceUtils;
import app.util.DialogHelper;
import app.util.TitleFormatter;
import app.util.VersionUtils;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.client.bookmarks.Marker;
import com.elnovel.client.bookmarks.ComicBookmark;
import com.elnovel.client.catalog.IssueBadgeInfo;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.client.purchases.AccountTransactionState;
import com.elnovel.client.purchases.AccountTransactionState.State;
import com.elnovel.client.purchases.RecordedTransaction;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.library.index.SortableItem;
import com.elnovel.list.SortOrder;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.purchase.PurchaseTransaction.TransactionState;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.smartlists.models.BookItem;
import com.elnovel.ui.store.cart.ShoppingCartActionItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintains a queue of pending purchase transactions, and is responsible for
 * contacting the upstream server when we can recognize a purchase.
 */
public class PurchaseQueue implements BillingProvider.TransactionListener {
  
  /**
   * Callbacks registered through addListener and run on the Executor given there. onPurchaseError
   * receives a comic id, or for a failed submission the product id list as text, e.g. "[a, b]".
   * onPurchaseStateChanged can receive a null merchant account when the record task sends it.
   */
  public interface PurchaseStateListener {
    public void onPurchaseError(String comicId, PurchaseErrorType error);
    public void onPurchaseStateChanged(MerchantAccount merchantAccount, String comicId);
  }

  /**
   * Every notify* helper dispatches through this set, so each listener gets its call on its own
   * executor rather than on the caller's thread.
   */
  private final ListenerSet<PurchaseStateListener> listeners = new ListenerSet<PurchaseStateListener>();
  private final BillingProvider merchant;
  private final PurchaseDatabase purchasesDatabase;
  private final ApiClient apiClient;
  private final Context context;
  private final ConnectivityMonitor networkStatus;
  /**
   * Holds the most recently started record task, so cancelRecordTask can cancel it. Each
   * recordTransactions call replaces it without cancelling the earlier task.
   */
  private RecordTransactionsTask recordTask;


  /**
   * Creates a new {@link PurchaseQueue}.
   */
  PurchaseQueue(Context context, BillingProvider nativeMerchant,
      ApiClient apiClient, PurchaseDatabase purchasesDatabase, @NonNull ConnectivityMonitor networkStatus) {
    // The context, merchant, API client and database are checked here; the connectivity monitor is
    // stored as given.
    Preconditions.checkNotNull(context, "context must be non-null");
    Preconditions.checkNotNull(nativeMerchant, "nativeMerchant must be non-null");
    Preconditions.checkNotNull(apiClient, "apiClient must be non-null");
    Preconditions.checkNotNull(purchasesDatabase, "purchasesDatabase must be non-null");

    this.context = context;
    this.merchant = nativeMerchant;
    // Billing callbacks from here on arrive in onTransaction and onTransactions, delivered through
    // the Schedulers.mainThread() scheduler.
    this.merchant.addTransactionListener(this, Schedulers.mainThread());
    this.apiClient = apiClient;
    this.purchasesDatabase = purchasesDatabase;
    this.networkStatus = networkStatus;
  }

  /**
   * Update the state of a specific comic for the given credentials.
   * 
   * @param comicId the comic to update
   * @param credentials the credentials to associate
   * @param newState the new state to set
   */
  private void updatePurchaseState(String comicId,
      Account credentials, AssociationState newState) {
    // Builds a fresh Purchase stamped with the current time and the archive flag read back from
    // the database, so that writing the new state carries over the comic's stored archive flag;
    // listeners then hear about this one comic.
    Purchase purchase =
        new Purchase(comicId, System.currentTimeMillis(),
            purchasesDatabase.isArchived(comicId, credentials),
            credentials.getMerchantAccount());
    purchasesDatabase.addTransactionState(credentials, purchase, newState);
    notifyPurchaseStateChange(credentials.getMerchantAccount(), comicId);
    AppLog.debug(TAG, "updatePurchaseState() called for comicID=" + comicId
        + " with PurchaseTransactionState=" + newState);
  }

  /**
   * Update the state of one or more accounts for a specific comic.
   * 
   * @param comicId the comic to update
   * @param newState the new state to set
   * @param deviceCredentials the device credentials, if applicable, to update
   * @param cloudCredentials the cloud credentials, if applicable, to update
   */
  private void updatePurchaseStateForAccounts(String comicId,
      AssociationState newState, Account deviceCredentials, 
      TokenCredentials cloudCredentials) {
    // Either credential may be null. Each non-null one gets its own database write and its own
    // notification, so with both present listeners hear about the comic twice.
    if (deviceCredentials != null) {
      updatePurchaseState(comicId, deviceCredentials, newState);
    }
    if (cloudCredentials != null) {
      updatePurchaseState(comicId, cloudCredentials, newState);
    }
  }

  /**
   * Saves a batch of purchases under one association state for one account, then notifies
   * listeners about each purchase from a background task.
   */
  private void updateTransactionsState(
      List<Purchase> purchases, Account credentials,
      State state) {
    
    Preconditions.checkNotNull(purchases,
        "Cannot update purchase state for null collection of transactions.");
    Preconditions.checkNotNull(credentials,
        "Cannot update purchase state with null account credentials.");
    Preconditions.checkNotNull(state,
        "Cannot update purchase state with a null state.");
      
    // Only ASSOCIATED maps to ASSOCIATED. Every other server state, including
    // AUTHENTICATION_FAILED, is stored as NOT_ASSOCIATED.
    AssociationState newState = state == State.ASSOCIATED 
          ? AssociationState.ASSOCIATED 
          : AssociationState.NOT_ASSOCIATED;

    // The final argument is true here, while markNotAssociated passes false for the same call.
    purchasesDatabase.savePurchases(credentials, purchases, newState, true);
    notifyPurchaseStates(purchases, credentials);
  }

  /**
   * Extract the comic identifier(s) from the given
   * {@link PurchaseTransaction}.
   * 
   * @param transaction to have comic IDs extracted
   */
  private List<String> getComicIdsForTransaction(PurchaseTransaction transaction) {
    // Returns a list that is possibly empty and never null; a failed lookup or a parse error
    // leaves a comic out of the list instead of throwing.
    List<String> ids = new ArrayList<String>();
    // For a single-item transaction the product id is the comic id. For MULTIPLE_ITEMS, getComicId
    // holds a JSON object whose "orders" array lists one "sku" per order, and each SKU is mapped
    // to a comic through the database.
    if (transaction.getState() != TransactionState.MULTIPLE_ITEMS) {
      String comicId = transaction.getProductId();
      if (comicId != null) {
        ids.add(comicId);
      }
    } else {
      try {
        JSONObject root = new JSONObject(transaction.getComicId());
        JSONArray array = root.optJSONArray("orders");
        if (array != null) {
          // Example: {"orders":[{"sku":"x"},{"sku":""}]} looks up "x", adding its comic if the
          // database knows it, and flags index 1 as blank, which triggers the payload dump below.
          int n = array.length();
          boolean nullSkuFound = false;
          for (int i = 0; i < n; i++) {
            JSONObject order = array.getJSONObject(i);
            // getString throws JSONException when an order has no "sku" key. Because the catch
            // sits outside the loop, later orders are then skipped, but the ids collected so far
            // are still returned.
            String sku = order.getString("sku");
            if (sku != null && !"".equals(sku)) {
              String comicId = purchasesDatabase.getComicIdForSku(sku);
              if (comicId != null) {
                ids.add(comicId);
              } else {
                AppLog.warn(TAG, "Cannot find comic identifier for sku="
                    + sku);
              }
            } else {
              AppLog.warn(TAG, "SKU is null or blank for :" + i);
              nullSkuFound = true;
            }
          }
          // Log the transaction receipt if a null/empty SKU was found.
          if (nullSkuFound) {
            // Dumps the whole payload as hex, using the platform default charset for the bytes, so
            // the malformed order can be inspected in the log.
            String transactionString = transaction.getComicId();
            String encoded = ByteUtils.toHexString(transactionString.getBytes());
            AppLog.warn(TAG, "Transaction data: \n" + encoded);
          }
        }
      } catch (JSONException e) {
        // Parse failures are only logged at debug level; the caller gets the ids gathered before
        // the failure.
        AppLog.debugWithThrowable(TAG,
            "Error parsing JSON data in getComicIdsForTransaction()", e);
      }
    }
    
    return ids;
  }

  /**
   * The library manager returns purchases newest first, so the first item's time is the latest
   * one; an empty library yields 0, which fetchPurchaseTransactions clamps to "no since date".
   */
  private long getLatestPurchaseTime() {
    // Get cached issues from the database (most recently purchased first).
    List<Purchase> items = 
        AppServices.getLibraryManager(context)
          .getPurchases(null, SortOrder.DESCENDING, ContentType.ALL);

    // Now get the most recent timestamp (if we have one).
    return items.isEmpty() ? 0 : items.get(0).getPurchaseTime();
  }

  /**
   * Send all pending transactions in a background thread.
   * 
   * @param deviceCredentials to be used to send purchase data
   * @param cloudCredentials to be used to send receipt data
   */
  /*package*/ void recordTransactionsInBackground(final Account deviceCredentials,
      final TokenCredentials cloudCredentials, final String source) {

    // First get any pending transactions.
    new BackgroundTask<Void, Void, Void>() {
      // Runs off the calling thread. All pending transactions go to a single record task, and
      // nothing is sent when none are pending. deviceCredentials must be non-null, since
      // recordTransactions checks it and would throw inside this background task.
      @Override protected Void doInBackground(Void... params) {
        List<PurchaseTransaction> transactions = purchasesDatabase.getPendingTransactions();
        if (transactions.size() > 0) {
          recordTransactions(transactions, deviceCredentials, cloudCredentials, source);
        }
        return null;
      }
    }.execute();
  }

  /**
   * Notifies listeners of a purchase error.
   * 
   * @param comicId specific comic associated to error
   * @param errorType the type of error
   */
  private void notifyError(final String comicId, final PurchaseErrorType errorType) {
    // Each listener receives the same comic id and error type.
    listeners.notifyListeners(listener -> listener.onPurchaseError(comicId, errorType));
  }

  /**
   * Will post a notification to listeners that the purchase state has changed.
   * 
   * @param comicId the id of the comic that changed states
   */
  private void notifyPurchaseStateChange(final MerchantAccount merchantAcct, 
      final String comicId) {
    // merchantAcct may be null; the record task passes null for every comic it reports.
    listeners.notifyListeners(listener -> listener.onPurchaseStateChanged(merchantAcct, comicId));
  }

  /**
   * Record a new transaction in the background.
   * 
   * @param transaction that occurred
   * @param deviceCredentials the device credentials in use
   * @param cloudCredentials the cloud credentials in use 
   * @param source describing where the transaction originated
   */
  private void recordTransaction(PurchaseTransaction transaction, Account deviceCredentials,
      TokenCredentials cloudCredentials, String source) {

    // The transaction is stored as pending only when it carries a comic id payload. That stored
    // copy is what recordTransactionsInBackground resends and what reconcilePendingPurchases reads
    // comic ids from.
    Preconditions.checkNotNull(transaction, "transaction must be non-null");

    // First store the transaction record.
    if (transaction.getComicId() != null) {
      purchasesDatabase.addPendingTransaction(transaction);
    }

    // Wraps the one transaction in a list so it goes through the same batch path as transactions
    // from the billing provider.
    List<PurchaseTransaction> transactions = Lists.newArrayList(new PurchaseTransaction[] {transaction});
    recordTransactions(transactions, deviceCredentials, cloudCredentials, source);
  }

  /**
   * Record a list of transactions. No pending state is generated in db.
   * 
   * @param transactions the transactions to record
   * @param deviceCredentials the device credentials in use
   * @param cloudCredentials the cloud credentials in use, if applicable
   * @param source describing where the transaction referenced originated
   */
  private void recordTransactions(List<PurchaseTransaction> transactions,
      Account deviceCredentials, TokenCredentials cloudCredentials, String source) {
    // cloudCredentials may be null; the task then matches server results against the device
    // account only.
    Preconditions.checkNotNull(transactions, "transactions list must be non-null");
    Preconditions.checkNotNull(deviceCredentials, "deviceCredentials must be non-null");
    
    (recordTask = new RecordTransactionsTask(transactions, deviceCredentials,
        cloudCredentials, source, networkStatus)).execute();
  }

  /**
   * Called by the billing provider for a single completed transaction; it is stored as pending and
   * then submitted.
   */
  @Override
  public void onTransaction(PurchaseTransaction transaction, Account deviceCredentials,
      TokenCredentials cloudCredentials, String source) {
    recordTransaction(transaction, deviceCredentials, cloudCredentials, source);
  }

  /**
   * Batch callback; unlike onTransaction, these transactions are submitted without first being
   * stored as pending.
   */
  @Override
  public void onTransactions(List<PurchaseTransaction> transactions, Account deviceCredentials,
      TokenCredentials cloudCredentials, String source) {
    recordTransactions(transactions, deviceCredentials, cloudCredentials, source);
  }

  /**
   * Notifies all registered listeners the corresponding purchase state has
   * changed for a given list of {@link Purchase}'s.
   * 
   * @param credentials the credentials in use
   */
  private void notifyPurchaseStates(
      final Collection<Purchase> purchases, final Account credentials) {
    // Send notification for each comic ID.
    if (purchases != null && purchases.size() > 0) {
      // Notifications are posted from a background task. An exception from any listener dispatch
      // is logged and stops the rest of the loop; a null or empty collection sends nothing.
      new BackgroundTask<Void, Void, Void>() {
        @Override protected Void doInBackground(Void... params) {
          try {
            for (Purchase purchase : purchases) {
              notifyPurchaseStateChange(credentials.getMerchantAccount(), 
                  purchase.getComicId());
            }
          } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Error calling notifyPurchaseStateChange", e);
          }
          return null;
        }
      }.execute();
    }
  }

  /**
   * Walk through the given list of comic IDs from pending transactions and
   * reset any comics not in the list that are marked pending.
   * 
   * @param credentials the credentials in use
   * @param comicIdsForPendingTransactions list of comic IDs associated to
   *          pending transactions
   */
  private void resetOrphanedPendingPurchases(Account credentials,
      List<String> comicIdsForPendingTransactions) {
    // Compares comics in PENDING state for this account against the comic ids of stored pending
    // transactions. Example: PENDING comics A and B with a pending transaction only for A sends B
    // back to NOT_ASSOCIATED and notifies listeners; A is left alone.
    Preconditions.checkNotNull(credentials, "merchantAccount must be non-null");

    List<String> comicIdsWithPendingState =
        purchasesDatabase.getComicIdsByState(credentials, AssociationState.PENDING);
    AppLog.debug(TAG, "  account=" + credentials.getMerchantAccount()
        + " comicIdsForPendingTransactions=" + comicIdsForPendingTransactions.size()
        + " comicIdsWithPendingState=" + comicIdsWithPendingState.size());

    // Return pending comics without a pending transaction to NOT_ASSOCIATED.
    for (String comicWithPendingState : comicIdsWithPendingState) {
      if (!comicIdsForPendingTransactions.contains(comicWithPendingState)) {
        AppLog.debug(TAG, "  found comic without associated transaction, will "
            + "return to NOT_ASSOCIATED state: comic=" + comicWithPendingState);
        updatePurchaseState(comicWithPendingState, credentials, AssociationState.NOT_ASSOCIATED);
      }
    }
  }
  
  /**
   * Background job that submits a batch of transactions. doInBackground calls
   * recordPurchaseRequest, which calls submitPurchaseRequest for the server round trip and then
   * writes the results locally. Credentials and the connectivity monitor are captured when the
   * task is created.
   */
  private class RecordTransactionsTask extends BackgroundTask<Void, Void, Void> {

    /**
     * Device (native) credentials; results whose merchant account matches this one are recorded
     * against it first.
     */
    private final Account account;
    /**
     * Cloud credentials, possibly null; used only when a result does not match the device account.
     */
    private final TokenCredentials otherAccount;
    private final String source;
    private final List<PurchaseTransaction> transactions;
    private final ConnectivityMonitor connectivity;

    RecordTransactionsTask(List<PurchaseTransaction> transactions, Account nativeCredentials,
        TokenCredentials nonNativeCredentials, String source, 
        @NonNull ConnectivityMonitor connectivity) {
      this.transactions = transactions;
      this.account = nativeCredentials;
      this.otherAccount = nonNativeCredentials;
      this.source = source;
      this.connectivity = connectivity;
    }

    private void recordPurchaseRequest() {
      AppLog.debug(TAG, "STARTING recordPurchaseRequest with " + transactions.size()
          + " transactions.");

      // Each flag decides whether records are written for that account; an account that is absent
      // simply gets no records.
      boolean hasAccount = account != null;
      boolean hasOtherAccount = otherAccount != null;

      // Send transactions to API server.
      List<PurchaseTransaction> toCommitTransactions =
          new ArrayList<PurchaseTransaction>();
      List<String> comicIdsCommittedToServer = new ArrayList<String>();
      // Comics the server associated for a known account; they get a download request instead of a
      // state notification.
      Set<String> toDownloadComicIds = new HashSet<String>();
      // this set is to keep track of the comics that we need to clear the pending status
      // despite we had a failed result from the server (i.e: not_associated)
      final Set<String> toBeNotifiedComicIds = new HashSet<String>();
      // Comics with at least one ASSOCIATED result; if this set is not empty, the app's inventory
      // cache is marked stale at the end.
      final Set<String> associatedComicIds = new HashSet<String>();
      final Set<String> notAssociatedComicIds = new HashSet<String>();
      List<PurchaseRecord> purchaseRecords =
          new ArrayList<PurchaseRecord>();
      // Cancelled transactions that have a product id never reach the server; they get a local
      // record for each present account, with null in the slot where server results pass their new
      // state, and are queued for notification.
      for (PurchaseTransaction transaction : transactions) {
        String comicId = transaction.getProductId();
        String receiptData = transaction.getReceiptData();
        if (TransactionState.CANCELLED.equals(transaction.getState())
            && !TextUtils.isEmpty(comicId)) {

          if (hasAccount) {
            purchaseRecords.add(new PurchaseRecord(account, comicId, false,
                null, transaction, false));
          }
          if (hasOtherAccount) {
            purchaseRecords.add(new PurchaseRecord(otherAccount, comicId, false,
                null, transaction, false));
          }

          notAssociatedComicIds.add(comicId);
          toBeNotifiedComicIds.add(comicId);
        } else {
          // Every other transaction is sent to the server, including cancelled ones without a
          // product id.
          toCommitTransactions.add(transaction);

          if (!TextUtils.isEmpty(comicId)) {
            comicIdsCommittedToServer.add(comicId);
          } else {
            comicIdsCommittedToServer.add(receiptData);
          }
        }
      }
      List<RecordedTransaction> recordedItems = null;
      if (!toCommitTransactions.isEmpty()) {
        // A null or empty result returns at once. This also skips the upsert of the records built
        // above for cancelled transactions, and skips every notification.
        recordedItems = submitPurchaseRequest(toCommitTransactions, connectivity);

        if (recordedItems == null || recordedItems.isEmpty()) {
          // ensure we bail if we get an empty recorded item result
          return;
        }

        for (RecordedTransaction recordedItem : recordedItems) {
          // Each recorded item will have a comicId and corresponding sku - we
          // need to figure out which original transaction these are associated with.
          String recordedComicId = recordedItem.getComicId();
          String skuIdentifier = recordedItem.getSku();
          // Every comic id the server returns is queued for notification here; those later queued
          // for download are removed again below.
          toBeNotifiedComicIds.add(recordedComicId);

          // Get associated token from a matching sku in the original list of transactions.
          PurchaseTransaction transaction = null;
          // Finds the original transaction by comparing, ignoring case, the returned SKU with the
          // receipt data or the returned comic id with the product id; the first match wins.
          // Example: SKU "ABC" matches a transaction whose receipt data is "abc".
          for (PurchaseTransaction tx : transactions) {
            if (skuIdentifier.equalsIgnoreCase(tx.getReceiptData())
                || recordedComicId.equalsIgnoreCase(tx.getProductId())) {
              transaction = tx;
              break;
            }
          }

          if (transaction != null) {
            AppLog.debug(TAG,
                "Found matching transactions by sku from  recordPurchaseRequest-recordedItem , " +
                "sku=" + recordedItem.getSku() + " , " + "comicId=" +
                recordedItem.getComicId());
            List<AccountTransactionState> purchaseResults = recordedItem.getResults();
            // The server sends one result per merchant account. The device account is checked
            // before the cloud account, so if both share the same merchant account the result is
            // recorded for the device account.
            for (AccountTransactionState purchaseResult : purchaseResults) {
              State resultState = purchaseResult.getState();
              boolean nativeMatches = hasAccount &&
                  account.getMerchantAccount().equals(purchaseResult.getMerchantAccount());
              boolean cloudMatches = hasOtherAccount &&
                  otherAccount.getMerchantAccount().equals(purchaseResult.getMerchantAccount());
              Account credentials = null;
              if (nativeMatches) {
                credentials = account;
              } else if (cloudMatches) {
                credentials = otherAccount;
              }

              // A missing or non-ASSOCIATED state counts as NOT_ASSOCIATED. The comic goes into
              // one of the two sets even when no local account matches, and a comic can end up in
              // both sets if its accounts get different results.
              AssociationState newState = AssociationState.NOT_ASSOCIATED;
              if (resultState != null &&
                  State.ASSOCIATED.equals(resultState)) {
                newState = AssociationState.ASSOCIATED;
                associatedComicIds.add(recordedComicId);
              } else {
                notAssociatedComicIds.add(recordedComicId);
              }

              boolean authFailed = State.AUTHENTICATION_FAILED.equals(resultState);

              // Results for merchant accounts that match neither credential write no record. An
              // authentication failure is only logged and is stored as NOT_ASSOCIATED.
              if (credentials != null) {
                if (authFailed) {
                  AppLog.verbose(TAG, "Auth fail for comicId="
                      + recordedComicId + "merchantType="
                      + credentials.getMerchantAccount().getMerchantType().name());
                }

                purchaseRecords.add(new PurchaseRecord(credentials,
                    recordedComicId, false, newState, transaction, false));

                // Download the items the server associated.
                if (newState == AssociationState.ASSOCIATED) {
                  toDownloadComicIds.add(recordedComicId);
                }
              }
            }
          } else {
            AppLog.warn(TAG, "Did not find matching transactions returned by " +
                "recordPurchaseRequest, current transaction size = " + transactions.size());
          }
        }
      } else {
        AppLog.debug(TAG, "rpr not called, empty list");
      }

      AppLog.debug(TAG, "Inserting/Updating " + purchaseRecords.size() + " purchase records.");
      // All records go to the database in one upsert, including those for cancelled transactions.
      purchasesDatabase.upsertPurchases(purchaseRecords);

      AppLog.debug(TAG, "not associated = " + notAssociatedComicIds.toString());
      AppLog.debug(TAG, "associated = " + associatedComicIds.toString());

      // The constructor's context has to be the ComicsApp application object; any other context
      // makes this cast throw, and doInBackground then only logs the error.
      ComicsApp app = (ComicsApp) context;

      AppLog.debug(TAG,
          "To be downloaded comics size=" + toDownloadComicIds.size());

      // Notify listeners that the purchase state has changed.
      if (!toDownloadComicIds.isEmpty()) {
        // Removing these first means a comic that is being downloaded does not also get the
        // generic state notification below.
        toBeNotifiedComicIds.removeAll(toDownloadComicIds);
        DeviceUtils.requestBooksDownload(context, toDownloadComicIds, true);
      }
      
      for (String comicId : toBeNotifiedComicIds) {
        // A null merchant account tells listeners only which comic changed, not for which account.
        notifyPurchaseStateChange(null, comicId);
      }
      
      if (!associatedComicIds.isEmpty()) {
        // Any association invalidates the cached inventory so it is fetched again.
        app.setInventoryCached(false);
      }

      AppLog.debug(TAG, "FINISHED recordPurchaseRequest " + transactions.size()
          + " transactions.");
    }

    /**
     * The actual process for submitting purchase requests. This involves making an API
     * call out to recordPurchases.
     *
     * This method may bail if it encounters an error related to authentication.
     *
     * @param transactions list to be recorded on the server
     * @return the recorded items, or an empty list on failure
     */
    private List<RecordedTransaction> submitPurchaseRequest(List<PurchaseTransaction> transactions,
        @NonNull ConnectivityMonitor networkMonitor) {
      // Stays null until a call succeeds, which is what keeps the retry loop running.
      List<RecordedTransaction> recordedItems = null;

      // Used only to name the affected products in error notifications, as the list's text form.
      ArrayList<String> comicIds = new ArrayList<String>();
      for (PurchaseTransaction transaction : transactions) {
        comicIds.add(transaction.getProductId());
      }
      // Counts retries. Trace: attempt 0 fails, then after a 15 s sleep attempt becomes 1, and so
      // on to 3; a failure at 3 gives up. That is up to four calls and 45 seconds of sleeping.
      int attempt = 0;
      while (recordedItems == null) {
        try {
          // Being offline is raised as a NETWORK_ERROR ClientException, so it follows the same
          // retry path as a failed network call.
          if (!networkMonitor.isOnline()) {
            // Let the error bubble up out of the net call.
            throw new ClientException(
                "not online", ClientErrorCode.NETWORK_ERROR, "rpr");
          } else {
            recordedItems =
                apiClient.recordPurchases(transactions, 
                    account, otherAccount, source);
          }

          AppLog.debug(TAG,
              "recordPurchasesRequest() API call executed successfully returning "
                  + recordedItems.size() + " recorded item(s)");
        } catch (ClientException e) {
          // Log the stack trace
          final ClientErrorCode errorCode = e.getErrorCode();
          AppLog.debugWithThrowable(
              TAG,
              "Error submitting purchase transactions. [error=" + errorCode
                  + ", attempt=" + attempt + "]", e);
          // Authentication failures and disabled accounts are not retried; listeners get one
          // AUTHENTICATION_FAILED error and the caller gets an empty list, which makes
          // recordPurchaseRequest stop before writing anything.
          if (ClientErrorCode.AUTHENTICATION_FAILED.equals(errorCode)
              || ClientErrorCode.ACCOUNT_DISABLED.equals(errorCode)) {
            // We can bail if we suspect an auth failure.
            notifyError(comicIds.toString(), PurchaseErrorType.AUTHENTICATION_FAILED);
            AppLog.warn(TAG, "recordPurchaseRequest failed due to " +
                "AUTHENTICATION_FAILED or ACCOUNT_DISABLED, error code=" + errorCode);
            return new ArrayList<RecordedTransaction>();
          } else if (attempt < MAX_ATTEMPTS) {
            attempt++;

            try {
              // Sleeping blocks this task's background thread; an interrupt is swallowed and the
              // retry still goes ahead.
              Thread.sleep(BACKOFF_MS);
            } catch (Exception e2) {
            }
          } else {
            AppLog.warn(TAG, "recordPurchaseRequest failed due to exceeding " +
                "MAX_ATTEMPTS with client error code=" + errorCode);
            // After the last retry, listeners get READ_FAILED and an empty list comes back, with
            // the same early-return effect as an authentication failure.
            notifyError(comicIds.toString(), PurchaseErrorType.READ_FAILED);
            return new ArrayList<RecordedTransaction>();
          }
        }
      }

      return recordedItems;
    }

    /**
     * Any exception from the whole record pass is caught and logged, so a failure never reaches
     * the task framework.
     */
    @Override
    protected Void doInBackground(Void... params) {
      try {
        recordPurchaseRequest();
      } catch (Exception e) {
        AppLog.debugWithThrowable(TAG, "error calling rpr, " + e.getMessage(), e);
      }

      return null;
    }

    private static final String TAG = "RecordTransactionsTask";
    /**
     * Number of retries after the first call, not the total number of calls.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Fixed delay between retries; it does not grow from one attempt to the next.
     */
    private static final int BACKOFF_MS = 15 * 1000; // Backoff for 15 sec after exception.
  }

  //==============================================================================\\
  // Convenience wrappers around the purchases database. //
  //==============================================================================\\

  IssueBadgeInfo getIssueBadgeInfo(String comicId) {
    return purchasesDatabase.getIssueBadgeInfo(comicId);
  }

  boolean updatePrices(Collection<ItemProto> items) {
    return purchasesDatabase.updatePrices(items);
  }

  List<String> getRelatedComicIds(String comicIdInDesiredSeries,
      Account account, TokenCredentials token) {
    return purchasesDatabase.getIssueIdsInSeries(comicIdInDesiredSeries, account, token);
  }

  List<String> getIssueSummaryIds(List<String> idsToCheck) {
    return purchasesDatabase.getIssueSummaryIds(idsToCheck);
  }

  List<com.elnovel.ui.mybooks.tasks.SortableItem> getMyBooksItems(Account deviceAcct,
      TokenCredentials cloudAcct, SortOrder orderBy,
      String seriesFilter, String rootFolder) {
    return purchasesDatabase
        .getMyBooksIssues(deviceAcct, cloudAcct, orderBy, seriesFilter, rootFolder);
  }

  List<com.elnovel.ui.mybooks.tasks.SortableItem> getMyBooksItemsForIds(
      List<String> ids, Account account, TokenCredentials token, 
      SortOrder orderBy, String seriesFilter, String rootFolder) {
    return purchasesDatabase.getIssueSummariesByIds(ids, account, token,
        orderBy, seriesFilter, rootFolder);
  }

  /**
   * Unlike the plain wrappers, this writes the state and notifies listeners for the comic.
   */
  void markPurchaseAssociated(String comicId, Account credentials) {
    Preconditions.checkNotNull(comicId, "comicId must be non-null");
    Preconditions.checkNotNull(credentials, "accountCredentials must be non-null");
    updatePurchaseState(comicId, credentials, AssociationState.ASSOCIATED);
  }

  List<IssueSummary> getIssues(final String comicId,
      final SortOrder sortOrder, final String filter, Account account, TokenCredentials token) {
    return purchasesDatabase.getSeriesIssueSummaries(comicId, sortOrder, filter, account, token);
  }

  boolean setArchived(boolean available,
      Account account, String... comicIds) {
    return purchasesDatabase.setArchived(available, account, comicIds);
  }

  List<IssueSummary> getIssueSummaries(String comicId, List<String> comicIds,
      Account account, TokenCredentials token, SortOrder sortOrder,
      String filter, String rootFolder) {
    return purchasesDatabase.getIssueSummariesForComics(comicId, comicIds,
        account, token, sortOrder, filter, rootFolder);
  }

  List<IssueSummary> getSortedIssues(List<String> comicIds, SortOrder sortOrder) {
    return purchasesDatabase.getIssueSummariesByIds(comicIds, sortOrder);
  }

  List<IssueSummary> getIssuesForIds(List<String> comicIds) {
    return purchasesDatabase.getIssueSummariesInOrder(comicIds);
  }

  List<String> getCachedSeriesIds(List<String> comicIds) {
    return purchasesDatabase.getCachedSeriesIds(comicIds);
  }

  List<PurchasedSeriesSummary> getPurchasedSeries(Account account,
      TokenCredentials token, SortOrder sortOrder, String folderUriSegment) {
    return purchasesDatabase.getPurchasedSeriesSummaries(account, token, sortOrder, folderUriSegment);
  }

  List<PurchasedSeriesSummary> getPurchasedSeriesForIds(List<String> comicIds,
      Account account, TokenCredentials credentials, SortOrder sortOrder, 
      String folderUriSegment) {
    return purchasesDatabase
        .getPurchasedSeriesSummariesForComics(comicIds, account, credentials, 
            sortOrder, folderUriSegment);
  }

  List<SeriesSummary> getSeriesSummaries(List<String> comicIds) {
    return purchasesDatabase.getSeriesSummariesInOrder(comicIds);
  }

  Set<IssueSummary> getPendingIssues(Account account) {
    return purchasesDatabase.getShoppingCartIssues(account);
  }

  int getCartSize(Account account) {
    return purchasesDatabase.countCartAdded(account);
  }

  Set<String> getCartComicIds(Account account) {
    return purchasesDatabase.getShoppingCartIssueIds(account);
  }

  List<String> getExpiredIssueIds() {
    return purchasesDatabase.getExpiredIssueIds();
  }

  List<String> getReadingComicIds(TokenCredentials token, String folderFilter) {
    // Comics count as being read when they carry an ENTRY, START, POSITION or EXIT bookmark.
    return purchasesDatabase.getBookmarkedComicIds(token, folderFilter, 
        BookmarkType.ENTRY, BookmarkType.START, BookmarkType.POSITION, BookmarkType.EXIT);
  }

  List<Purchase> getPurchases(Account account, 
      TokenCredentials token, String folderFilter, SortOrder sortOrder) {
    return purchasesDatabase.queryPurchases(account, token, folderFilter, sortOrder);
  }

  List<String> getLibraryComicIds(Account account,
      TokenCredentials token, @NonNull ArchiveStatus archiveStatus) {
    return purchasesDatabase.getComicIdsForAccounts(account, token, archiveStatus);
  }

  String findPurchaseToken(String comicId, Account account) {
    return purchasesDatabase.findPurchaseToken(comicId, account);
  }

  List<Purchase> getPurchasesForIds(final List<String> comicIds,
      Account account, TokenCredentials token, String folderFilter,
      SortOrder sortOrder, boolean skipCacheUpdate) {
    return purchasesDatabase.queryPurchasesByComicIds(comicIds, account, token, 
        folderFilter,sortOrder, skipCacheUpdate);
  }

  Marker getBookmark(TokenCredentials token, String comicId) {
    return purchasesDatabase.getLatestMarker(token, comicId);
  }

  List<Marker> getAllMarkers(TokenCredentials token) {
    return purchasesDatabase.getMarkers(token, false, null);
  }

  List<ComicBookmark> getBookmarks(TokenCredentials token) {
    return purchasesDatabase.getBookmarksForPurchases(token);
  }

  List<String> getUnlinkedComicIds(Account account, TokenCredentials token) {
    return purchasesDatabase.getUnlinkedComicIds(account, token);
  }

  List<String> getUncachedSeriesIds(Account account, TokenCredentials token) {
    return purchasesDatabase.getUncachedSeriesIds(account, token);
  }

  List<String> getUnreadComicIds(TokenCredentials token) {
    List<String> ids;
    // On HONEYCOMB and later the database has a dedicated unread query; earlier versions fall back
    // to comics holding an UNREAD bookmark with no folder filter.
    if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
      ids = purchasesDatabase.getUnreadComicIds(token);
    } else {
      ids = purchasesDatabase.getBookmarkedComicIds(token, 
          null /* folderSegment */, BookmarkType.UNREAD);
    }
    return ids;
  }

  public boolean isBookBorrowed(Account account, String comicId) {
    return purchasesDatabase.isBookBorrowed(account, comicId);
  }

  boolean isInCart(String comicId) {
    return purchasesDatabase.isInCart(comicId);
  }

  boolean markBookmarks(TokenCredentials token, Collection<Marker> markers, boolean notify) {
    return purchasesDatabase.saveMarkers(token, markers, notify);
  }

  void markNotAssociated(TokenCredentials token, Collection<Purchase> purchases) {
    // Passes false as the final savePurchases argument, unlike updateTransactionsState, and then
    // notifies from a background task.
    purchasesDatabase.savePurchases(token, purchases, AssociationState.NOT_ASSOCIATED, false);
    notifyPurchaseStates(purchases, token);
  }

  /**
   * Listeners added here receive their callbacks on the given executor.
   */
  void addListener(PurchaseStateListener listener, Executor notification) {
    listeners.add(listener, notification);
  }

  boolean migrateUser(String credentialInHand, String credentialNeedingMigration) {
    return purchasesDatabase.migrateUser(credentialInHand, credentialNeedingMigration);
  }
  
  /**
   * Single-item form of addItemsToCart, so the analytics event below is logged when a screen
   * location is given.
   */
  boolean addItemToCart(Context context, IssueSummary issue, Account purchaserAccount, 
      TokenCredentials cloudAccount, String screenLocation) {
    List<IssueSummary> issues = Lists.newArrayList(new IssueSummary[] {issue});
    
    return addItemsToCart(context, issues, purchaserAccount, cloudAccount, screenLocation);
  }

  boolean addItemsToCart(Context context, List<IssueSummary> issues, 
      Account purchaserAccount, TokenCredentials cloudAccount, String screenLocation) {

    Collection<IssueSummary> itemsToAdd = issues;
    
    // Analytics are logged only for a single-item add that has a non-empty screen location; bulk
    // adds are not tracked.
    if (itemsToAdd.size() == 1 && !TextUtils.isEmpty(screenLocation)) {
      // Log the add to cart event for the given issue.
      Analytics analytics = ((ComicsApp) context.getApplicationContext()).getAnalytics();
      AnalyticsEvent.AnalyticsEventBuilder event = 
          new AnalyticsEvent.AnalyticsEventBuilder(ANALYTICS_ITEM_ADDED_EVENT);
      event.put(ANALYTICS_EVENT_CART_COMIC_ID, issues.get(0).getId());
      event.put(ANALYTICS_EVENT_CART_LOCATION, screenLocation);
      analytics.logEvent(event.build());
    }

    // The "too many items" toast has to be shown on the main thread, so it always goes through
    // runOnMainThread.
    Runnable notifyAction = new Runnable() {
      @Override public void run() {
        Toast
          .makeText(context, StringResources2.too_many_items_in_your_cart, Toast.LENGTH_SHORT)
          .show();
      }
    };
    
    int cartSize = getCartSize(purchaserAccount);
    // Example with the limit of 150: a cart holding 148 and 5 new issues leaves 2 free slots, so
    // the first 2 distinct issues are kept and the toast shows. A cart already at 150 adds
    // nothing, shows the toast and returns false.
    if (issues.size() + cartSize > MAX_ITEMS_IN_CART) {
      int availableSpace = MAX_ITEMS_IN_CART - cartSize;
      if (availableSpace <= 0) {
        // Cart is already maxed out - don't add anything.
        runOnMainThread(notifyAction);
        return false;
      } else {
        // Fill the available spaces with the first N items in the list and
        // remove the rest.  
        itemsToAdd = Sets.newLinkedHashSet();
        for (IssueSummary itemToAdd : issues) {
          itemsToAdd.add(itemToAdd);
          if (itemsToAdd.size() >= availableSpace) {
            runOnMainThread(notifyAction);
            break;
          }
        }
      }
    }
    
    Set<IssueSummary> updatedIssues =
        purchasesDatabase.addToShoppingCart(itemsToAdd, purchaserAccount, 
            cloudAccount);
    
    // Success means the database reported at least one updated issue; only those issues get
    // notifications, followed by one cart-changed broadcast.
    boolean success = updatedIssues != null && !updatedIssues.isEmpty();
    if (success) {
      for (IssueSummary issue : updatedIssues) {
        notifyPurchaseStateChange(purchaserAccount.getMerchantAccount(), 
            issue.getId());
      }
      ShoppingCartActionItemView.notifyCartChanged(context);
    }
    
    return success;
  }

  private void runOnMainThread(Runnable action) {
    // Runs the action inline when already on the main looper's thread, otherwise posts it to a
    // main-looper Handler so it runs later.
    boolean onMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
    if (onMainThread) {
      action.run();
    } else {
      new Handler(Looper.getMainLooper()).post(action);
    }
  }

  int cacheIssues(List<IssueSummary> issues) {
    return purchasesDatabase.cacheIssues(issues);
  }

  int cacheSeriesSummaries(List<? extends SeriesSummary> series) {
    return purchasesDatabase.cacheSeriesSummaries(series);
  }

  void removeComics(TokenCredentials token, String... comicIds) {
    purchasesDatabase.removeBorrowedBooks(token, comicIds);
  }

  /**
   * Synchronized so that two callers cannot race on the field. The reference is cleared whether or
   * not a task was running.
   */
  synchronized void cancelRecordTask() {
    if (recordTask != null && !recordTask.isCancelled()) {
      recordTask.cancel(false);
    }
    recordTask = null;
  }

  int removeUncoveredIssues() {
    return purchasesDatabase.removeUncoveredIssues();
  }

  void syncBookmarks(final TokenCredentials token, final Collection<Marker> markers) {
    purchasesDatabase.syncBookmarks(token.getAccountId(), markers);
  }

  boolean removeFromCart(IssueSummary summary, Account purchaserAccount) {
    boolean removedFromCart = false;

    // Only an issue whose current state is CART_ADDED is removed; any other state returns false
    // without touching the database.
    AssociationState state = getPurchaseState(summary.getId(), purchaserAccount);
    if (state == AssociationState.CART_ADDED) {

      removedFromCart = purchasesDatabase.removeFromCart(summary, purchaserAccount);
      if (removedFromCart) {
        notifyPurchaseStateChange(purchaserAccount.getMerchantAccount(), summary.getId());
      }
    }

    return removedFromCart;
  }

  int clearBookmarks() {
    return purchasesDatabase.clearBookmarks();
  }

  boolean removeAllFromCart(Collection<IssueSummary> issues, Account purchaserAccount) {
    // On success, every issue passed in gets a notification, whether or not it was actually in the
    // cart.
    boolean success = purchasesDatabase.removeAllFromCart(issues, purchaserAccount);

    if (success) {
      for (IssueSummary issue : issues) {
        notifyPurchaseStateChange(purchaserAccount.getMerchantAccount(), 
            issue.getId());
      }
      ShoppingCartActionItemView.notifyCartChanged(context);
    }

    return success;
  }

  boolean clearShoppingCart(Account purchaserAccount) {
    
    // The cart contents are read before clearing, because afterwards there is nothing left to say
    // which comics to notify.
    Set<IssueSummary> inCart = getPendingIssues(purchaserAccount);
    boolean success = purchasesDatabase.clearShoppingCart(purchaserAccount);
    
    if (success) {
      for (IssueSummary issue : inCart) {
        notifyPurchaseStateChange(purchaserAccount.getMerchantAccount(), 
            issue.getId());
      }
      ShoppingCartActionItemView.notifyCartChanged(context);
    }

    return success;
  }

  void recordPurchase(@NonNull String productId, @Nullable String sku,
      Account deviceCredentials, TokenCredentials cloudCredentials,
      String source, BillingProvider merchant) {

    // Device credentials are marked PENDING only when the merchant supports subscriptions, but the
    // transaction is still created and recorded with them. recordTransactions requires them to be
    // non-null.
    Account deviceCredentialsToUse = 
        merchant.supportsSubscriptions() ? deviceCredentials : null;

    updatePurchaseStateForAccounts(productId, AssociationState.PENDING, 
        deviceCredentialsToUse, cloudCredentials);

    PurchaseTransaction transaction =
        merchant.createTransaction(productId, sku, deviceCredentials, cloudCredentials);
    recordTransaction(transaction, deviceCredentials, cloudCredentials, source);
  }

  boolean expireIssueSummary(String comicId, long since) {
    return purchasesDatabase.expireIssueSummary(comicId, since);
  }

  void startPurchase(Context context, String comicId, String productId, String source, 
      String screen, Account deviceCredentials, TokenCredentials cloudCredentials, 
      boolean isUpdate) {
    // Billing needs a ready merchant and a product id. A ready merchant with a null product id
    // logs a warning and then falls through to the no-billing dialog.
    boolean hasBillingAccess = merchant != null && merchant.isReady() 
        && productId != null;

    if (merchant != null && merchant.isReady() && productId == null) {
      AppLog.warn(TAG, "Billing system is available, but SKU is null: comic=" + comicId);
    }

    if (hasBillingAccess) {
      // Ensure we store the current sku associated with the comic.
      purchasesDatabase.addComicSku(comicId, productId);

      // Post an update to the purchase state.
      Account deviceCredentialsToUse = 
          isUpdate ? deviceCredentials : null;
      updatePurchaseStateForAccounts(comicId, AssociationState.PENDING, deviceCredentialsToUse, 
          cloudCredentials);
      
      // Initiate purchase flow.
      merchant.launchPurchaseFlow(context, comicId, productId, source, 
          screen, deviceCredentials, cloudCredentials);
    } else {
      DialogHelper.showNoBillingError(context);
    }
  }

  AssociationState getPurchaseState(String comicId,
      Account account) {
    // Both arguments are required; the state comes straight from the database row for this account
    // and comic.
    Preconditions.checkNotNull(comicId, "comicId must be non-null");
    Preconditions.checkNotNull(account, "credentials must be non-null");
    return purchasesDatabase.getTransactionState(account, comicId);
  }
  
  /**
   * Reconciles with current pending purchase transactions
   */
  void reconcilePendingPurchases(Account deviceCredentials, 
      TokenCredentials cloudCredentials) {
    
    // Collect comic IDs from all pending transactions.
    List<PurchaseTransaction> pendingTransactions =
        purchasesDatabase.getPendingTransactions();
    // Ids from every pending transaction are merged into one list, and each present account is
    // then checked against that same list.
    List<String> comicIdsForPendingTransactions = new ArrayList<String>();
    for (PurchaseTransaction pendingTransaction : pendingTransactions) {
      List<String> comicIdsForTransaction = getComicIdsForTransaction(pendingTransaction);
      comicIdsForPendingTransactions.addAll(comicIdsForTransaction);
    }
    
    // Mark any non associated issues as not associated
    if (deviceCredentials != null) {
      resetOrphanedPendingPurchases(deviceCredentials,
          comicIdsForPendingTransactions);
    }
    if (cloudCredentials != null) {
      resetOrphanedPendingPurchases(cloudCredentials, 
          comicIdsForPendingTransactions);
    }
  }

  /**
   * Either account may be null; the database gets both as they are.
   */
  List<SortableItem<Long>> getPurchaseTimestamps(
      @Nullable Account deviceAcct, @Nullable TokenCredentials cloudToken) {
    return purchasesDatabase.getIssueIds(deviceAcct, cloudToken);
  }

  public List<SortableItem<String>> getLibraryItems(
      @Nullable Account deviceCredentials,
      @Nullable TokenCredentials cloudCredentials, 
      @NonNull ArchiveStatus archiveStatus,
      @NonNull TitleFormatter formatter) {

    return purchasesDatabase.getBookItems(deviceCredentials, cloudCredentials, 
          archiveStatus, formatter);
  }

  public List<SortableItem<String>> getSeriesIds(@Nullable Account deviceCredentials,
      @Nullable TokenCredentials cloudCredentials) {
    return purchasesDatabase.getSeriesIds(deviceCredentials, cloudCredentials);
  }
  
  public List<String> getBorrowedIds(TokenCredentials cloudCredentials) {
    return purchasesDatabase.getBorrowedIssueIds(cloudCredentials);
  }

  BookItem getBookItem(String comicId, Resources res) {
    return purchasesDatabase.getBookItem(comicId, res);
  }
  
  /**
   * Does nothing without a cloud account. A full sync sends no since date; otherwise the cutoff is
   * the latest purchase minus one day, in seconds. Example: latest 1,000,000,000 ms minus
   * 86,400,000 gives 913,600 s. An empty library goes negative, is clamped to 0 and so also sends
   * no parameter.
   */
  void fetchPurchaseTransactions(TokenCredentials cloudAccount) {
    if (cloudAccount != null) {
      // Determine if we are requesting a full sync or just for new transactions.
      UserSettings userSettings = AppServices.getUserSettings(context);
      boolean fullSyncRequested = userSettings.isFullPurchasesSyncRequired();
      long sinceDateInSeconds = 0;
      if (!fullSyncRequested) {
        // Use the latest purchase time minus one day as a cutoff.
        long sinceDate = getLatestPurchaseTime() - TimeUnit.DAYS.toMillis(1);
        sinceDateInSeconds = Math.max(0, TimeUnit.MILLISECONDS.toSeconds(sinceDate));
      }
      
      try {
        Map<String, String> sinceDateParam = null;
        if (sinceDateInSeconds != 0) {
          sinceDateParam = Maps.newHashMap();
          sinceDateParam.put("sinceDate", Long.toString(sinceDateInSeconds));
        }
        Page<Purchase> items = apiClient.getPurchaseTransactions(cloudAccount, 0, 0, sinceDateParam);
        // Non-borrowed purchases are saved as ASSOCIATED, and borrowed ones go through
        // markNotAssociated; both paths notify listeners.
        if (items.totalCount > 0) {
          // A borrowed book is recorded as a borrow is (NOT_ASSOCIATED), so a return removes it.
          updateTransactionsState(Lists.newArrayList(Collections2.filter(items.items,
              purchase -> !purchase.isBorrowed())), cloudAccount, State.ASSOCIATED);
          markNotAssociated(cloudAccount, Collections2.filter(items.items, Purchase::isBorrowed));
        }
        // Reset the flag after successfully retrieving the list of transactions.
        userSettings.setFullPurchasesSyncRequired(false);
      } catch (Exception e) {
        // Re-set the sync state if we encountered an exception.
        userSettings.setFullPurchasesSyncRequired(fullSyncRequested);
        AppLog.debugWithThrowable(TAG, 
            "Error fetching purchase transactions for " + cloudAccount, e);
      }
    }
  }

  /**
   * Upper bound on cart size that addItemsToCart enforces against countCartAdded.
   */
  private static final int MAX_ITEMS_IN_CART = 150;

  /**
   * Log tag and the analytics event name and keys used by addItemsToCart.
   */
  private static final String
      TAG = "PurchaseQueue",
      
      ANALYTICS_ITEM_ADDED_EVENT = "Added Item to Cart",
      ANALYTICS_EVENT_CART_COMIC_ID = "Item ID",
      ANALYTICS_EVENT_CART_LOCATION = "location";
}
