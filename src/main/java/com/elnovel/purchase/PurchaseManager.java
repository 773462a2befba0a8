/*
 * Forwards nearly every call to PurchaseQueue or to the GoogleMerchant billing provider, often
 * after picking which account to use. Two accounts run through it: the signed-in user's
 * TokenCredentials, read fresh from the credentials manager on each call, and the provider's
 * device account, which may be null. When a needed account is missing, methods return false, null
 * or an empty set instead of calling the queue. Construction wires the queue to the merchant and
 * listens on the main thread for billing to become ready, then resumes pending purchases. Archive
 * changes go to the server first and only then to local rows, through short-circuit chains.
 */
package com.elnovel.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import app.account.ApiClient;
import app.account.ClientException;
import app.account.SessionManager;
import app.auth.TokenCredentials;
import java.util.concurrent.Executor;
import app.concurrent.Schedulers;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.purchase.db.PurchaseDatabase;
import app.util.TitleFormatter;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.cart.ShoppingCart;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.comics.purchasing.google.v3.GoogleMerchant;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.library.index.SortableItem;
import com.elnovel.list.SortOrder;
import com.elnovel.ui.smartlists.models.BookItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The app's purchase façade: the cart, buying through the billing provider, free issues, the
 * purchase history and the purchase state of each comic, over {@link PurchaseQueue} and the
 * purchases database. The cart and billing belong to the billing provider's device account; the
 * signed-in user's credentials are the cloud account.
 */
public class PurchaseManager {

  /** Told when the purchase state of a comic changes. */
  public interface Listener {
    void onPurchaseStateChanged(MerchantAccount merchantAccount, String comicId);
  }

  /** A receiver of the connectivity changes that {@link #registerConnectionReceiver} relays. */
  public abstract static class ConnectionBroadcastReceiver extends BroadcastReceiver {
    /**
     * Connected unless the broadcast carries EXTRA_NO_CONNECTIVITY as true, so an intent without
     * that extra counts as connected.
     */
    public boolean isConnected(Intent intent) {
      return !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    }

    /**
     * Runs the same test as isConnected; subclasses may override either one on its own.
     */
    public boolean isNetworkUp(Intent intent) {
      return isConnected(intent);
    }
  }

  /**
   * The application context the system relay receiver was last registered on. It is read and
   * written only inside the synchronized method below, and nothing here clears it or unregisters
   * the relay.
   */
  private static Context relayContext;

  /**
   * Registers the receiver for connectivity changes on the local broadcast manager, where its
   * owner unregisters it. The system's broadcast is relayed there by one receiver per application.
   */
  public static synchronized void registerConnectionReceiver(Context context,
      BroadcastReceiver receiver) {
    // Using the application context makes callers from the same app compare equal with
    // relayContext, so only one relay is added however many receivers register.
    Context app = context.getApplicationContext();
    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    if (relayContext != app) {
      relayContext = app;
      app.registerReceiver(new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
          // The system intent is copied into a new Intent before the local send, so local
          // receivers get the same action and extras, including the EXTRA_NO_CONNECTIVITY that
          // isConnected reads.
          LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent(intent));
        }
      }, filter);
    }
  }

  /** The stored reading bookmarks. */
  public class Bookmarks {
    public int deleteAll() {
      return queue.clearBookmarks();
    }
  }

  /** The reading progress of the signed-in user's books. */
  public class ReadingStatus {
    public List<String> getInProgressIds(TokenCredentials credentials, String folderFilter) {
      return queue.getReadingComicIds(credentials, folderFilter);
    }

    public List<String> getUnreadIds(TokenCredentials credentials) {
      return queue.getUnreadComicIds(credentials);
    }
  }

  /**
   * These inner helpers read the queue of this instance only when called, so creating them before
   * the constructor assigns queue is harmless.
   */
  public final Bookmarks bookmarks = new Bookmarks();
  public final ReadingStatus readingStatus = new ReadingStatus();

  private final Context context;
  private final BillingProvider merchant;
  private final PurchaseQueue queue;

  public PurchaseManager(Context context) {
    // Only the application context is kept and handed on to the merchant and the queue.
    this.context = context.getApplicationContext();
    SessionManager session = AppServices.getSessionManager(this.context);
    // The merchant is built first because the queue is constructed around it.
    merchant = new GoogleMerchant(this.context, session, false, null, null);
    queue = new PurchaseQueue(this.context, merchant, session.getStoreClient(),
        new PurchaseDatabase(this.context), AppServices.getConnectivityMonitor(this.context));
    // The callback runs on the main thread, and only a ready signal resumes pending purchases; a
    // not-ready signal does nothing.
    merchant.addAvailabilityListener(ready -> {
      if (ready) {
        resumePendingPurchases();
      }
    }, Schedulers.mainThread());
  }

  /**
   * Once the device account is known: purchases left pending without a transaction go back to
   * not bought, and the transactions still pending are sent to the server again.
   */
  private void resumePendingPurchases() {
    // Without a device account nothing is resumed; a later ready signal runs this again.
    Account device = getMerchantAccount();
    if (device != null) {
      // Reconciling comes before re-sending, so purchases left without a transaction are reset
      // before the still-pending transactions are sent. The user's credentials may be null here
      // and are passed on as they are.
      queue.reconcilePendingPurchases(device, getCredentials());
      queue.recordTransactionsInBackground(device, getCredentials(), merchant.getProviderName());
    }
  }

  public Context getContext() {
    return context;
  }

  public BillingProvider getMerchant() {
    return merchant;
  }

  /**
   * Looked up from AppServices on each call rather than held by this object.
   */
  public SessionManager getSessionManager() {
    return AppServices.getSessionManager(context);
  }

  public ApiClient getStoreClient() {
    return getSessionManager().getStoreClient();
  }

  public ApiClient getComicClient() {
    return getStoreClient();
  }

  /**
   * Read on each call, so sign-in and sign-out take effect without rebuilding this manager; null
   * means no one is signed in.
   */
  private TokenCredentials getCredentials() {
    return AppServices.getCredentialsManager(context).getCredentials();
  }

  public boolean isLoggedIn() {
    return getCredentials() != null;
  }

  public boolean isMerchantAvailable() {
    return merchant.isReady();
  }

  public boolean usesStoreBilling() {
    return isMerchantAvailable();
  }

  public boolean hasMerchantAccount() {
    return getMerchantAccount() != null;
  }

  /** The billing provider's device account; null until the provider has one. */
  public Account getMerchantAccount() {
    return merchant.getMerchantAccount();
  }

  /**
   * getAccount, getDeviceAccount, getDeviceAccountCredentials, getCartCredentials and
   * getCurrentAccount all resolve to the device account, so the cart always belongs to it, and
   * each may return null.
   */
  public Account getAccount() {
    return getMerchantAccount();
  }

  public Account getDeviceAccount() {
    return getMerchantAccount();
  }

  public Account getDeviceAccountCredentials() {
    return getMerchantAccount();
  }

  /** The account that holds the cart. */
  public Account getCartCredentials() {
    return getMerchantAccount();
  }

  public Account getCurrentAccount() {
    return getCartCredentials();
  }

  /**
   * Wraps the listener for the queue: purchase errors are dropped, and only state changes are
   * forwarded, run on the given executor.
   */
  public void addListener(final Listener listener, Executor notification) {
    queue.addListener(new PurchaseQueue.PurchaseStateListener() {
      @Override
      public void onPurchaseError(String comicId, PurchaseErrorType error) {
      }

      @Override
      public void onPurchaseStateChanged(MerchantAccount account, String comicId) {
        listener.onPurchaseStateChanged(account, comicId);
      }
    }, notification);
  }

  public void addAvailabilityListener(BillingProvider.AvailabilityListener listener,
      Executor notification) {
    merchant.addAvailabilityListener(listener, notification);
  }

  // Purchase state

  /** The state shown for a comic: owned, pending, in the cart, borrowed or for sale. */
  public PurchaseState getPurchaseState(String comicId, Account account) {
    // Association state wins over borrowing: an associated, pending or carted comic shows that
    // state, and only otherwise is the borrowed check made. For example, a borrowed comic that is
    // also in the cart shows CART_ADDED.
    AssociationState state = queue.getPurchaseState(comicId, account);
    if (state == AssociationState.ASSOCIATED) {
      return PurchaseState.AVAILABLE_FOR_DOWNLOAD;
    } else if (state == AssociationState.PENDING) {
      return PurchaseState.PURCHASE_PENDING;
    } else if (state == AssociationState.CART_ADDED) {
      return PurchaseState.CART_ADDED;
    }
    return queue.isBookBorrowed(account, comicId)
        ? PurchaseState.BORROWED : PurchaseState.AVAILABLE_FOR_PURCHASE;
  }

  /**
   * Both aliases forward to getPurchaseState; user credentials serve as an Account, just as
   * getOwningAccount returns them as one.
   */
  public PurchaseState getUserPurchaseState(String comicId, TokenCredentials credentials) {
    return getPurchaseState(comicId, credentials);
  }

  public PurchaseState getDevicePurchaseState(String comicId, Account account) {
    return getPurchaseState(comicId, account);
  }

  /** The comic's state for the signed-in user and for the device account. */
  public ItemStatus getPurchaseStatus(String comicId, TokenCredentials credentials) {
    // Each half is null when its account is missing, so a signed-out user on a device with an
    // account gets a null user state beside the device state.
    Account device = getMerchantAccount();
    return new ItemStatus(credentials != null ? getPurchaseState(comicId, credentials) : null,
        device != null ? getPurchaseState(comicId, device) : null, false);
  }

  public void forcePurchaseState(String comicId, Account account) {
    // After this, getPurchaseState reports AVAILABLE_FOR_DOWNLOAD for the comic and account.
    queue.markPurchaseAssociated(comicId, account);
  }

  public boolean hasPendingPurchase(TokenCredentials credentials, String comicId) {
    return credentials != null
        && getPurchaseState(comicId, credentials) == PurchaseState.PURCHASE_PENDING;
  }

  public boolean hasPurchased(TokenCredentials credentials, String comicId) {
    // Checks the raw association state, so a borrowed book does not count as purchased here,
    // whereas getPurchaseState reports it as BORROWED.
    return credentials != null
        && queue.getPurchaseState(comicId, credentials) == AssociationState.ASSOCIATED;
  }

  public boolean hasActiveUnlimited(String comicId) {
    // For the signed-in user, having the comic borrowed, and so being able to return it, is what
    // counts as active unlimited.
    return canReturn(getCredentials(), comicId);
  }

  public boolean canReturn(TokenCredentials credentials, String comicId) {
    return credentials != null && queue.isBookBorrowed(credentials, comicId);
  }

  /** The account the comic is owned through, the signed-in user's first; null if not owned. */
  @Nullable
  public Account getOwningAccount(String comicId) {
    TokenCredentials credentials = getCredentials();
    // The user's account wins when the user bought or borrowed the comic; the device account
    // counts only for an associated purchase, never for a borrowed one.
    if (hasPurchased(credentials, comicId) || canReturn(credentials, comicId)) {
      return credentials;
    }
    Account device = getMerchantAccount();
    if (device != null && queue.getPurchaseState(comicId, device) == AssociationState.ASSOCIATED) {
      return device;
    }
    return null;
  }

  public String getReceipt(String comicId, Account owner) {
    return queue.findPurchaseToken(comicId, owner);
  }

  // Cart

  /** Adds issues to the cart of the account, at most 150 in all; false when none was added. */
  public boolean addToCart(Context context, List<IssueSummary> issues, Account account,
      String location) {
    // A null account returns false without calling the queue; the signed-in credentials go to the
    // queue alongside the account.
    return account != null
        && queue.addItemsToCart(context, issues, account, getCredentials(), location);
  }

  public boolean removeFromCart(IssueSummary issue, Account account) {
    return account != null && queue.removeFromCart(issue, account);
  }

  public boolean removeFromCart(Collection<IssueSummary> issues, Account account) {
    return account != null && queue.removeAllFromCart(issues, account);
  }

  public boolean clearCart() {
    Account account = getCartCredentials();
    return account != null && queue.clearShoppingCart(account);
  }

  public Set<IssueSummary> getCartIssues() {
    Account account = getCartCredentials();
    // Without a device account the cart reads as empty; Collections.emptySet is immutable, so
    // callers must not add to it.
    return account != null ? queue.getPendingIssues(account) : Collections.emptySet();
  }

  public Set<String> getCartIds() {
    Account account = getCartCredentials();
    return account != null ? queue.getCartComicIds(account) : Collections.emptySet();
  }

  public boolean isInCart(String comicId) {
    // Unlike the other cart methods, asks the queue without naming an account.
    return queue.isInCart(comicId);
  }

  public boolean canModifyCart(ShoppingCart.Item item, Account account) {
    // Only items still in the CART_ADDED state can be changed; pending or associated ones cannot.
    return account != null
        && queue.getPurchaseState(item.getId(), account) == AssociationState.CART_ADDED;
  }

  // Buying

  /** Buys a priced issue through the billing provider; a free one is taken as requestIssue does. */
  public void startPurchaseFlow(Context context, IssueSummary issue, String sku, String title,
      Object price, Account account, TokenCredentials credentials, String location) {
    // Only a known sale price of exactly 0 counts as free; a null price goes to the billing flow.
    // A sale price of 0 records the issue through requestIssue and never opens billing, while any
    // other price starts a purchase.
    if (issue.getPrice() != null && issue.getPrice().getSalePrice() == 0) {
      requestIssue(issue.getId(), sku, account, credentials, location);
      return;
    }
    queue.startPurchase(context, issue.getId(), sku, location, title, account, credentials, false);
  }

  /** Takes a free issue: records it with the server as a purchase of no charge. */
  public void requestIssue(String comicId, @Nullable String sku, Account account,
      TokenCredentials credentials, String source) {
    queue.recordPurchase(comicId, sku, account, credentials, source, merchant);
  }

  /** Brings the signed-in user's purchases from the server. */
  public void loadPurchases() {
    // With no one signed in, null credentials are passed on as they are.
    queue.fetchPurchaseTransactions(getCredentials());
  }

  /** Brings the signed-in user's reading markers from the server. */
  public void loadBookmarks() throws ClientException {
    TokenCredentials credentials = getCredentials();
    // Does nothing when signed out; otherwise a ClientException from the sync load passes to the
    // caller.
    if (credentials != null) {
      AppServices.getSyncManager(context).load(credentials);
    }
  }

  /** The device account's access, which syncs the library without a signed-in user. */
  public class AccessCredentials {
    public boolean isAvailable() {
      return hasMerchantAccount();
    }
  }

  public AccessCredentials getAccessCredentials() {
    return new AccessCredentials();
  }

  /** The issues bought (archived or not) or borrowed by the signed-in user and device account. */
  public List<String> getPurchasedIssueIds(ConnectivityMonitor network) {
    // Joins the unarchived, archived and borrowed ids in that order by appending to the list the
    // first query returns, which therefore must be mutable. An id found by more than one query
    // appears more than once.
    List<String> ids = getIdsByArchiveStatus(getMerchantAccount(), getCredentials(),
        ArchiveStatus.UNARCHIVED);
    ids.addAll(getIdsByArchiveStatus(getMerchantAccount(), getCredentials(), ArchiveStatus.ARCHIVED));
    ids.addAll(getBorrowedIds(getCredentials()));
    return ids;
  }

  /** The series of the unarchived purchases, by id. */
  public List<String> getPurchasedSeriesIds() {
    List<String> ids = new ArrayList<>();
    // Collects the bookId of each item the series query returns, in the order returned.
    for (SortableItem<String> series : getPurchasedSeries(getMerchantAccount(), getCredentials())) {
      ids.add(series.bookId);
    }
    return ids;
  }

  /** The next sync brings the whole purchase history, not only what is new. */
  public void resetLibrary() {
    // Only sets the flag in the user settings; no fetch starts here.
    AppServices.getUserSettings(context).setFullPurchasesSyncRequired(true);
  }

  public void syncLibrary(ConnectivityMonitor network) {
    // When offline, nothing is fetched and nothing is queued for later.
    if (network.isOnline()) {
      loadPurchases();
    }
  }

  public boolean migratePurchases(String oldAccountId, String newAccountId) {
    // The queue takes the new account id first and the old one second, the reverse of this
    // method's parameters.
    return queue.migrateUser(newAccountId, oldAccountId);
  }

  public void reset() {
    // Only cancels the queue's record task; the cart, stored rows and listeners are left as they
    // are.
    queue.cancelRecordTask();
  }

  // Library

  public List<String> getOwnedIds(TokenCredentials credentials) {
    // Returns the borrowed ids only, the same list as getBorrowedIds.
    return getBorrowedIds(credentials);
  }

  public List<String> getBorrowedIds(TokenCredentials credentials) {
    return queue.getBorrowedIds(credentials);
  }

  public void removeBorrowedBooks(TokenCredentials credentials, String... comicIds) {
    queue.removeComics(credentials, comicIds);
  }

  public void onBookReturned(TokenCredentials credentials, String comicId) {
    removeBorrowedBooks(credentials, comicId);
  }

  /**
   * Borrows the book through Comics Unlimited, then records it as borrowed and syncs the library
   * as a recorded purchase does; throws if refused.
   */
  public void borrowBook(TokenCredentials credentials, String comicId) {
    // The store call comes first, so a refused borrow throws before anything is written locally.
    // The local purchase is stamped with the current time and the credentials' merchant account.
    // The application context must be a ComicsApp, or the cast throws after the row is written.
    getStoreClient().fetchBorrowedBook(credentials, comicId);
    queue.markNotAssociated(credentials, Collections.singletonList(new Purchase(comicId,
        System.currentTimeMillis(), false, credentials.getMerchantAccount(), true)));
    ((ComicsApp) context.getApplicationContext()).setInventoryCached(false);
  }

  public List<String> getIdsByArchiveStatus(Account account, TokenCredentials credentials,
      ArchiveStatus status) {
    return queue.getLibraryComicIds(account, credentials, status);
  }

  public boolean hasPurchases() {
    // Only unarchived rows count, so a user whose purchases are all archived has none here.
    return !getIdsByArchiveStatus(getMerchantAccount(), getCredentials(), ArchiveStatus.UNARCHIVED)
        .isEmpty();
  }

  /** Archives the books on the server, then on the device. */
  public boolean archiveBooks(String... comicIds) {
    TokenCredentials credentials = getCredentials();
    // Each step runs only if the one before it succeeded: a failed server call leaves the device
    // untouched, and a failed update of the user's rows skips the device account's rows. Returns
    // false when signed out.
    return credentials != null && getStoreClient().archiveBooks(credentials, comicIds)
        && queue.setArchived(true, credentials, comicIds) && setDeviceArchived(true, comicIds);
  }

  /**
   * The device account's rows of the books (a purchase made on this device has one beside the
   * user's) follow the user's, as the library lists the rows of both; a book without one is left.
   */
  private boolean setDeviceArchived(boolean archived, String... comicIds) {
    // Always returns true, so archiveBooks and unarchiveBooks succeed once their server and
    // user-row steps do.
    for (String comicId : comicIds) {
      queue.setArchived(archived, getMerchantAccount(), comicId);
    }
    return true;
  }

  public boolean archive(String comicId) {
    return archiveBooks(comicId);
  }

  public List<Purchase> getPurchases(List<String> comicIds, Account account,
      TokenCredentials credentials, String folderFilter, SortOrder sortOrder, boolean skipCache) {
    return queue.getPurchasesForIds(comicIds, account, credentials, folderFilter, sortOrder,
        skipCache);
  }

  public BookItem getBookItem(String comicId, Resources res) {
    return queue.getBookItem(comicId, res);
  }

  public List<SortableItem<String>> getPurchasedBookTitles(Account account,
      TokenCredentials credentials, ArchiveStatus status, TitleFormatter formatter) {
    return queue.getLibraryItems(account, credentials, status, formatter);
  }

  public List<SortableItem<Long>> getBookAddedTimes(Account account,
      TokenCredentials credentials) {
    return queue.getPurchaseTimestamps(account, credentials);
  }

  public List<SortableItem<String>> getPurchasedSeries(Account account,
      TokenCredentials credentials) {
    return queue.getSeriesIds(account, credentials);
  }

  // Catalog cache

  public int storeIssueSummaries(List<IssueSummary> issues) {
    // saveIssueSummaries, cacheIssueSummaries and addIssueSummaries below all forward here, so
    // each returns the count from cacheIssues.
    return queue.cacheIssues(issues);
  }

  public int saveIssueSummaries(List<IssueSummary> issues) {
    return storeIssueSummaries(issues);
  }

  public int cacheIssueSummaries(List<IssueSummary> issues) {
    return storeIssueSummaries(issues);
  }

  public int addIssueSummaries(List<IssueSummary> issues) {
    return storeIssueSummaries(issues);
  }

  public int storeSeriesSummaries(List<? extends SeriesSummary> series) {
    return queue.cacheSeriesSummaries(series);
  }

  public List<String> getCachedIssueIds(List<String> comicIds) {
    return queue.getIssueSummaryIds(comicIds);
  }

  public List<String> getCachedSeriesIds(List<String> seriesIds) {
    return queue.getCachedSeriesIds(seriesIds);
  }

  public List<IssueSummary> getCachedIssueSummaries(List<String> comicIds) {
    return queue.getIssuesForIds(comicIds);
  }

  public List<IssueSummary> getIssueSummaries(List<String> comicIds) {
    return getCachedIssueSummaries(comicIds);
  }

  /** The purchased comics whose summaries are not cached yet. */
  public List<String> getInventoryIssueIds(Account account, TokenCredentials credentials) {
    return queue.getUnlinkedComicIds(account, credentials);
  }

  public int removeIssuesMissingCoverDescriptors() {
    return queue.removeUncoveredIssues();
  }

  /** Takes the books out of the archive on the server, then on the device. */
  public boolean unarchiveBooks(String... comicIds) {
    TokenCredentials credentials = getCredentials();
    // Same order and short-circuit as archiveBooks, with the archived flag false.
    return credentials != null && getStoreClient().unarchiveBooks(credentials, comicIds)
        && queue.setArchived(false, credentials, comicIds) && setDeviceArchived(false, comicIds);
  }

  // My Books index

  /** The unarchived purchased issues, by title; among the ids when they are given. */
  public List<com.elnovel.ui.mybooks.tasks.SortableItem> getMyBooksItems(
      @Nullable List<String> comicIds, Account account, TokenCredentials credentials,
      SortOrder sortOrder, String letterFilter, String textFilter) {
    // A null id list means the whole library, while an empty list still goes to the per-id query.
    return comicIds == null
        ? queue.getMyBooksItems(account, credentials, sortOrder, letterFilter, textFilter)
        : queue.getMyBooksItemsForIds(comicIds, account, credentials, sortOrder, letterFilter,
            textFilter);
  }

  /** The purchased series; when series ids are given, only those. */
  public List<PurchasedSeriesSummary> getPurchasedSeries(@Nullable List<String> seriesIds,
      Account account, TokenCredentials credentials, SortOrder sortOrder, String textFilter) {
    // The same null-versus-list choice as getMyBooksItems.
    return seriesIds == null
        ? queue.getPurchasedSeries(account, credentials, sortOrder, textFilter)
        : queue.getPurchasedSeriesForIds(seriesIds, account, credentials, sortOrder, textFilter);
  }

  /** The purchased issues of a series; when comic ids are given, only those. */
  public List<IssueSummary> getSeriesIssues(String seriesId, @Nullable List<String> comicIds,
      Account account, TokenCredentials credentials, SortOrder sortOrder, String textFilter) {
    // With no ids, all purchased issues of the series are returned; otherwise the per-id query is
    // used.
    return comicIds == null
        ? queue.getIssues(seriesId, sortOrder, textFilter, account, credentials)
        : queue.getIssueSummaries(seriesId, comicIds, account, credentials, sortOrder, null,
            textFilter);
  }

  public List<SeriesSummary> getSeriesSummaries(List<String> seriesIds) {
    return queue.getSeriesSummaries(seriesIds);
  }
}
