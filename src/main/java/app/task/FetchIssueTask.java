/*
 * Fetches one issue from the catalog on a background thread, using the account that owns the book,
 * and packs either the issue or the client error code into a Result. An empty book id skips the
 * call and yields a Result with both fields null.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import app.account.ApiClient;
import app.account.ClientException;
import app.account.ClientException.ClientErrorCode;
import app.async.BackgroundTask;
import app.util.AppLog;
import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.Issue;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.PurchaseManager;

/**
 * This task makes a call to the catalog to fetch the current state
 * of an issue.
 */
public class FetchIssueTask
  extends BackgroundTask<FetchIssueTask.Params, Void, FetchIssueTask.Result> {
  
  public static class Result {
    public final Issue issue;
    public final ClientErrorCode error;

    public Result(Issue issue, ClientErrorCode error) {
      this.issue = issue;
      this.error = error;
    }
  }
  
  /**
   * Resolves the catalog client and the purchase manager from the application context at
   * construction, so the background work needs no context.
   */
  public static class Params {
    public final ApiClient catalog;
    public final PurchaseManager purchaseManager;
    public final String bookId;

    public Params(Context context, String bookId) {
      ComicsApp app = (ComicsApp) context.getApplicationContext();
      this.catalog = app.getSessionManager().getStoreClient();
      this.purchaseManager = app.getPurchaseManager();
      this.bookId = bookId;
    }
  }

  @Override
  protected Result doInBackground(Params... params) {
    Params request = params[0];
    Issue result = null;
    ApiClient client = request.catalog;
    ClientErrorCode error = null;

    if (!TextUtils.isEmpty(request.bookId)) {
      try {
        Account account = request.purchaseManager.getOwningAccount(request.bookId);
        result = client.getIssue(request.bookId, account, 60000L);
      }
      catch (ClientException e) {
        // Only ClientException is caught; its error code is returned with a null issue. Other
        // exceptions propagate out of doInBackground.
        error = e.getErrorCode();
        AppLog.warnWithThrowable("FetchIssueTask",
            "getDigitalSeriesItem failed, " + e.getMessage(), e);
      }
    }
    else {
      AppLog.verbose("FetchIssueTask",
          "Skipping call to getDigitalSeriesItem, book id is empty, returning null");
    }
    return new Result(result, error);
  }

}
