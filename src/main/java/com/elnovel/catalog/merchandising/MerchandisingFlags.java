/*
 * Immutable snapshot of the per-book booleans and the merged purchase state that
 * MerchandisingCalculator gathers, plus two derived checks.
 */
package com.elnovel.catalog.merchandising;

import android.support.annotation.Nullable;

import com.elnovel.purchase.PurchaseState;

public class MerchandisingFlags {
    public final boolean purchasePending;
    public final boolean inLibrary;
    public final boolean inCollection;
    public final boolean hasPurchasedIssue;
    private final boolean unlimitedEligible;
    private final boolean unlimitedVisibleFlag;
    private final boolean hasPendingDownload;
    private final boolean subscribed;
    private final boolean notSubscribed;

    @Nullable
    public final PurchaseState purchaseState;

    /**
     * Arguments are stored positionally, so callers must keep this order.
     */
    MerchandisingFlags(boolean purchasePending,
                       boolean inLibrary,
                       boolean inCollection,
                       boolean hasPurchase,
                       boolean unlimitedEligible,
                       boolean unlimitedVisible,
                       boolean unlimitedSubscriber,
                       boolean unlimitedFlow,
                       boolean hasUnlimited,
                       @Nullable PurchaseState state) {
        this.purchasePending = purchasePending;
        this.inLibrary = inLibrary;
        this.inCollection = inCollection;
        this.hasPurchasedIssue = hasPurchase;
        this.unlimitedEligible = unlimitedEligible;
        this.unlimitedVisibleFlag = unlimitedVisible;
        // The unlimitedFlow argument is stored as hasPendingDownload.
        this.hasPendingDownload = unlimitedFlow;
        this.subscribed = unlimitedSubscriber;
        // The hasUnlimited argument is stored as notSubscribed.
        this.notSubscribed = hasUnlimited;
        this.purchaseState = state;
    }

    public boolean hasAccess() {
        // True as soon as any one of these five flags is set; the calculator offers nothing when
        // this returns true.
        return purchasePending || inCollection || inLibrary || hasPurchasedIssue || notSubscribed;
    }

    public boolean canReadUnlimited() {
        // All four flags must be set; any false one makes this false.
        return unlimitedVisibleFlag && hasPendingDownload && subscribed && unlimitedEligible;
    }

}
