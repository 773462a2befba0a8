/*
 * Stand-in for the Google Play in-app billing (v3) helper, whose service no registry serves (see
 * the README, "Stand-ins"). Only the members the app calls. Results are posted to the main looper,
 * as the service's answers would arrive.
 *
 * It answers unpaid: setup succeeds, the inventory holds no purchases, no SKU has store details,
 * and every purchase ends as cancelled by the user (response -1005). Only a test's own call
 * setTestPayment(privateKey) makes purchases succeed; setTestPayment(null) makes it unpaid again
 * and forgets what was bought. Bought SKUs are owned from then on: queries list them, and buying
 * one again fails with response 7 (already owned).
 *
 * Receipt of a successful purchase, for the server that checks it:
 * - getOriginalJson(): {"orderId":"stub-<uuid>","packageName":"<app package>","productId":"<sku>",
 *   "purchaseTime":<ms since 1970>,"purchaseState":0,"purchaseToken":"<uuid>"}
 * - getSignature(): Base64 (no line breaks) of the SHA1withRSA signature of the UTF-8 bytes of
 *   that JSON, made with the test's private key; the server checks it with the matching public key.
 */
package com.elnovel.comics.purchasing.google.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GoogleIabHelper {

    private static PrivateKey paymentKey;
    private static final List<IabPurchase> owned = new ArrayList<>();

    public boolean setupDone;
    public boolean disposed;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private boolean asyncInProgress;
    private boolean disposeAfterAsync;
    private PurchaseFlowCallback retryCallback;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, IabPurchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, IabInventory inventory);
    }

    /**
     * Both keys are ignored, so no receipt is checked here, whereas the IabHelper of Google's
     * billing sample keeps the public key to verify each purchase's signature.
     */
    public GoogleIabHelper(Context context, String base64PublicKey, String appKey) {
        packageName = context.getPackageName();
    }

    /** For tests only: a key makes purchases succeed, signed with it; null makes the helper unpaid. */
    public static synchronized void setTestPayment(PrivateKey key) {
        paymentKey = key;
        if (key == null) {
            owned.clear();
        }
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(() -> {
            if (!disposed) {
                setupDone = true;
                listener.onSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void setPurchaseRetryCallback(PurchaseFlowCallback callback) {
        retryCallback = callback;
    }

    public void removeCallback(PurchaseFlowCallback callback) {
        if (retryCallback == callback) {
            retryCallback = null;
        }
    }

    /**
     * Only sets flags; the sample's IabHelper also unbinds from the billing service here.
     */
    public void dispose() {
        setupDone = false;
        disposed = true;
        retryCallback = null;
    }

    public void disposeWhenFinished() {
        if (asyncInProgress) {
            disposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // querySkuDetails and moreSkus are ignored and no finished setup is required, whereas the
        // sample's IabHelper throws IllegalStateException before setup and fetches store details
        // for the listed SKUs.
        runAsync(() -> listener.onQueryInventoryFinished(
                new IabResult(0, "Inventory refresh successful."), new IabInventory(ownedPurchases())));
    }

    public void querySkuDetailsAsync(List<String> skus, final QueryInventoryFinishedListener listener) {
        runAsync(() -> listener.onQueryInventoryFinished(
                new IabResult(0, "Inventory refresh successful."), new IabInventory(ownedPurchases())));
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnPurchaseFinishedListener listener) {
        runAsync(() -> {
            IabPurchase purchase = null;
            IabResult result;
            try {
                purchase = buy(sku);
                result = purchase == null ? new IabResult(-1005, "User canceled.")
                        : new IabResult(0, "Success");
            } catch (IllegalStateException e) {
                result = new IabResult(7, e.getMessage());
            } catch (GeneralSecurityException | JSONException e) {
                result = new IabResult(6, "Error: " + e);
            }
            listener.onPurchaseFinished(result, purchase);
        });
    }

    /** The stand-in starts no activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static synchronized List<IabPurchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** Null while unpaid; throws IllegalStateException for a SKU already owned. */
    private IabPurchase buy(String sku) throws GeneralSecurityException, JSONException {
        synchronized (GoogleIabHelper.class) {
            if (paymentKey == null) {
                return null;
            }
            for (IabPurchase purchase : owned) {
                if (purchase.getSku().equals(sku)) {
                    throw new IllegalStateException("Item already owned.");
                }
            }
            long time = System.currentTimeMillis();
            String json = new JSONObject()
                    .put("orderId", "stub-" + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", time)
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(paymentKey);
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            IabPurchase purchase = new IabPurchase(sku, json,
                    Base64.encodeToString(signer.sign(), Base64.NO_WRAP), time);
            owned.add(purchase);
            return purchase;
        }
    }

    /** Runs an operation as the service's answer: later, on the main thread, marked busy till then. */
    private void runAsync(final Runnable operation) {
        // Starts even while another operation is pending, whereas the sample's IabHelper refuses
        // an async operation begun during another with an exception.
        asyncInProgress = true;
        handler.post(() -> {
            asyncInProgress = false;
            if (disposed) {
                return;
            }
            operation.run();
            if (disposeAfterAsync) {
                dispose();
            }
            PurchaseFlowCallback callback = retryCallback;
            retryCallback = null;
            if (callback != null) {
                callback.onPurchaseRetry();
            }
        });
    }
}
