/*
 * Stand-in for the Google Play in-app billing helper's IabPurchase (see GoogleIabHelper for the
 * receipt format and the README, "Stand-ins"). Only the members the app calls.
 */
package com.elnovel.comics.purchasing.google.v3;

/** A purchase: its receipt (order JSON and signature) and what the receipt says. */
public class IabPurchase {
    private final String sku;
    private final String originalJson;
    private final String signature;
    private final long purchaseTime;

    /**
     * The SKU and time are passed in, not parsed from the JSON as the sample's Purchase does.
     */
    IabPurchase(String sku, String originalJson, String signature, long purchaseTime) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
    }

    /** 0 purchased, 1 cancelled, 2 refunded: the stand-in only holds purchased items. */
    public int getPurchaseState() {
        return 0;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
