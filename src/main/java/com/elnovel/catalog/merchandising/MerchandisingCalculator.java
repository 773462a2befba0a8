package com.elnovel.catalog.merchandising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.resources.BoolRes;
import app.account.SessionManager;
import app.subscription.SubscriptionManager;
import app.auth.TokenCredentials;
import app.comics.ImageCacheManager;
import app.concurrent.Worker;
import app.network2.AppServices;

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.pricing.PriceFormatter;
import com.elnovel.catalog.pricing.PriceInfo;
import com.elnovel.client.account.Account;
import com.elnovel.client.account.AccountInfo;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.purchase.PurchaseState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * When books are presented to the user, we need to surface merchandising
 * information about the book. This calculator processes the books on a
 * background thread. To return the results to a calling object, instances of
 * this class need a {@link CalculatorListener}, which is notified when
 * processing is complete.
 */
class MerchandisingCalculator extends Worker {

    /**
     * Basic abstraction that handles the results of the merchandise calculator.
     * Results are delivered on the main thread.
     */
    interface CalculatorListener {
        /**
         * Called once per processed book, on the main thread, because results are posted through a
         * Handler on the main looper.
         */
        void onResult(@NonNull MerchandisingResult result);
    }

    @NonNull private final PurchaseManager purchaseManager;
    @NonNull private final ImageCacheManager downloads;
    @NonNull private final SessionManager accountState;
    @NonNull private final LibraryManager libraryManager;

    @NonNull private final PriceFormatter offerCalculator;
    @NonNull private final Handler mainHandler;
    /**
     * Concurrent set: enqueue adds from caller threads while the worker drains it. A book queued
     * again before a drain is calculated once, as decided by Book equality.
     */
    @NonNull private final Set<Book> pendingBooks;
    /**
     * True while a batch is draining. A wake-up that arrives while it is set does nothing.
     */
    @NonNull private final AtomicBoolean calculating;
    @Nullable private final CalculatorListener listener;
    private final boolean aLaCarteVisible;
    private final boolean unlimitedVisible;

    /* package constructor */
    MerchandisingCalculator(
            @NonNull final Context context,
            @Nullable final CalculatorListener listener) {
        super("MerchandisingCalculator");
        // Visibility switches are read once here. A later resource change needs a new instance.
        aLaCarteVisible = context.getResources().getBoolean(
                BoolRes.app_config_cu_a_la_carte_visibility_enabled);
        unlimitedVisible = context.getResources().getBoolean(
                BoolRes.app_config_comics_unlimited_visibility_enabled);

        purchaseManager = AppServices.getPurchaseManager(context);
        downloads = AppServices.getImageCacheManager(context);
        accountState = AppServices.getSessionManager(context);
        libraryManager = AppServices.getLibraryManager(context);

        // The formatter gets the same Unlimited visibility switch that offers use, so prices and
        // offers agree.
        offerCalculator = new PriceFormatter(purchaseManager, unlimitedVisible);
        mainHandler = new Handler(Looper.getMainLooper());
        pendingBooks = Collections.newSetFromMap(new ConcurrentHashMap<>());
        calculating = new AtomicBoolean(false);
        this.listener = listener;
    }

    /**
     * Calculates the status of the book synchronously. In order to successfully
     * pull purchase state, asset status and other information, this method must
     * be run on a background thread.
     * @param book the catalog item to extract results from
     * @return the merchandising result for the book
     */
    private MerchandisingResult calculate(@NonNull final Book book) {
        final PriceInfo result;
        final PurchaseState userPurchaseState;
        final boolean hasPurchasedIssue;
        final boolean unlimitedSubscriber;
        final boolean purchasePending;
        final boolean unlimitedDownloaded;
        final boolean inLibrary;
        final boolean hasPendingDownload;
        final UnlimitedOffer offer;

        final String idStr = String.valueOf(book.id);
        result = offerCalculator.forBook(book);
        // Without credentials, every user-specific flag is false and the user purchase state is
        // null. Only the device account can then supply a purchase state.
        TokenCredentials credentials = AppServices
                .getAuthManager(purchaseManager.getContext())
                .getCredentials();
        if(credentials != null) {
            userPurchaseState = purchaseManager.getUserPurchaseState(idStr, credentials);
            purchasePending = userPurchaseState.outranks(PurchaseState.PURCHASE_PENDING);
            inLibrary = downloads.getDownload(idStr) != null;
            hasPurchasedIssue = purchaseManager.hasPurchased(credentials, idStr);
            AccountInfo subscription =
                    SubscriptionManager.getInstance(purchaseManager.getContext())
                            .getSubscription();
            unlimitedSubscriber = subscription != null && subscription.isActive();
        } else {
            userPurchaseState = null;
            purchasePending = false;
            inLibrary = false;
            hasPurchasedIssue = false;
            unlimitedSubscriber = false;
        }

        PurchaseState devicePurchaseState = null;
        Account account = purchaseManager.getDeviceAccount();
        if(account != null) {
            devicePurchaseState = purchaseManager.getDevicePurchaseState(idStr, account);
        }

        // The higher-ranked of the user and device states wins. When the user state does not
        // outrank the device state, the device state is used, and that may be null.
        final PurchaseState purchaseState;
        if(userPurchaseState != null) {
            purchaseState = userPurchaseState.outranks(devicePurchaseState)
                    ? userPurchaseState
                    : devicePurchaseState;
        } else {
            purchaseState = devicePurchaseState;
        }

        final boolean hasActiveUnlimited = purchaseManager.hasActiveUnlimited(idStr);
        unlimitedDownloaded = libraryManager.contains(idStr);
        // Passed to MerchandisingFlags as its unlimitedFlow argument, which stores it as
        // hasPendingDownload.
        hasPendingDownload = !accountState.isNotLaunchedInCor();
        final MerchandisingFlags flags = new MerchandisingFlags(purchasePending,
                inLibrary, unlimitedDownloaded, hasPurchasedIssue, book.unlimitedEligible,
                unlimitedVisible, unlimitedSubscriber,
                hasPendingDownload, hasActiveUnlimited, purchaseState);
        // An offer is chosen only for books the user cannot already access and that have a
        // description. Otherwise the offer stays null.
        boolean noDescription = TextUtils.isEmpty(book.toIssueSummary().getDescription());
        if (!flags.hasAccess() && !noDescription) {
            offer = chooseOffer(book.unlimitedEligible, book.price.cuDiscountPercentSaved);
        } else {
            offer = null;
        }
        return new MerchandisingResult(book.id, result, offer, flags);
    }

    /**
     * Takes the backlog of {@link Book}s and evaluates their merchandise state.
     * The backlog is cleared before processing begins.
     *
     * After processing completes, we notify the calling thread of the updated
     * statuses, if a {@link CalculatorListener} is set. If not, the results
     * are discarded.
     */
    private void drainPending() {
        // Snapshot, then clear, so books enqueued while this batch runs stay in the set for the
        // next batch.
        List<Book> pending = new ArrayList<>(pendingBooks.size());
        pending.addAll(pendingBooks);
        pendingBooks.clear();

        // Iteration order of the concurrent set is unspecified, so results need not arrive in
        // enqueue order.
        for (Book book : pending) {
            MerchandisingResult result = calculate(book);
            postResult(result);
        }
        // Reset before wakeUp so the extra wake-up can drain books added during this batch.
        calculating.set(false);
        wakeUp();
    }

    /**
     * Runs on the worker thread. Does nothing when the set is empty or a batch is already
     * draining.
     */
    private void processIfIdle() {
        // If not calculating and there are books waiting to be processed...
        if(!pendingBooks.isEmpty() && !calculating.get()) {
            calculating.set(true);
            drainPending();
        }
    }

    /**
     * Indicates whether the user has an active instance of Comics Unlimited.
     * Note that this does not confirm the item as eligible or ineligible.
     * @return true if the user has an active instance of Comics Unlimited
     *     and false if they don't
     */
    private boolean isUnlimitedSubscriber() {
        // Uses premium status, while calculate() checks for an active subscription instead.
        return SubscriptionManager.getInstance(purchaseManager.getContext()).isPremium();
    }

    private void notifyListener(final MerchandisingResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Posts the result to the main thread, where any registered listener is
     * notified. If no listener is registered, completed work is discarded.
     *
     * @param item The calculated merchandising state for a single catalog
     *             item.
     */
    private void postResult(@NonNull final MerchandisingResult item) {
        mainHandler.post(() -> notifyListener(item));
    }

    /**
     * Performs the work on the background thread whenever the worker is
     * woken, processing the pending books if no batch is in progress.
     */
    @Override
    protected void doWork() {
        processIfIdle();
    }

    /**
     * Returns null when Unlimited is hidden. Non-subscribers get the read-for-free offer on
     * eligible books. Otherwise, if a la carte is visible and the discount is positive, the
     * discount offer matches the subscription. For example, a subscriber with 20 percent saved
     * gets CU_INCLUDES_A_LA_CARTE_DISCOUNT, and a discount of 0 gives null.
     */
    @Nullable
    private UnlimitedOffer chooseOffer(boolean unlimitedEligible, int discountPercentSaved) {
        UnlimitedOffer offer = null;
        if (unlimitedVisible) {
            boolean hasUnlimited = isUnlimitedSubscriber();
            if (!hasUnlimited && unlimitedEligible) {
                offer = UnlimitedOffer.CU_READ_FOR_FREE_ENTICE;
            } else if (aLaCarteVisible && discountPercentSaved > 0) {
                offer = hasUnlimited
                        ? UnlimitedOffer.CU_INCLUDES_A_LA_CARTE_DISCOUNT
                        : UnlimitedOffer.CU_A_LA_CARTE_DISCOUNT_ENTICE;
            }
        }
        return offer;
    }

    /**
     * Starts the worker thread if it isn't alive, adds the book to the queue
     * and wakes the worker to process it.
     * @param book the {@link Book} to be merchandised
     */
    void enqueue(@NonNull final Book book) {
        // The thread starts lazily on the first enqueue.
        if(!this.isAlive()) {
            this.start();
        }
        // Added before wakeUp so the woken worker sees the book.
        pendingBooks.add(book);
        wakeUp();
    }

    /**
     * Synchronous and flag-free, run on the caller thread. Integer.parseInt throws
     * NumberFormatException when the summary id is not a decimal int.
     */
    MerchandisingResult calculateForSummary(@NonNull IssueSummary summary) {
        int id = Integer.parseInt(summary.getId());
        PriceInfo result = offerCalculator.forIssue(summary);
        UnlimitedOffer offer = chooseOffer(summary.isUnlimitedEligible(),
                summary.getPrice().getTotalPercentSaved());
        return new MerchandisingResult(id, result, offer);
    }
}
