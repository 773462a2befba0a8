/*
 * Loads the creators whose names fall in one letter range, grouped by first letter, for a catalog
 * list screen. onCreate reads the range strings from the fragment arguments. startFetch runs a
 * FetchCreatorsByNameTask that calls the API off the main thread and builds grouped results, and
 * the task's callbacks report loading, results or errors through the base presenter. The range
 * also keys a repository cache and the saved state, so results can come back without a new
 * request. onDetach and each new fetch cancel the running task, so at most one is in flight.
 */
package com.elnovel.catalog.creators.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.account.ApiClient;
import app.account.ClientException;
import app.async.BackgroundTask;
import app.security.UserSettings;
import app.util.AppLog;
import com.google.common.collect.Maps;

import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.BaseCatalogListPresenter;
import com.elnovel.catalog.list.CatalogListHost;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.client.catalog.CreatorSummary;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreatorsCatalogLoader extends BaseCatalogListPresenter {

  /**
   * Range bounds kept as strings. Only their first character is sent to the API, and their
   * concatenation is the repository cache key; for example, "A" + "F" gives "AF".
   */
  private String startChar;
  private String endChar;
  /**
   * The task in flight, or null. It is kept so it can be cancelled before a new fetch or on
   * detach.
   */
  private FetchCreatorsByNameTask fetchTask;

  CreatorsCatalogLoader(@NonNull CatalogListHost host, @NonNull ApiClient apiClient,
      @NonNull UserSettings userSettings,
      @NonNull CatalogRepository catalogRepository,
      @NonNull CatalogResultsBuilder builder) {
    super(host, apiClient, userSettings, catalogRepository, builder);
  }

  private void startFetch(@NonNull String start, @NonNull String end) {
    // Cancelling the previous task first keeps one request running, so an older, slower response
    // cannot replace a newer one.
    if (fetchTask != null) {
      fetchTask.cancel(true);
      fetchTask = null;
    }
    fetchTask = new FetchCreatorsByNameTask(getApiClient(), getResultsBuilder(), start, end) {
      @Override
      protected void onPreExecute() {
        showLoading();
      }

      @Override
      protected void onPostExecute(CatalogResults results) {
        // A null result is the only case shown as an error. doInBackground turns a ClientException
        // into a CatalogResults carrying the error code, and that goes to showResults.
        if (!isCancelled()) {
          if (results == null) {
            showError();
          } else {
            showResults(results);
          }
        }
      }
    };
    fetchTask.execute();
  }

  @Override
  public void onDetach(@NonNull Context context) {
    super.onDetach(context);
    // The anonymous task holds a reference to this loader, and cancelling it here keeps its
    // callbacks from presenting after detach.
    if (fetchTask != null) {
      fetchTask.cancel(true);
      fetchTask = null;
    }
  }

  @Override
  public CatalogResults loadCachedResults(@NonNull Bundle savedInstanceState) {
    startChar = savedInstanceState.getString("start_char");
    endChar = savedInstanceState.getString("end_char");
    // Both bounds must come back from the saved state, because without both there is no cache key
    // and null is returned.
    if (!TextUtils.isEmpty(startChar) && !TextUtils.isEmpty(endChar)) {
      return getRepository().getResults(startChar + endChar);
    }
    return null;
  }

  @Override
  public void cacheResults(@Nullable CatalogResults results,
      @NonNull Bundle outState) {
    // Stores only when the key is complete and results is non-null, so a null never replaces a
    // cached entry.
    if (!TextUtils.isEmpty(startChar) && !TextUtils.isEmpty(endChar) && results != null) {
      getRepository().putResults(startChar + endChar, results);
    }
  }

  @Override
  public void onSaveState(@NonNull Bundle outState) {
    super.onSaveState(outState);
    // Saved so that loadCachedResults can rebuild the same cache key after recreation.
    outState.putString("start_char", startChar);
    outState.putString("end_char", endChar);
  }

  @Override
  public boolean onRetry() {
    // Fetches only when super.onRetry() returns false, and then reports true.
    if (!super.onRetry()) {
      startFetch(startChar, endChar);
      return true;
    }
    return false;
  }


  @Override
  public void onCreate(@Nullable Bundle arguments,
      @Nullable Bundle savedInstanceState) {
    super.onCreate(arguments, savedInstanceState);
    // With no arguments the bounds keep their current values, which are null on a new instance.
    if (arguments != null) {
      startChar = arguments.getString("start_char");
      endChar = arguments.getString("end_char");
    }
  }

  private static class FetchCreatorsByNameTask
      extends BackgroundTask<Void, Void, CatalogResults> {

    private final ApiClient client;
    private final CatalogResultsBuilder resultsBuilder;
    private final String startLetter;
    private final String endLetter;

    FetchCreatorsByNameTask(@NonNull ApiClient client,
        @NonNull CatalogResultsBuilder resultsBuilder,
        @NonNull String startLetter, @NonNull String endLetter) {
      this.client = client;
      this.resultsBuilder = resultsBuilder;
      this.startLetter = startLetter;
      this.endLetter = endLetter;
    }

    /**
     * Keys are ordered by a default-locale Collator at SECONDARY strength, so an accented "É"
     * stays a separate key from "E". Each name is trimmed and its first character is upper-cased.
     * For the names "anne", "  Émile", "3rd" and "   ", the keys are "A", "É" and "#", and the
     * blank name is skipped. Within each key, ids keep the order of the input list.
     */
    private Map<String, List<CatalogId>> groupByFirstLetter(
        @NonNull List<CreatorSummary> summaries) {

      Collator collator = Collator.getInstance();
      collator.setStrength(Collator.SECONDARY);
      Map<String, List<CatalogId>> results =
          Maps.newTreeMap(collator);

      for (CreatorSummary creatorSummary : summaries) {
        String creatorName = creatorSummary.getName();
        if (!TextUtils.isEmpty(creatorName) && !TextUtils.isEmpty(creatorName.trim())) {
          String key = creatorName.trim().substring(0, 1).toUpperCase();
          // Names that do not start with a letter are grouped under "#".
          if (TextUtils.isDigitsOnly(key) || !Character.isLetter(key.charAt(0))) {
            key = "#";
          }
          CatalogId creatorId = new CatalogId(Type.CREATOR_, creatorSummary.getId());
          if (results.containsKey(key)) {
            results.get(key).add(creatorId);
          } else {
            List<CatalogId> idList = new ArrayList<>();
            idList.add(creatorId);
            results.put(key, idList);
          }
        }
      }

      return results;
    }

    @Override
    protected CatalogResults doInBackground(Void... params) {
      try {
        int offset = 0;
        int limit = 0;
        // Only the first character of each bound is sent, with a 120-second timeout.
        long timeoutMs = 120000;
        Map<String, List<CatalogId>> results = groupByFirstLetter(
            client.getCreators(startLetter.charAt(0), endLetter.charAt(0), offset,
                limit, timeoutMs).items);
        return resultsBuilder.build(results);
      } catch (ClientException e) {
        AppLog.warnWithThrowable("FetchCreatorsByNameTask",
            "Failed to process publisher featured page response.", e);
        return new CatalogResults(e.getErrorCode());
      }
    }
  }
}
