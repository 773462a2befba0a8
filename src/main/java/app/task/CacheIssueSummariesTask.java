package app.task;

import app.account.ApiClient;
import app.async.BackgroundTask;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.util.AppLog;
import com.google.common.collect.Lists;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A background task that assists the {@link CacheUserInventoryTask} in
 * priming the {@link PurchaseManager} cache with {@link IssueSummary}s
 * for the ids found in the user's inventory. Each {@link SummaryFetchParams}
 * holds groups of ids that are fetched one group at a time; fetching stops
 * as soon as the signed-in account changes.
 */
class CacheIssueSummariesTask extends BackgroundTask<CacheIssueSummariesTask.SummaryFetchParams, Void, Void> {

  /**
   * Container object for the parameters required to execute
   * the {@link CacheIssueSummariesTask}
   */
  static class SummaryFetchParams {
    final ComicsApp app;
    final PurchaseManager purchaseManager;
    final ArrayList<List<String>> summaryGroups;
    final TokenCredentials account;

    public SummaryFetchParams(ComicsApp app,
                              int size,
                              PurchaseManager purchaseManager,
                              List<List<String>> partition) {
      this.app = app;
      this.purchaseManager = purchaseManager;
      // The account is captured when the params are built. The loop compares it with the current
      // credentials.
      this.account = AppServices.getCredentialsManager(app).getCredentials();
      this.summaryGroups = Lists.newArrayList(partition);
    }
  }

  @Override
  protected Void doInBackground(CacheIssueSummariesTask.SummaryFetchParams... itemIds) {

    try {
      for (CacheIssueSummariesTask.SummaryFetchParams params : itemIds) {

        PurchaseManager purchaseManager = params.purchaseManager;
        ApiClient client = purchaseManager.getSessionManager().getStoreClient();
        TokenCredentials account = params.account;

        // Groups are consumed from the front until none remain or the task is cancelled.
        // Cancelling also ends the loop on the next check.
        while (params.summaryGroups.size() > 0 && !isCancelled()) {

          TokenCredentials credentials = AppServices.getCredentialsManager(params.app).getCredentials();
          // A change counts from no account to any account, and from an account to a different one
          // or to none. Both being null is no change.
          boolean credsChanged = (account == null && credentials != null)
              || (account != null && !account.equals(credentials));
          if(credsChanged){
            // Work started for one account must not cache summaries after another account signs
            // in, so the rest of the groups are dropped.
            cancel(false);
            break;
          }
          try {
            // The group is removed before the request, so a group whose fetch throws is logged and
            // never retried.
            List<IssueSummary> summaries = client.getIssueSummaries(params.summaryGroups.remove(0), 12000L);

            if (summaries != null && !summaries.isEmpty()) {
              purchaseManager.storeIssueSummaries(summaries);
            }
          }catch (Exception e){
            // A failed group does not stop the loop; the next group is still fetched.
            AppLog.debugWithThrowable("CacheIssueSummariesTask", "ClientException in FetchSummariesTask", e);
          }
        }

      }
    }catch (Exception e) {
      AppLog.warnWithThrowable("CacheIssueSummariesTask",
          "ClientException in FetchSummariesTask", e);
    }
    return null;
  }

}
