/*
 * Connects the app's purchase layer to Google Play billing through a GoogleIabHelper and keeps a
 * Google merchant Account built from a device account identifier. That identifier is read from
 * UserSettings or generated by the service in a background task. Price lookups are batched: misses
 * queue SKUs, and one delayed Runnable drains them into a single querySkuDetailsAsync call whose
 * results fill a ten-minute cache. connect and queryPurchases rebuild the helper, query inventory
 * and send owned purchases through notifyTransactions. GooglePurchaseFlowActivity drives
 * cancelPurchase and recordRestoredPurchase. Most operations expect isReady: setup succeeded and
 * the merchant account exists.
 */
package com.elnovel.comics.purchasing.google.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.account.ClientException;
import app.account.SessionManager;
import app.auth.TokenCredentials;
import app.security.UserSettings;
import app.network2.AppServices;
import app.async.BackgroundTask;
import app.util.AppLog;
import app.util.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.BillingProvider;
import com.elnovel.purchase.PurchaseTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Merchant implementation for Google Play.
 */
public class GoogleMerchant extends BillingProvider {

  private static final String LOG_TAG = "GoogleMerchantV3";

  /**
   * Resolves the device account identifier. It returns the one stored in settings, or asks the
   * service to generate one and saves it. A ClientException yields null, so onFinished takes its
   * retry path.
   */
  private class DeviceAccountTask extends BackgroundTask<UserSettings, Void, String> {

    @Override
    protected String runInBackground(UserSettings... userSettings) {

      String deviceAccountId;
      UserSettings settings = userSettings[0];

      // Retrieve from the settings first
      deviceAccountId = settings.getGoogleDeviceAccountId();
      if (deviceAccountId != null) {
        AppLog.debug(LOG_TAG,"Found existing device account identifier: " + deviceAccountId);
      } else {
        try {
          // Generate a new id and store it.
          AppLog.debug(LOG_TAG,"No existing device account identifier, will generate a new one...");
          deviceAccountId = service.generateDeviceAccountId();
          AppLog.debug(LOG_TAG,"Generated device account identifier: " + deviceAccountId);
          settings.setGoogleDeviceAccountId(deviceAccountId);
        } catch (ClientException e) {
          // A null result sends onFinished into the delayed retry instead of building an account
          // from a missing id.
          deviceAccountId = null;
          AppLog.debugWithThrowable(LOG_TAG,
              "Error generating device account identifier.", e);
        }
      }

      return deviceAccountId;
    }

    @Override
    protected void onFinished(String deviceAccountId) {

      // The reference is cleared first so that a retried ensureMerchantAccount can start a fresh
      // task.
      deviceAccountTask = null;
      // On a null or empty id it retries ensureMerchantAccount after 20000 ms, but only if the
      // merchant is still available and no account was set meanwhile. Otherwise it does the same
      // three steps ensureMerchantAccount takes for a stored id: build the account, report
      // availability, and pass the id to the request manager.
      if (TextUtils.isEmpty(deviceAccountId)) {
        // No device ID was obtained; retry after a delay.
        new Handler().postDelayed(new Runnable() {

          @Override
          public void run() {
            // Only care if this merchant is still available and no merchant account has been set.
            if (available && merchantAccount == null) {
              ensureMerchantAccount();
            }
          }
        }, 20000);
      } else {
        MerchantAccount account = new MerchantAccount(MerchantAccount.MerchantType.GOOGLE, deviceAccountId);
        merchantAccount = new Account(account);
        notifyAvailabilityChanged(isReady(), deviceAccountId);
        service.getRequestManager().setDeviceAccountId(deviceAccountId);
      }
    }
  }

  /**
   * Holds one display price with its fetch time. Stale entries are not removed, only reported as
   * expired. Example: fetched at t=1000 with cacheMillis 600000, it is still valid at t=601000 and
   * expired from t=601001. The sku argument is only validated, not stored.
   */
  private static class CachedPrice {

    private final long cacheMillis;
    private final String displayPrice;
    private final long fetchedAt;

    CachedPrice(String sku, String displayPrice, long cacheMillis) {

      Preconditions.checkArgument(!TextUtils.isEmpty(sku), "SKU cannot be null or empty.");
      Preconditions.checkArgument(!TextUtils.isEmpty(displayPrice),
          "Display price cannot be null or empty.");
      Preconditions.checkArgument(cacheMillis > 0, "Cache time must be greater than 0.");
      this.displayPrice = displayPrice;
      this.cacheMillis = cacheMillis;
      this.fetchedAt = System.currentTimeMillis();
    }

    String getDisplayPrice() {

      return displayPrice;
    }

    boolean isExpired() {

      return System.currentTimeMillis() > (fetchedAt + cacheMillis);
    }
  }

  /**
   * Both keys are passed to every helper this class builds and to the purchase activity.
   */
  private final String appKey;
  private final String publicKey;

  private GoogleIabHelper iabHelper;
  /**
   * The constructor's catch sets this false. isAlwaysAvailable can then set it true again, and
   * onHelperSetupFinished later sets it from the setup result.
   */
  private boolean available;
  /**
   * SKUs of the one in-flight price query. requestPendingPrices replaces this list, and
   * finishPriceRequest clears it.
   */
  private ArrayList<String> pendingSkus;
  private DeviceAccountTask deviceAccountTask;
  /**
   * Bound to the main looper, so delayed price requests run on the main thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private Account merchantAccount;
  /**
   * Keys are SKUs lowercased by getDeviceAccountId.
   */
  private Map<String, CachedPrice> priceCache = Maps.newHashMap();
  /**
   * Non-null from posting until finishPriceRequest runs, so it guards against a second concurrent
   * batch.
   */
  private Runnable pendingPriceRequest;
  /**
   * A set, so repeated misses for the same SKU queue it once for the next batch.
   */
  private Set<String> requestedSkus = Sets.newHashSet();

  /**
   * Listener for the current restore. It is cleared after every attempt, whether the attempt
   * succeeds or fails.
   */
  private ConnectionListener restoreListener;

  /**
   * Create a new instance of this merchant.
   * @param applicationContext the application context to use.
   * @param sessionManager     the session manager instance to use.
   * @param isAlwaysAvailable  if true, this merchant is always available.
   * @param appKey             the app key for the merchant.
   * @param publicKey          the public key for the merchant.
   */
  public GoogleMerchant(Context applicationContext, SessionManager sessionManager,
                        boolean isAlwaysAvailable, String appKey, String publicKey) {

    super(applicationContext, sessionManager);
    this.appKey = appKey;
    this.publicKey = publicKey;

    // Setup completes asynchronously. Only exceptions thrown while building or starting the helper
    // land in this catch.
    try {
      iabHelper = new GoogleIabHelper(context, publicKey, appKey);
      iabHelper.startSetup(new GoogleIabHelper.OnSetupFinishedListener() {

        @Override
        public void onSetupFinished(IabResult result) {

          onHelperSetupFinished(isAlwaysAvailable, result);
        }
      });
    } catch (Exception e) {
      available = false;
    }

    // An always-available merchant starts resolving its account before setup reports. A failed
    // setup still flips available back to false.
    if (isAlwaysAvailable) {
      available = true;
      ensureMerchantAccount();
    }
  }

  @Override
  public void connect(ConnectionListener listener) {

    this.restoreListener = listener;

    AppLog.debug(LOG_TAG,
        "Requesting restore");

    // A helper with an async operation running is disposed only after that operation completes.
    // Each connect then restores against a freshly set-up helper.
    if (iabHelper != null && iabHelper.isAsyncInProgress()) {
      iabHelper.disposeWhenFinished();
    }

    iabHelper = new GoogleIabHelper(context, publicKey, appKey);
    iabHelper.startSetup(new GoogleIabHelper.OnSetupFinishedListener() {

      @Override
      public void onSetupFinished(IabResult result) {

        restoreFromHelper(result);
      }
    });
  }

  public void clearRestoreListener() {

    if (restoreListener != null) {
      restoreListener = null;
    }
  }

  /**
   * No order data is passed, so recordPurchase stamps the current time on the CANCELLED
   * transaction.
   */
  void cancelPurchase(String comicId, String sku) {

    recordPurchase(PurchaseTransaction.TransactionState.CANCELLED, comicId, sku, null, null, null);
  }

  /**
   * Routes a single purchase through the batch path, so it gets the same state mapping and cached
   * price as restored purchases.
   */
  void recordRestoredPurchase(IabPurchase purchase) {

    recordRestoredPurchases(Lists.newArrayList(new IabPurchase[]{purchase}));
  }

  @Override
  public Account getMerchantAccount() {

    return this.merchantAccount;
  }

  /**
   * Both conditions are needed, because available can be true while the account id is still being
   * generated.
   */
  @Override
  public boolean isReady() {

    return available && merchantAccount != null;
  }

  @Override
  public void initialize(Context context) {

    if (!available) {
      return; // nothing to do when Google Play is unavailable.
    }

    // A null context disposes the helper. A non-null context cancels any posted price request and
    // builds a fresh helper. That helper is built from the merchant's own context, not the
    // argument, and it schedules a price request once setup finishes, whatever the result.
    if (iabHelper != null && context == null) {
      // Dispose iabHelper

      iabHelper.disposeWhenFinished();
      iabHelper = null;
    }
    if (context != null) {
      // Do we have a pending price request? If so, cancel/defer it.

      if (pendingPriceRequest != null) {
        handler.removeCallbacks(pendingPriceRequest);
        pendingPriceRequest = null;
        // Re-queue the pending SKUs.

        if (pendingSkus != null && pendingSkus.size() > 0) {
          AppLog.debug(LOG_TAG,
              "cancelling previous price requests : " + pendingSkus.size());
          // SKUs from the cancelled batch rejoin the queue, so the rescheduled request still
          // fetches them.
          requestedSkus.addAll(pendingSkus);
          pendingSkus.clear();
        }
      }

      iabHelper = new GoogleIabHelper(this.context, publicKey, appKey);
      iabHelper.startSetup(new GoogleIabHelper.OnSetupFinishedListener() {
        // setup is done, schedule a price request.
        @Override
        public void onSetupFinished(IabResult result) {

          schedulePriceRequest();
        }
      });
    }
  }

  @Override
  public PurchaseTransaction createTransaction(
      String comicId, String itemId, Account account, TokenCredentials credentials) {

    Preconditions.checkArgument(!TextUtils.isEmpty(comicId),
        "Cannot create a free comic transaction for a null or empty comic ID.");

    // Free comic: build a placeholder purchase record.
    String iapOrderId = account.getMerchantAccount().getAccountId() + "-" + comicId + "- FREE";
    // The record is built locally with no store call. Example: account id "a1" and comic "42" give
    // order id "a1-42- FREE", notification id "a1-42- FREE-receipt", and payload { "orderId":
    // "a1-42- FREE" }.
    String iapNotificationId = iapOrderId + "-receipt";
    String iapPayload = String.format("{ \"orderId\": \"%s\" }", iapOrderId);

    PurchaseTransaction transaction = new PurchaseTransaction(
        PurchaseTransaction.TransactionState.PURCHASED,
        account.getMerchantAccount(),
        comicId,
        itemId,
        iapPayload,
        null,
        iapNotificationId,
        null,
        false);
    transaction.setPurchaseTime(System.currentTimeMillis());

    return transaction;
  }

  @Override
  public void launchPurchaseFlow(Context context, String comicId, String sku, String channel,
                                 String itemId, Account account, TokenCredentials credentials) {

    // appKey and publicKey go into the activity's dummySku and signature parameters. The activity
    // passes them back to GoogleIabHelper in the order this class uses.
    GooglePurchaseFlowActivity.start(context, comicId, sku, appKey, publicKey);
  }

  @Override
  public void queryPurchases() {

    // A restore with no listener, so owned purchases are recorded without a completion callback.
    connect(null);
  }

  /**
   * Returns the cached display price for the lowercased SKU. When the entry is absent or expired,
   * it returns null and queues the SKU for the next batch; the price then arrives later through
   * notifyItemPurchased. Throws when not ready.
   */
  @Override
  public String getDeviceAccountId(String sku) {

    Preconditions.checkArgument(!TextUtils.isEmpty(sku),
        "Cannot request a price for a null or empty SKU.");

    if (!isReady()) {
      throw new UnsupportedOperationException(
          "Google V3 merchant is not available, cannot request prices.");
    }

    String price = null;
    sku = sku.toLowerCase();
    CachedPrice skuPrice = priceCache.get(sku);
    if (skuPrice != null && !skuPrice.isExpired()) {
      price = skuPrice.getDisplayPrice();
    } else {
      // price is missing or expired.
      requestedSkus.add(sku);
      schedulePriceRequest();
    }

    return price;
  }

  public boolean isDummyMode() {

    return false;
  }

  @Override
  public String getProviderName() {

    // This name is sent with every transaction this class notifies.
    return "3";
  }

  @Override
  public boolean supportsSubscriptions() {

    return false;
  }

  @Override
  public boolean supportsRestore() {

    return false;
  }

  @Override
  public boolean requiresLogin() {

    return true;
  }

  /**
   * Ends a batch by releasing the guard and clearing the in-flight list. It starts another batch
   * if SKUs were queued during the query. pendingSkus is non-null here because
   * requestPendingPrices assigns it before any path reaches this method.
   */
  private void finishPriceRequest() {

    pendingPriceRequest = null;
    pendingSkus.clear();
    if (!requestedSkus.isEmpty()) {
      schedulePriceRequest();
    }
  }

  /**
   * Returns at once when an account exists. A stored id builds the account synchronously;
   * otherwise one DeviceAccountTask starts, and no second task is started while one is running.
   */
  private void ensureMerchantAccount() {

    if (merchantAccount != null) {
      return;
    }
    UserSettings userSettings =
        ((ComicsApp) this.context.getApplicationContext()).getUserSettings();
    String deviceAccountId = userSettings.getGoogleDeviceAccountId();
    if (!TextUtils.isEmpty(deviceAccountId)) {
      MerchantAccount account = new MerchantAccount(MerchantAccount.MerchantType.GOOGLE, deviceAccountId);
      merchantAccount = new Account(account);
      notifyAvailabilityChanged(isReady(), deviceAccountId);
      this.service.getRequestManager().setDeviceAccountId(deviceAccountId);
    } else if (deviceAccountTask == null) {
      deviceAccountTask = new DeviceAccountTask();
      deviceAccountTask.start(userSettings);
    }
  }

  /**
   * Always-available merchants already called ensureMerchantAccount in the constructor, so only
   * the others do it here.
   */
  private void onHelperSetupFinished(boolean isAlwaysAvailable, IabResult result) {

    if (result.isFailure()) {
      available = false;
    } else {
      available = true;
      if (!isAlwaysAvailable) {
        ensureMerchantAccount();
      }
    }
  }

  /**
   * On failure every in-flight SKU gets notifyItemRevoked with the result message. On success each
   * valid SKU is cached for 10 * 60 * 1000 = 600000 ms (10 minutes) and reported. Both paths end
   * in finishPriceRequest.
   */
  private void onPriceDetailsReceived(IabResult result, IabInventory inventory) {

    if (inventory == null || result.isFailure()) {
      for (String sku : pendingSkus) {
        notifyItemRevoked(sku, result.getMessage());
      }
    } else {
      for (String sku : pendingSkus) {
        SkuDetails details = inventory.getSkuDetails(sku);
        if (details == null || TextUtils.isEmpty(details.getPrice()) ||
            TextUtils.isEmpty(details.getProductId())) {
          notifyItemRevoked(sku, "details are null or details are not valid");
        } else {
          CachedPrice cachedPrice = new CachedPrice(sku, details.getPrice(), 10 * 60 * 1000);
          priceCache.put(sku, cachedPrice);
          notifyItemPurchased(sku, details.getPrice());
        }
      }
    }

    // We're done. Look for another price request that may have been deferred.
    finishPriceRequest();
  }

  /**
   * On success every inventory purchase is recorded and the listener is told. On failure only a
   * warning is logged and the listener is not called. Either way the listener is dropped so a
   * later restore cannot call it.
   */
  private void onPurchasesRestored(IabResult result, IabInventory inventory) {

    if (result.isFailure()) {
      AppLog.warn(LOG_TAG,
          "Failed to restore purchases - " + result.getMessage());
    } else {
      List<IabPurchase> purchasedItems = inventory.getAllPurchases();
      recordRestoredPurchases(purchasedItems);

      if (restoreListener != null) {
        restoreListener.onConnected();
      }
    }
    clearRestoreListener();
  }

  /**
   * A failed setup, or a helper nulled by initialize(null) before setup finished, ends the restore
   * without calling the listener.
   */
  private void restoreFromHelper(final IabResult result) {

    if (result.isFailure()) {
      AppLog.warn(LOG_TAG,
          "Failed to restore purchases - " + result.getMessage() + " result failure");
      clearRestoreListener();
      return;
    } else if (iabHelper == null) {
      AppLog.warn(LOG_TAG,
          "Failed to restore purchases - " + result.getMessage() + " helper is null");
      clearRestoreListener();
      return;
    }

    iabHelper.queryInventoryAsync(false, null,
        (queryResult, inventory) -> onPurchasesRestored(queryResult, inventory));
  }

  /**
   * Runs from the posted Runnable. If the helper is missing, busy or not set up, it returns and
   * the SKUs stay in requestedSkus. Otherwise the queue is moved into pendingSkus, so SKUs added
   * during the query wait for the next batch.
   */
  private void requestPendingPrices() {

    if (iabHelper == null || iabHelper.isAsyncInProgress() || !iabHelper.setupDone) {
      // Price requests wait until the helper is set up and not busy.
      AppLog.debug(LOG_TAG, "waiting for IABHelper");
      return;
    }

    AppLog.debug(LOG_TAG, "Scheduling price request: count=" + requestedSkus.size());
    // We are ready, so retrieve the SKUs and clear out the shared state.
    pendingSkus = new ArrayList<>(requestedSkus);
    requestedSkus.removeAll(pendingSkus);

    // An empty batch still goes through finishPriceRequest so the guard is released.
    if (pendingSkus.isEmpty()) {
      // nothing to do
      finishPriceRequest();
      return;
    }
    iabHelper.querySkuDetailsAsync(pendingSkus,
        (result, inventory) -> onPriceDetailsReceived(result, inventory));
  }

  /**
   * Maps purchase states 0, 1 and 2 to PURCHASED, CANCELLED and REVOKED; any other state is logged
   * and leaves a null state. It attaches the cached display price when one exists. All
   * transactions go out as one batch, and only when recent credentials exist. merchantAccount must
   * be non-null.
   */
  private void recordRestoredPurchases(List<IabPurchase> purchases) {

    PurchaseTransaction.TransactionState transactionState = null;
    List<PurchaseTransaction> transactions = new ArrayList<>();
    for (IabPurchase purchase : purchases) {
      switch (purchase.getPurchaseState()) {
        case 0:
          transactionState = PurchaseTransaction.TransactionState.PURCHASED;
          break;
        case 1:
          transactionState = PurchaseTransaction.TransactionState.CANCELLED;
          break;
        case 2:
          transactionState = PurchaseTransaction.TransactionState.REVOKED;
          break;
        default:
          AppLog.verbose(LOG_TAG,
              "Purchase state is not PURCHASED, CANCELLED, or REVOKED, cannot process" +
                  purchase.getOriginalJson());
          transactionState = null;
      }

      CachedPrice price = priceCache.get(purchase.getSku());
      PurchaseTransaction.ItemVersion itemVersion = null;
      if (price != null) {
        itemVersion = new PurchaseTransaction.ItemVersion(null, null, price.getDisplayPrice());
      }

      PurchaseTransaction transaction = new PurchaseTransaction(
          transactionState,
          merchantAccount.getMerchantAccount(),
          null,
          purchase.getSku(),
          purchase.getOriginalJson(),
          purchase.getSignature(),
          null,
          itemVersion,
          isDummyMode());
      transaction.setPurchaseTime(purchase.getPurchaseTime());
      transactions.add(transaction);
    }

    TokenCredentials credentials =
        AppServices.getInstance(context).getMostRecentCredentials();
    if (credentials == null) {
      AppLog.warn(LOG_TAG,
          "Most recent comixology credentials are null, cannot record transaction.");
      return;
    }

    AppLog.debug(LOG_TAG,
        "recordPurchases() transactions size=" + transactions.size() + " now calling " +
            "notifyPurchasesRestored()");

    notifyTransactions(transactions, merchantAccount, credentials, getProviderName());
  }

  /**
   * Records one transaction for the purchase activity. The purchase time comes from the order
   * JSON's purchaseTime field and falls back to now when the data is empty, unparseable or lacks
   * that field. Example: {"purchaseTime":5000} gives 5000. Without credentials the transaction is
   * dropped with a warning.
   */
  private void recordPurchase(PurchaseTransaction.TransactionState transactionState,
                              String comixologyItemId, String merchantItemId, String merchantOrderId,
                              String merchantOrderData, String merchantNotificationId) {

    AppLog.debug(LOG_TAG,
        String.format("Recording transaction: state=%s, " +
                "comicId=%s, " +
                "sku=%s, " +
                "title=%s",
            transactionState.name(),
            comixologyItemId, merchantItemId, merchantOrderId));

    CachedPrice price = priceCache.get(merchantItemId);
    PurchaseTransaction.ItemVersion itemVersion = null;
    if (price != null) {
      itemVersion = new PurchaseTransaction.ItemVersion(null, null, price.getDisplayPrice());
    }

    PurchaseTransaction transaction = new PurchaseTransaction(
        transactionState,
        merchantAccount.getMerchantAccount(),
        comixologyItemId,
        merchantItemId,
        merchantOrderData,
        merchantNotificationId,
        null,
        itemVersion,
        isDummyMode());

    long purchaseTime = System.currentTimeMillis(); // default fall-back
    if (!TextUtils.isEmpty(merchantOrderData)) {
      try {
        JSONObject jsonObj = new JSONObject(merchantOrderData);
        purchaseTime = jsonObj.optLong("purchaseTime", purchaseTime);
      } catch (Exception e) {
        AppLog.verbose(LOG_TAG,
            "could not get purchaseTime for " + merchantItemId);
      }
    }

    transaction.setPurchaseTime(purchaseTime);
    TokenCredentials credentials = AppServices.getInstance(context).getMostRecentCredentials();

    if (credentials == null) {
      AppLog.warn(LOG_TAG, "credentials are null");
      return;
    }

    // The username is masked before it reaches the log.
    AppLog.debug(LOG_TAG, "calling rpr, username=" +
        StringUtils.maskEmail(credentials.getUsername()));
    notifyTransaction(transaction, merchantAccount, credentials, getProviderName());
  }

  /**
   * Coalesces lookups: the first call posts a Runnable 400 ms ahead, and later calls return while
   * it is pending. For example, three price misses within that window produce one query covering
   * all three SKUs.
   */
  private void schedulePriceRequest() {

    if (pendingPriceRequest != null) {
      return; // A request is already pending.
    }

    pendingPriceRequest = new Runnable() {

      @Override
      public void run() {

        requestPendingPrices();
      }
    };

    handler.postDelayed(pendingPriceRequest, 400);
  }
}
