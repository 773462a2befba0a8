/*
 * A background task that takes the app as its only argument. It collects the ids the image cache
 * manager lists whose download state is FAILED or PAUSED and that the purchase manager reports as
 * purchased, then passes them to DeviceUtils.requestBooksDownload. It does nothing when the
 * connectivity monitor disallows sync. Any exception raised while checking or collecting is logged
 * at debug level and dropped, so the task finishes with null.
 */
package app.task;

import android.support.annotation.NonNull;

import app.async.BackgroundTask;
import app.comics.DownloadState;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.util.AppLog;
import app.util.DeviceUtils;
import com.elnovel.comics.app.ComicsApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Run after an inventory sync: the queued downloads that failed or paused, of books the user now
 * owns, are requested again.
 */
public class DetermineUnlockedDownloadsTask
    extends BackgroundTask<ComicsApp, Void, Void> {

  private final ConnectivityMonitor network;

  public DetermineUnlockedDownloadsTask(@NonNull ConnectivityMonitor network) {
    this.network = network;
  }

  @Override
  protected Void doInBackground(ComicsApp... params) {
    // The app must be passed as the first argument; this read comes before the try, so a missing
    // argument is not caught below.
    ComicsApp app = params[0];
    try {
      if (!network.isSyncAllowed()) {
        return null;
      }
      ImageCacheManager downloads = AppServices.getImageCacheManager(app);
      // The connectivity monitor is passed on to the purchase lookup.
      List<String> owned = app.getPurchaseManager().getPurchasedIssueIds(network);
      List<String> unlocked = new ArrayList<>();
      for (String bookId : downloads.getItemIds()) {
        DownloadState state = downloads.getDownloadState(bookId);
        // Both conditions must hold: a PAUSED book missing from owned is skipped, and an owned
        // book in any other state is left alone.
        if ((state == DownloadState.FAILED || state == DownloadState.PAUSED) && owned.contains(bookId)) {
          unlocked.add(bookId);
        }
      }
      // Called even when unlocked is empty.
      DeviceUtils.requestBooksDownload(app, unlocked, false);
    } catch (Exception e) {
      AppLog.debugWithThrowable("DetermineUnlockedDownloadsTask", "Failed to resume downloads.", e);
    }
    return null;
  }
}
