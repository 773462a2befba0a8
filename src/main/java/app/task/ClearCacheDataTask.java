/*
 * Runs on a background thread to wipe every stored bookmark, drop the bookmark and
 * purchased-series fetch timestamp entries from the default shared preferences, mark the lists
 * client and reload its lists, then record an analytics event. The state object carries the
 * deleted count and any exception back to onPostExecute, which shows a success or error toast and
 * re-enables the preference that started the task.
 */
package app.task;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.resources.StringResources2;
import app.core.analytics.AnalyticsEvent;
import app.async.BackgroundTask;
import app.lists.ListsClient;
import app.util.AppLog;
import com.elnovel.comics.app.ComicsApp;

import java.util.Map;

/**
 * A background task responsible for deleting the user's bookmarks and the cache
 * timestamps stored in the shared preferences, and for refreshing the user's lists.
 */
public class ClearCacheDataTask
  extends BackgroundTask<Preference, Void, ClearCacheDataTask.ClearCacheState> {

  private static final String LOG_TAG = "ClearCacheDataTask";

  /**
   * Carries the triggering preference and the application between threads; error stays null unless
   * a step in doInBackground throws.
   */
  public static class ClearCacheState {
    final Preference preference;
    final ComicsApp app;
    private int deletedCount;
    private Exception error;

    public ClearCacheState(Preference preference) {
      this.preference = preference;
      this.app = (ComicsApp) preference.getContext().getApplicationContext();
    }
  }

  @Override
  protected ClearCacheState doInBackground(Preference... params) {
    // Save reference to the preference
    ClearCacheState state = new ClearCacheState(params[0]);

    try {
      // Delete bookmarks
      state.deletedCount = state.app.getPurchaseManager().bookmarks.deleteAll();
      AppLog.debug(LOG_TAG, state.deletedCount + " bookmarks deleted");
      // Delete the timestamps for cached bookmarks and purchase info
      String bookmarkTimestampPrefix =
          state.app.getString(StringResources2.preference_key_timestamp_bookmarks) + '_';
      // The bookmark prefix gets a trailing underscore, so only keys made of that key, an
      // underscore and a suffix match. The fetch prefix has no underscore, so it matches the bare
      // key as well as any longer key that starts with it.
      String fetchTimestampPrefix =
          state.app.getString(StringResources2.preference_key_purchased_series_fetch_timestamp);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
          state.app);
      Map<String, ?> prefsMap = prefs.getAll();
      // Removals go through the editor while the loop walks the snapshot from getAll, so the map
      // being iterated is not modified. The commit then writes them synchronously, which is
      // acceptable on this background thread.
      SharedPreferences.Editor editor = prefs.edit();
      for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
        String key = entry.getKey();
        if (key.startsWith(bookmarkTimestampPrefix) || key.startsWith(fetchTimestampPrefix)) {
          editor.remove(key);
        }
      }
      editor.commit();
      ListsClient listsClient = state.app.getListsClient();
      listsClient.touch();
      listsClient.loadLists(3);

      state.app.getAnalytics().track(
          new AnalyticsEvent.Builder("Did Clear Cache")
              .build());

    } catch (Exception e) {
      // A failure skips the remaining steps, and deletions already made are not rolled back.
      state.error = e;
    }
    return state;
  }

  @Override
  protected void onPostExecute(ClearCacheState state) {
    super.onPostExecute(state);
    if (state != null) {
      int resId;
      if (state.error == null) {
        resId = StringResources2.task_completed;
        // The summary is cleared only on success, but the preference is re-enabled below in both
        // branches.
        state.preference.setSummary(null);
      } else {
        resId = StringResources2.general_error;
        AppLog.debugWithThrowable(LOG_TAG, "Error wiping bookmarks", state.error);
      }
      Toast.makeText(state.preference.getContext(), resId, Toast.LENGTH_LONG).show();
      state.preference.setEnabled(true);
    }
  }
}
