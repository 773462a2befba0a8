/*
 * Fetches the publisher list from the API on a background task and groups it into alphabetical
 * index buckets for the catalog list. loadPublishers cancels any running fetch and starts a
 * FetchPublishersTask, whose hooks show loading and then the built results. onDetach cancels the
 * task so no results reach a detached host. In this presenter, loading starts only from onRetry,
 * when the base presenter does not handle the retry itself.
 */
package com.elnovel.catalog.publishers.list;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.elnovel.client.catalog.Publisher;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishersListPresenter extends BaseCatalogListPresenter {

  /**
   * Static, so it holds no presenter reference of its own; the anonymous subclass created in
   * loadPublishers adds the UI callbacks and captures the presenter.
   */
  private static class FetchPublishersTask extends BackgroundTask<Void, Void, CatalogResults> {
    @NonNull private final ApiClient api;
    @NonNull private final CatalogResultsBuilder resultsBuilder;

    FetchPublishersTask(
        @NonNull ApiClient api,
        @NonNull CatalogResultsBuilder resultsBuilder) {
      this.api = api;
      this.resultsBuilder = resultsBuilder;
    }

    private Map<String, List<CatalogId>> groupPublishers(@NonNull List<Publisher> publishers) {
      final Collator collator = Collator.getInstance();
      collator.setStrength(Collator.SECONDARY);
      // Keys are ordered by the default locale's collation rather than by char code. At SECONDARY
      // strength, keys that differ only in case compare equal, while accented letters stay
      // distinct, so "É" gets its own bucket next to "E".
      Map<String, List<CatalogId>> buckets = Maps.newTreeMap(collator);

      for (Publisher publisher : publishers) {
        final String trimmedPubName = publisher.getName().trim();
        // Blank or whitespace-only names are dropped and never appear in any bucket.
        if (!TextUtils.isEmpty(trimmedPubName)) {
          // The letter with which we will index this publisher.
          String index = trimmedPubName.trim().substring(0, 1).toUpperCase();
          // If the publisher does not start with a letter, group it with numbers.
          if (TextUtils.isDigitsOnly(index) || !Character.isLetter(index.charAt(0))) {
            index = "#";
          }
          // Create the right ID for the publisher based on the info from the API.
          String createId = !TextUtils.isEmpty(publisher.getSubId()) ? publisher.getSubId() : "0";
          String id = publisher.getId() + "-" + createId;
          CatalogId catalogId = new CatalogId(Type.PUBLISHER, id);

          // Publishers are appended in response order, so order within a bucket follows the API,
          // not the collator.
          if (buckets.containsKey(index)) {
            buckets.get(index).add(catalogId);
          } else {
            List<CatalogId> catalogIds = new ArrayList<>();
            catalogIds.add(catalogId);
            buckets.put(index, catalogIds);
          }
        }
      }

      return buckets;
    }

    @Override
    protected CatalogResults doInBackground(Void... voids) {
      try {
        // Runs off the main thread. A ClientException becomes an error-coded CatalogResults, so
        // API failures reach onPostExecute as a result object rather than as an exception.
        Map<String, List<CatalogId>> buckets = groupPublishers(api.getPublishers(0, 0, 60000L).items);
        return resultsBuilder.build(buckets);
      } catch (ClientException e) {
        AppLog.warnWithThrowable("FetchPublishersTask", "Failed to process publisher list response.", e);
        return new CatalogResults(e.getErrorCode());
      }
    }
  }

  private FetchPublishersTask activeTask;

  PublishersListPresenter(
      @NonNull CatalogListHost host,
      @NonNull ApiClient api,
      @NonNull UserSettings settings,
      @NonNull CatalogRepository repository,
      @NonNull CatalogResultsBuilder resultsBuilder) {
    super(host, api, settings, repository, resultsBuilder);
  }

  /* Helper methods */

  private void loadPublishers() {
    // Cancel any running task before starting a new one.
    if (activeTask != null) {
      // The replaced task's isCancelled check in onPostExecute keeps a slow earlier response from
      // overwriting the newer load.
      activeTask.cancel(true);
      activeTask = null;
    }
    activeTask = new FetchPublishersTask(getApiClient(), getResultsBuilder()) {
      @Override
      protected void onPreExecute() {
        showLoading();
      }

      @Override
      protected void onPostExecute(CatalogResults results) {
        // Drops results once the task was cancelled, either by a newer load or by onDetach.
        if (!isCancelled()) {
          showResults(results);
        }
      }
    };
    activeTask.execute();
  }

  @Override
  public void onDetach(@NonNull Context hostContext) {
    super.onDetach(hostContext);
    if (activeTask != null) {
      activeTask.cancel(true);
      activeTask = null;
    }
  }

  @Override
  public boolean onRetry() {
    // A true from the base means it handled the retry itself. Otherwise this presenter reloads the
    // whole publisher list and reports the retry as handled.
    if (!super.onRetry()) {
      loadPublishers();
      return true;
    }
    return false;
  }
}
