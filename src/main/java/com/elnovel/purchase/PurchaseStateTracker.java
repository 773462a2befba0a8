/*
 * Resolves the purchase state of one comic at a time for the merchant account and for the content
 * credentials, together with its download state. The result goes to the listeners registered for
 * that comic. Comic ids join a first-in, first-out queue through enqueue, and startNextTask runs
 * at most one StateLoadTask. Each finished task clears currentTask and starts the next one. Login
 * changes, merchant availability changes and purchase-state events re-enqueue the ids that have
 * listeners.
 */
package com.elnovel.purchase;

import android.content.Context;
import android.util.Pair;

import android.support.annotation.Nullable;

import app.account.AccountState;
import app.account.AccountStateListener;
import app.auth.TokenCredentials;
import app.comics.DownloadState;
import app.comics.ImageCacheManager;
import app.async.BackgroundTask;
import com.app.concurrent.Notifications;
import app.network2.AppServices;
import app.util.AppLog;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseStateTracker
    implements PurchaseManager.Listener, BillingProvider.AvailabilityListener, AccountStateListener {

  private final PurchaseManager purchaseManager;
  private final ImageCacheManager statusRepository;

  /**
   * Keyed by comic id. An entry exists only while it has at least one listener, because
   * removeListener drops lists that become empty.
   */
  private Map<String, List<StateChangeListener>> listeners;
  /**
   * Ids waiting for a load, taken from the front; the same id can appear more than once.
   */
  private List<String> pendingIds;

  /**
   * Non-null while a load runs; startNextTask checks it to keep loads one at a time.
   */
  private StateLoadTask currentTask;
  /**
   * Read in the constructor, then kept current by login and logout.
   */
  private boolean loggedIn;

  public interface StateChangeListener {
    void onStateChanged(ItemStatus status, @Nullable DownloadState downloadState);
  }

  /**
   * accountState comes from the merchant account and fallbackState from the content credentials.
   * Each defaults to AVAILABLE_FOR_PURCHASE when its account is null.
   */
  public class StatePair {
    private final PurchaseState accountState;
    private final PurchaseState fallbackState;

    StatePair(PurchaseState accountState, PurchaseState fallbackState) {
      this.accountState = accountState;
      this.fallbackState = fallbackState;
    }

    public PurchaseState getFallbackState() {
      return fallbackState;
    }

    public PurchaseState getAccountState() {
      return accountState;
    }
  }

  private class StateLoadTask extends BackgroundTask<Void, Void, Pair<StatePair, DownloadState>> {
    private final String comicId;
    private final Account account;
    private final TokenCredentials contentAccount;
    private final List<MerchantAccount> merchantAccounts;

    StateLoadTask(
        String comicId,
        Account account,
        TokenCredentials contentAccount,
        List<MerchantAccount> merchantAccounts) {
      this.comicId = comicId;
      this.account = account;
      this.contentAccount = contentAccount;
      this.merchantAccounts = merchantAccounts;
    }

    /**
     * Returns the manager's state directly when no merchant account list was given or the state is
     * neither available nor pending. Otherwise, if the account's merchant account is in the list,
     * it forces the manager to update and re-reads the state.
     */
    private PurchaseState resolveState(
        String comicId,
        Account account) {
      PurchaseState state = purchaseManager.getPurchaseState(comicId, account);

      if (merchantAccounts == null ||
          (state != PurchaseState.AVAILABLE_FOR_PURCHASE && state != PurchaseState.PURCHASE_PENDING)) {
        return state;
      }

      MerchantAccount accountId = account.getMerchantAccount();
      boolean accountBelongsToContentAccount = false;

      for (MerchantAccount merchantAccount : merchantAccounts) {
        if (accountId.equals(merchantAccount)) {
          accountBelongsToContentAccount = true;
          break;
        }
      }

      if (accountBelongsToContentAccount) {
        purchaseManager.forcePurchaseState(comicId, account);
        PurchaseState updatedState = purchaseManager.getPurchaseState(comicId, account);
        AppLog.debug(
            "AccountRepository",
            "Forcing item to new state: comic="
                + comicId
                + " account="
                + accountId
                + " old="
                + state
                + " new="
                + updatedState);
        state = updatedState;
      }

      return state;
    }

    @Override
    protected Pair<StatePair, DownloadState> doInBackground(Void... params) {
      // Both lookups run in the background. A null account or null credentials skip that lookup
      // and keep AVAILABLE_FOR_PURCHASE.
      PurchaseState accountResult = PurchaseState.AVAILABLE_FOR_PURCHASE;
      if (account != null) {
        accountResult = resolveState(comicId, account);
      }
      PurchaseState deviceResult = PurchaseState.AVAILABLE_FOR_PURCHASE;
      if (contentAccount != null) {
        deviceResult = resolveState(comicId, contentAccount);
      }
      DownloadState downloadState = statusRepository.getDownloadState(comicId);
      return Pair.create(new StatePair(accountResult, deviceResult), downloadState);
    }

    @Override
    protected void onPostExecute(Pair<StatePair, DownloadState> result) {
      // Clearing currentTask before startNextTask is what lets the next queued id begin. Delivery
      // then happens while that next load runs.
      currentTask = null;
      startNextTask();

      if (result != null) {
        deliverState(comicId, result.first, result.second);
      }
    }
  }

  /**
   * loggedIn is read once here, and later changes arrive through onStateChanged. The availability
   * listener is registered only if the merchant is unavailable at construction.
   */
  public PurchaseStateTracker(Context context) {
    purchaseManager = AppServices.getPurchaseManager(context);
    statusRepository = AppServices.getImageCacheManager(context);
    // Ensures that the account manager is instantiated.
    AppServices.getAuthClient(context);

    this.listeners = new HashMap<>();
    pendingIds = new ArrayList<>();

    loggedIn = purchaseManager.isLoggedIn();

    purchaseManager.addListener(this, Notifications.mainThread());
    if (!purchaseManager.isMerchantAvailable()) {
      purchaseManager.addAvailabilityListener(this, Notifications.mainThread());
    }
    AppServices.getAuthClient(context).addStateListener(this, Notifications.mainThread());
  }

  /**
   * Enqueues every id that currently has listeners, so each is reloaded once per trigger.
   */
  private void requeueAll() {
    for (String id : listeners.keySet()) {
      enqueue(id);
    }
  }

  private void deliverState(String comicId, StatePair pair, DownloadState downloadState) {
    List<StateChangeListener> listeners = this.listeners.get(comicId);
    if (listeners == null) {
      return;
    }

    // The downloading flag comes from a fresh download-state read, while listeners receive the
    // state the task captured.
    DownloadState state = statusRepository.getDownloadState(comicId);
    boolean downloading = state != null && state == DownloadState.RUNNING;
    ItemStatus status =
        new ItemStatus(pair.getAccountState(), pair.getFallbackState(), downloading);

    for (StateChangeListener listener : listeners) {
      listener.onStateChanged(status, downloadState);
    }
  }

  private void startNextTask() {
    if (currentTask != null) {
      return;
    }

    if (pendingIds.isEmpty()) {
      return;
    }

    String id = pendingIds.get(0);
    pendingIds.remove(0);

    // The merchant account is used only when one exists or the user is logged in. Otherwise the
    // account lookup is skipped and its state stays AVAILABLE_FOR_PURCHASE.
    Account account =
        purchaseManager.hasMerchantAccount() || loggedIn ? purchaseManager.getMerchantAccount() : null;
    TokenCredentials contentAccount =
        AppServices.getCredentialsManager(purchaseManager.getContext())
        .getCredentials();

    // With null merchant accounts, resolveState returns the manager's state without forcing an
    // update.
    currentTask = new StateLoadTask(id, account, contentAccount, null);
    currentTask.execute();
  }

  @Override
  public void onPurchaseStateChanged(MerchantAccount account, String comicId) {
    List<StateChangeListener> listeners = this.listeners.get(comicId);
    if (listeners == null) {
      return;
    }
    enqueue(comicId);
  }

  @Override
  public void onStateChanged(AccountState state) {
    // Other account states change neither loggedIn nor the queue.
    if (state == AccountState.LOGGED_IN || state == AccountState.LOGGED_OUT) {
      loggedIn = state == AccountState.LOGGED_IN;
      requeueAll();
    }
  }

  @Override
  public void onAvailabilityChanged(boolean ready) {
    requeueAll();
  }

  public void addListener(StateChangeListener listener, String comicId) {
    List<StateChangeListener> listeners = this.listeners.get(comicId);
    if (listeners == null) {
      listeners = new ArrayList<>();
      this.listeners.put(comicId, listeners);
    }
    listeners.add(listener);
  }

  public void enqueue(String comicId) {
    pendingIds.add(comicId);
    startNextTask();
  }

  public void removeListener(StateChangeListener listener, String comicId) {
    List<StateChangeListener> listeners = this.listeners.get(comicId);
    if (listeners != null) {
      listeners.remove(listener);
      if (listeners.isEmpty()) {
        this.listeners.remove(comicId);
      }
    }
  }

  @Override
  public void onUserIdChanged(String userId) {}
}
