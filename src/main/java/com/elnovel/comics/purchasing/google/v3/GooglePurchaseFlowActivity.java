/*
 * Runs one Google Play purchase for the comic and SKU given in the launch intent. onCreate
 * validates the extras and sets up a GoogleIabHelper. When setup finishes it launches the purchase
 * flow, or, if the helper is busy, registers itself for a retry. The activity result goes to the
 * helper, whose listener handles the outcome. A failure is recorded as a cancelled purchase with
 * an error dialog. A success refreshes the comic's stored issue summary in the background, records
 * the purchase through GoogleMerchant and finishes. onDestroy disposes the helper.
 */
package com.elnovel.comics.purchasing.google.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.ClientException;
import app.ui.strings.StringResources;
import app.util.AppLog;
import com.google.common.collect.Lists;

import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.feedback.FeedbackActivity;
import com.localytics.android.Localytics;

import java.util.List;

/**
 * An activity that handles the flow of launching a Google in-app purchase.
 */
public class GooglePurchaseFlowActivity extends Activity
    implements PurchaseFlowCallback {

  private static final String INTENT_EXTRA_COMIC_ID = "comic_id";
  private static final String INTENT_EXTRA_SKU = "sku";
  private static final String INTENT_EXTRA_DUMMY_SKU = "dummy_sku";
  private static final String INTENT_EXTRA_SIGNATURE = "signature";
  private static final String LOG_TAG = "GooglePurchaseFlowActivity";

  /**
   * The helper must recognise this code in handleActivityResult for the purchase listener to be
   * called.
   */
  private static final int PURCHASE_FLOW_REQUEST_CODE = 1000;

  private String comicId;
  private String sku;
  private String dummySku;
  private String signature;

  private PurchaseManager purchaseManager;
  private GoogleMerchant merchant;
  private GoogleIabHelper iabHelper;
  /**
   * Every failure is first recorded as a cancellation. Response -1005 then just finishes.
   * Responses 4 and 7 show the missing-item and already-owned messages, and any other code the
   * general message; the dialog is posted to the UI thread. On success the purchase goes through
   * the restored-purchase path before the activity finishes.
   */
  private GoogleIabHelper.OnPurchaseFinishedListener purchaseFinishedListener =
      new GoogleIabHelper.OnPurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(IabResult result, final IabPurchase purchase) {

          if (result.isFailure()) {
            merchant.cancelPurchase(comicId, sku);

            final int responseCode = result.getResponse();
            if (responseCode == -1005) {
              finish();
            } else {

              final int messageId;
              switch (responseCode) {
                case 4:
                  messageId = StringResources.purchase_error_missing_item;
                  break;
                case 7:
                  messageId = StringResources.purchase_error_already_owned;
                  break;
                default:
                  messageId = StringResources.purchase_error_general;
              }

              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showPurchaseError(messageId);
                }
              });

              AppLog.warn(LOG_TAG, "onIabPurchaseFinished() failed with response code = " + responseCode);
            }
          } else {
            AppLog.warn(LOG_TAG, "onIabPurchaseFinished() succeeded with response code = " + result.getResponse());
            new UpdateDbAsyncTask(purchaseManager).execute(comicId);
            merchant.recordRestoredPurchase(purchase);
            finish();
          }
        }
      };

  /**
   * Fetches issue summaries for the given comic ids and saves them through the PurchaseManager. No
   * ids means no fetch, and a ClientException is logged and skips the save.
   */
  private static class UpdateDbAsyncTask extends AsyncTask<String, Void, Void> {

    private final PurchaseManager purchaseManager;

    private UpdateDbAsyncTask(PurchaseManager purchaseManager) {

      this.purchaseManager = purchaseManager;
    }

    @Override
    protected Void doInBackground(String... comicIds) {

      List<String> ids = Lists.newArrayList(comicIds);

      if (!ids.isEmpty()) {
        try {
          List<IssueSummary> summaries =
              this.purchaseManager.getStoreClient()
                  .getIssueSummaries(Lists.newArrayList(ids), 60000L);
          this.purchaseManager.saveIssueSummaries(summaries);
        } catch (ClientException e) {
          AppLog.debugWithThrowable("GooglePurchaseFlowActivity.UpdateDbAsyncTask",
              e.getMessage(), e);
        }
      }
      return null;
    }
  }

  /**
   * Start the process to launch the purchase flow with this activity.
   */
  public static void start(Context context, String comicId, String sku, String dummySku, String signature) {

    // onCreate reads these extras. If an existing instance receives the intent through
    // onNewIntent, that purchase is cancelled instead.
    Intent googlePurchaseFlowIntent = new Intent(context, GooglePurchaseFlowActivity.class);
    googlePurchaseFlowIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    googlePurchaseFlowIntent.putExtra(INTENT_EXTRA_COMIC_ID, comicId);
    googlePurchaseFlowIntent.putExtra(INTENT_EXTRA_SKU, sku);
    googlePurchaseFlowIntent.putExtra(INTENT_EXTRA_DUMMY_SKU, dummySku);
    googlePurchaseFlowIntent.putExtra(INTENT_EXTRA_SIGNATURE, signature);
    context.startActivity(googlePurchaseFlowIntent);

    AppLog.debug(LOG_TAG, "Launched GooglePurchaseFlowActivity with comicId=" + comicId
        + " and product SKU=" + sku);
  }

  /**
   * Called through the PurchaseFlowCallback that startIabSetup registers when the helper was busy
   * after setup.
   */
  @Override
  public void onPurchaseRetry() {

    launchPurchaseFlow();
  }

  /**
   * The helper takes results for its purchase request code; anything it does not handle falls
   * through to the default handling.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Pass on the activity result to the helper for handling

    if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
      // not handled by the helper
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The merchant is cast, so this activity expects the purchase manager's merchant to be a
    // GoogleMerchant.
    ComicsApp application = (ComicsApp) getApplication();
    purchaseManager = application.getPurchaseManager();
    merchant = (GoogleMerchant) purchaseManager.getMerchant();

    // Only a first creation reads the extras and starts setup. A recreated activity starts no
    // helper and leaves comicId and sku unset.
    if (savedInstanceState == null) {
      Intent launchIntent = getIntent();
      if (launchIntent != null) {
        comicId = launchIntent.getStringExtra(INTENT_EXTRA_COMIC_ID);
        if (TextUtils.isEmpty(comicId)) {
          throw new IllegalStateException(
              "No comic ID value given in intent, this activity cannot proceed.");
        }

        sku = launchIntent.getStringExtra(INTENT_EXTRA_SKU);
        if (TextUtils.isEmpty(sku)) {
          throw new IllegalStateException(
              "No comic SKU value given in intent, this activity cannot proceed.");
        }

        // Lowercased to match GoogleMerchant's price cache keys, so cancelPurchase can attach a
        // cached price.
        sku = sku.toLowerCase();

        dummySku = launchIntent.getStringExtra(INTENT_EXTRA_DUMMY_SKU);
        signature = launchIntent.getStringExtra(INTENT_EXTRA_SIGNATURE);

        startIabSetup();
      } else {
        throw new IllegalStateException(
            "No purchase data passed in intent, cannot launch purchase flow.");
      }
    }
  }

  @Override
  protected void onDestroy() {

    if (iabHelper != null) {
      iabHelper.removeCallback(this);
      iabHelper.dispose();
      iabHelper = null;
    }

    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {

    super.onNewIntent(intent);
    Localytics.onNewIntent(this, intent);

    // Only the new intent's comic and SKU are cancelled. The current fields stay unchanged and no
    // new flow is started.
    if (intent != null && intent.hasExtra(INTENT_EXTRA_COMIC_ID) &&
        intent.hasExtra(INTENT_EXTRA_SKU)) {
      // Relaunched while a purchase is in progress: fail that purchase.
      String comicId = intent.getStringExtra(INTENT_EXTRA_COMIC_ID);
      String sku = intent.getStringExtra(INTENT_EXTRA_SKU);

      AppLog.debug(LOG_TAG, String.format("Received new intent for comic ID %s with SKU %s, " +
          "auto-failing this purchase.", comicId, sku));
      merchant.cancelPurchase(comicId, sku);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    Localytics.onActivityPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Localytics.onActivityResume(this);
  }

  private void launchPurchaseFlow() {

    // Requires a set-up helper. It is called only from the setup callback and the retry callback.
    iabHelper.launchPurchaseFlow(this, sku, PURCHASE_FLOW_REQUEST_CODE, purchaseFinishedListener);
  }

  private void startIabSetup() {

    // An existing, undisposed helper is kept, so a repeated call starts no second setup. start
    // receives appKey and publicKey as dummySku and signature, so this constructor call passes
    // (publicKey, appKey), the same order GoogleMerchant uses.
    if (iabHelper == null || iabHelper.disposed) {
      iabHelper =
          new GoogleIabHelper(this, signature, dummySku);

      iabHelper.startSetup(new GoogleIabHelper.OnSetupFinishedListener() {

        @Override
        public void onSetupFinished(IabResult result) {

          if (iabHelper.isAsyncInProgress()) {
            // Another operation is in progress; the purchase is retried once it finishes.
            iabHelper.setPurchaseRetryCallback(GooglePurchaseFlowActivity.this);
          } else {
            launchPurchaseFlow();
          }
        }
      });
    }
  }

  /**
   * Send-feedback opens FeedbackActivity with a preset note and leaves this activity open. Dismiss
   * finishes the activity.
   */
  private void showPurchaseError(int messageResourceId) {

    AlertDialog dialog = new AlertDialog.Builder(this)
        .setMessage(messageResourceId)
        .setPositiveButton(StringResources.option_send_feedback,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                FeedbackActivity.launch(
                    GooglePurchaseFlowActivity.this,
                    "Failed to make a purchase with Google Play!\nNotes:\n");
              }
            })
        .setNegativeButton(StringResources.dismiss, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        })
        .create();
    dialog.show();
  }
}
