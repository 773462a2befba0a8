/*
 * Stand-in for the Google Play in-app billing helper's PurchaseFlowCallback (see GoogleIabHelper
 * and the README, "Stand-ins"). Only the members the app calls.
 */
package com.elnovel.comics.purchasing.google.v3;

/** Told when the helper's busy operation ends, so that a deferred purchase starts again. */
public interface PurchaseFlowCallback {
    void onPurchaseRetry();
}
