/*
 * Stand-in for the Google Play in-app billing helper's IabInventory (see GoogleIabHelper and the
 * README, "Stand-ins"). Only the members the app calls.
 */
package com.elnovel.comics.purchasing.google.v3;

import java.util.ArrayList;
import java.util.List;

/** What a query found: the owned purchases. The stand-in has no store prices. */
public class IabInventory {
    private final List<IabPurchase> purchases;

    IabInventory(List<IabPurchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }

    /** The store's details (price) of a SKU: none here, so the app shows no store price. */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public List<IabPurchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
