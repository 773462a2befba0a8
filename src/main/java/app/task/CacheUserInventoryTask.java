package app.task;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.account.ApiClient;
import app.account.ClientException;
import app.analytics.InventoryReporter;
import app.async.BackgroundTask;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.security.UserSettings;
import app.util.AppLog;
import com.google.common.collect.Lists;
import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.FetchDigitalSeriesResponse;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This background task pre-caches the catalog items found in the user's inventory
 * and refreshes the user's lists. When it succeeds, a
 * {@link DetermineUnlockedDownloadsTask} is started.
 */
public class CacheUserInventoryTask
  extends BackgroundTask<ComicsApp, Integer, Boolean> {

  public static final String TAG = "CacheUserInventoryTask";

  private static final String KEY_EVENT = "KEY_EVENT";

  public static final int PROGRESS_PREFETCH_BOOKMARKS = 0;

  public static final int PROGRESS_PREFETCH_WANTED_LISTS = 1;

  public static final int STATE_SUCCESS      = 1;
  public static final int STATE_FAILED       = 2;
  public static final int STATE_CANCELLED    = 3;
  public static final int STATE_IDLE         = 0;

  private int state = STATE_IDLE;
  
  private final ConnectivityMonitor connectivityMonitor;

  // Reference to the application
  private ComicsApp app;
  
  private PurchaseManager purchaseManager;

  // Timestamp indicating the date of when the digital series were last fetched.
  private long timestamp;

  private ArrayList<CacheIssueSummariesTask> cacheTasks;

  /**
   * Creates an instance of the task.
   *
   * @param connectivityMonitor Used to decide whether the task may run.
   */
  public CacheUserInventoryTask(@NonNull ConnectivityMonitor connectivityMonitor) {
    this.connectivityMonitor = connectivityMonitor;
  }

  /** Calls the Fetch Summaries REST endpoint and caches the results */
  private void cacheIssueSummaries(List<String> itemIds) throws ClientException {
    if (!itemIds.isEmpty()) {
      ApiClient client = app.getSessionManager().getStoreClient();
      List<String> codes;

      // Figure out which items need to be checked via the REST api
      codes = Lists.newArrayList(itemIds);
      // Only ids that are not already cached are requested. If all are cached, no issue request is
      // made.
      codes.removeAll(purchaseManager.getCachedIssueIds(itemIds));

      // Fetch the summaries from the REST api
      if (!codes.isEmpty()) {
        List<IssueSummary> summaries = client.getIssueSummaries(codes, 12000L);
        purchaseManager.storeIssueSummaries(summaries);
      }

      // Compose a list of series summaries to cache based on the issue summaries, instead of
      // by individually querying the Series Summary endpoint for every IssueSummary
      List<IssueSummary> summaries = purchaseManager.getCachedIssueSummaries(itemIds);
      List<String> seriesCodes = Lists.newArrayList();
      // Series ids come from the cached issue summaries, so issues that failed to fetch add no
      // series.
      for (IssueSummary summary : summaries) {
        String seriesCode = summary.getSeriesId();
        // Keeps the first occurrence of each series id. The contains check is linear, so this is
        // quadratic in the number of summaries.
        if (!seriesCodes.contains(seriesCode)) {
          seriesCodes.add(seriesCode);
        }
      }
      seriesCodes.removeAll(purchaseManager.getCachedSeriesIds(seriesCodes));

      // Fetch the series summaries from the REST API
      if (!seriesCodes.isEmpty()) {
        List models = Lists.newArrayList();
        for (String seriesCode : seriesCodes) {
          // One request is made per uncached series. A ClientException here leaves the whole batch
          // unstored and reaches the caller.
          models.add(client.getSeriesSummary(seriesCode));
        }
        purchaseManager.storeSeriesSummaries(models);
      }
    }
  }

  /**
   * Calls the catalog API in partitions of 200 ids to pre-cache the issue summaries.
   *
   * @return The number of cached summaries reported by the PurchaseManager
   */
  private int preCacheIssues(List<String> ids) {

    int total = 0;
    // Requests go in partitions of 200 ids. Cancellation is checked before each one, so a
    // partition in flight still finishes.
    for (Iterator iterator = Lists.partition(ids, 200).iterator(); iterator.hasNext();) {
      List partition = (List) iterator.next();

      if (isCancelled()) {
        break;
      }

      try {
        ApiClient api = app.getSessionManager().getStoreClient();
        List<IssueSummary> issues = api.getIssueSummaries(partition, 12000L);
        // Only stored summaries count. A failed partition is logged, adds nothing and the next one
        // still runs.
        total += purchaseManager.storeIssueSummaries(issues);
      }
      catch (ClientException e) {
        AppLog.debugWithThrowable(TAG, "Pre-Cache failure loading issues \n"
            + partition.toString(), e);
      }
    }

    return total;
  }

  /**
   * Removes references to any objects that may have been initialized or "leak" memory.
   */
  private void clearState() {
    // Also clears the app's reference to this task. Nothing here may use app afterwards.
    this.cacheTasks = null;
    this.purchaseManager = null;
    if (this.app != null) {
      this.app.inventoryTask = null;
      this.app = null;
    }
  }

  /**
   * Broadcasts a progress event providing information regarding the current procedural state of
   * the pre-caching process.
   *
   * @param event The action that was just completed
   */
  private void broadcastEvent(int event) {
    // The action is TAG and the code sits under KEY_EVENT. Progress and state codes share that
    // key: 0 is both bookmarks progress and idle, and 1 is both wanted-lists progress and success.
    Intent intent = new Intent(TAG);
    intent.putExtra(KEY_EVENT, event);
    // Needs app to be set, so callers broadcast before clearState.
    LocalBroadcastManager.getInstance(this.app).sendBroadcast(intent);
  }

  private ArrayList<CacheIssueSummariesTask> createCacheTasks(TokenCredentials account) {
    int removed = purchaseManager.removeIssuesMissingCoverDescriptors();
    if (removed > 0) {
      AppLog.debug(TAG, "Removed issues from cache due to missing cover image " +
          "descriptors. [total=" + removed + "]");
    }

    List<String> allIds = purchaseManager.getInventoryIssueIds(purchaseManager.getMerchantAccount(), account);
    if (allIds.isEmpty()) {
      return Lists.newArrayList();
    }

    // Split the ids across at most three subtasks
    int chunks = 1;
    if (allIds.size() > 200) {
      // The integer division happens before Math.round, so rounding has no effect. Example: 500
      // ids give 2 chunks of 250. 1000 ids give 3, with partition size 333, so four lists: 333,
      // 333, 333 and 1. Up to 399 ids stay one chunk.
      chunks = Math.min(3, Math.round(allIds.size() / 200));
    }
    ArrayList<CacheIssueSummariesTask> tasks;
    ArrayList<List<String>> idChunks = Lists.newArrayList(Lists.partition(allIds,
        Math.round(allIds.size()/chunks)));

    tasks = new ArrayList<>();
    while (idChunks.size() > 0) {
      int size = idChunks.size();
      List<String> ids = idChunks.remove(0);
      // Skips empty lists, so no subtask is started without ids.
      if(ids.isEmpty()){
        continue;
      }
      CacheIssueSummariesTask cardsTask = new CacheIssueSummariesTask();
      tasks.add(cardsTask);
      CacheIssueSummariesTask.SummaryFetchParams params = new CacheIssueSummariesTask
          .SummaryFetchParams(app, size, purchaseManager, Lists.partition(ids, 200));
      // Subtasks run alongside this task, and doInBackground waits on them with get().
      cardsTask.execute(params);
    }
    return tasks;
  }

  /**
   * Resets the bookmark timestamp of the signed-in user and flags that a full purchases
   * sync is required.
   *
   * @param context    Reference to the context
   * @param didSucceed If true, the lists client is touched after the reset.
   */
  public static void resetCacheState(Context context, boolean didSucceed) {
    try {
      final ComicsApp app = (ComicsApp) context.getApplicationContext();
      final Account account = AppServices.getCredentialsManager(app).getCredentials();
      // Nothing is reset without a non-empty user id.
      if (account != null
          && !TextUtils.isEmpty(account.getUserId())) {

        String userId = account.getUserId();
        final UserSettings settings = app.getUserSettings();

        settings.setBookmarkTimestamp(0L, userId);
        settings.setFullPurchasesSyncRequired(true);

        if (didSucceed) {
          // Touching the lists client happens only after a reset and only when didSucceed is true.
          app.getListsClient().touch();
        }
      }
    } catch (Exception e) {
      // Any failure is only logged. The caller is not told whether the reset happened.
      AppLog.debugWithThrowable("CacheUserInventoryTask", e.getMessage(), e);
    }
  }

  /**
   * Saves the timestamp to the user's shared preferences so that
   * the next call to the the purchased series endpoint fetches only the changes.
   */
  private void saveTimestamp() {
    // app is null once clearState has run. The timestamp is then not saved.
    if(app != null){
      this.app.getUserSettings().setPurchasedSeriesFetchTimestamp(this.timestamp);
    }
  }

  @Override
  protected void onCancelled() {
    // Saving, then the broadcast, both need app, so clearState runs last.
    this.saveTimestamp();
    if(this.cacheTasks != null) {
      for(CacheIssueSummariesTask task : cacheTasks){
        // Subtasks are cancelled with interruption allowed. The list is cleared so they are not
        // cancelled twice.
        task.cancel(true);
      }
      this.cacheTasks.clear();
    }
    this.broadcastEvent(STATE_CANCELLED);
    this.clearState();
    super.onCancelled();
  }

  @Override
  protected Boolean doInBackground(ComicsApp... apps) {
    this.app = apps[0];
    
    // When sync is not allowed, nothing is loaded or fetched.
    if(!this.connectivityMonitor.isSyncAllowed()){
      return false;
    }
    
    // Get reference to the PurchaseManager
    UserSettings settings = app.getUserSettings();
    purchaseManager = app.getPurchaseManager();

    // Get reference to account to retrieve the account ID
    TokenCredentials account = AppServices.getCredentialsManager(this.app).getCredentials();
    // The task continues without an account when access credentials are available. The lists sync
    // below is then skipped.
    if (account == null && !this.app.getPurchaseManager().getAccessCredentials().isAvailable()) {
      // We have neither account info nor access credentials
      return false;
    }

    // Check for cancellation
    if (this.isCancelled()) {
      return false;
    }

    publishProgress(PROGRESS_PREFETCH_BOOKMARKS);

    try {
      if (isCancelled()) {
        return false;
      }
      purchaseManager.loadBookmarks();

      if (isCancelled()) {
        return false;
      }
      purchaseManager.loadPurchases();

      // Get a list of all currently purchased issues.
      ArrayList<String> allIssues = Lists.newArrayList(purchaseManager.getPurchasedIssueIds(this.connectivityMonitor));

      if (isCancelled()) {
        return false;
      }
      // Sync the user's lists.
      if (account != null) {
        this.app.getSyncManager().sync(account, this.connectivityMonitor);
        this.app.getListsClient().loadLists();
      }

      // Check for cancellation
      if (isCancelled()) {
        return false;
      }

      this.cacheTasks = createCacheTasks(account);
      // Waits for each subtask in turn and checks for cancellation between waits. An interrupted
      // or failed subtask is logged, and waiting continues with the next.
      for (BackgroundTask task : cacheTasks) {
        try {
          if (isCancelled()) {
            return false;
          }
          task.get();
        } catch (InterruptedException e) {
          AppLog.debugWithThrowable(TAG, "InterruptedException", e);
        } catch (ExecutionException e) {
          AppLog.debugWithThrowable(TAG, "ExecutionException", e);
        }
      }

      if (isCancelled()) {
        return false;
      }
      // Runs after the subtasks have filled the cache, so only ids still missing are requested
      // again.
      cacheIssueSummaries(allIssues);
      new InventoryReporter().report(app);

      // Success is recorded before the purchased-series step. onPostExecute sets the state again
      // from the result.
      this.state = STATE_SUCCESS;
      publishProgress(PROGRESS_PREFETCH_WANTED_LISTS);

      this.timestamp = settings.getPurchasedSeriesFetchTimestamp();

      // A zero timestamp skips the purchased-series fetch. Only the new timestamp below is stored.
      if (this.timestamp != 0) {
        // Call out to the Catalog API to retrieve the user's purchased series
        // and pre-pop the cache with their issues.
        if (isCancelled()) {
          return false;  
        }
        FetchDigitalSeriesResponse response;
        // The stored value is divided by 1000 before the call. For example, 5000 becomes 5.
        response = this.app.getSessionManager().getRequestManager().getPurchasedSeries(this.timestamp / 1000L);
        List<String> series = this.purchaseManager.getPurchasedSeriesIds();

        // Locally known series ids are appended to the response. Duplicates are kept.
        response.seriesIds.addAll(series);
        this.preCacheIssues(Lists.newArrayList(response.seriesIds));
      }

      // Record timestamp of our fetch of the list of purchased series
      settings.setPurchasedSeriesFetchTimestamp(System.currentTimeMillis());

      return true;

    } catch (Exception e) {
      AppLog.debugWithThrowable(TAG, "Pre-cache failure", e);
      // Record our attempted fetch of the list of the users purchased series
      this.saveTimestamp();
      return false;
    }
  }

  public int getState() {
    return state;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (!this.isCancelled()) {
      if (result) {
        this.state = STATE_SUCCESS;
        // The sync counter grows only on a successful, uncancelled run.
        this.app.inventorySyncCount.incrementAndGet();
      } else {
        this.state = STATE_FAILED;
        broadcastEvent(STATE_FAILED);
      }
    } else {
      this.state = STATE_CANCELLED;
      broadcastEvent(STATE_CANCELLED);
    }

    // app is kept in a local because clearState nulls the field and it is used below.
    ComicsApp app = this.app;
    this.clearState();
    // The failure handler runs only for a failed or cancelled run while sync is not allowed.
    if (state != STATE_SUCCESS && state != STATE_IDLE && !connectivityMonitor.isSyncAllowed()) {
      app.handleInventorySyncFailure();
    }
    if(result) {
      DetermineUnlockedDownloadsTask task = new DetermineUnlockedDownloadsTask(connectivityMonitor);
      task.execute(app);
    }
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    broadcastEvent(progress[0]);
  }
}
