/*
 * Loads every genre and turns the genres into alphabetical sections for the catalog list.
 * loadGenres asks the catalog API for all genres. On success the batch is grouped off the main
 * thread on a single-thread executor, and the built results are posted back through a main-looper
 * handler. onStop cancels the pending grouping task and shuts the executor down, and onStart
 * creates a fresh executor, so the two lifecycle calls must alternate. A retry that the base class
 * does not handle starts a new load.
 */
package com.elnovel.catalog.genres;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.account.ApiClient;
import app.security.UserSettings;
import app.util.AppLog;
import com.google.common.collect.Maps;

import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.BaseCatalogListPresenter;
import com.elnovel.catalog.list.CatalogListHost;
import com.elnovel.catalog.model.Batch;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Genre;
import com.elnovel.catalog.repository.CatalogRepository;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Presenter that lists all genres, grouped by their first letter.
 */
public class GenresListPresenter extends BaseCatalogListPresenter {
  private CatalogApi genreCatalog;
  /**
   * Latest grouping job on the executor, kept so that a new load or onStop can cancel and
   * interrupt it.
   */
  private Future loadTask;
  private ExecutorService executor;
  private Handler mainHandler;

  GenresListPresenter(@NonNull CatalogListHost host,
                      @NonNull ApiClient apiClient,
                      @NonNull CatalogApi genreCatalog,
                      @NonNull UserSettings userSettings,
                      @NonNull CatalogRepository repository,
                      @NonNull CatalogResultsBuilder catalogResultsBuilder) {
    super(host, apiClient, userSettings, repository, catalogResultsBuilder);
    this.genreCatalog = genreCatalog;
    this.executor = Executors.newSingleThreadExecutor();
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  private void loadGenres() {
    // Cancels any earlier grouping so that an older batch is not still being processed when a new
    // load begins.
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    showLoading();

    genreCatalog.fetchGenres(Collections.emptyList(), new CatalogApi.BatchCallback<Genre>() {
      @Override
      public void onError(Exception e) {
        AppLog.warn("GenresListPresenter", "failed to fetch all genres, message:" + e.getMessage());
        showError();
      }

      @Override
      public void onSuccess(final Batch<Genre> batch) {
        // A success that arrives after onStop is dropped, because submitting to a shut-down
        // executor would be rejected with an exception.
        if (executor.isShutdown()) {
          return;
        }
        loadTask = executor.submit(new Runnable() {
          @Override
          public void run() {
            buildResults(batch);
          }
        });
      }

      private void buildResults(Batch batch) {
        Map<String, List<CatalogId>> groupedGenreMap = groupByLetter(batch.iterator());
        final CatalogResults results = getResultsBuilder().build(groupedGenreMap);

        // The grouping ran on the executor thread, so showing the results is handed to the main
        // thread.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            publishResults(results);
          }
        });
      }

      private void publishResults(CatalogResults results) {
        showResults(results);
      }
    });
  }

  private Map<String, List<CatalogId>> groupByLetter(@NonNull Iterator<Genre> batch) {
    Collator collator = Collator.getInstance();
    collator.setStrength(Collator.PRIMARY);

    // The tree map compares keys through a primary-strength collator. Section titles therefore
    // sort in locale order, and keys that differ only by case or accent share one entry; for
    // example, genres starting with 'É' and 'E' both land in the same section.
    Map<String, List<CatalogId>> result = Maps.newTreeMap(collator);
    while (batch.hasNext()) {
      Genre genre = batch.next();
      String genreName = genre.name;
      // Null, empty or blank names are dropped and never get a section.
      if (TextUtils.isEmpty(genreName) || TextUtils.isEmpty(genreName.trim())) {
        continue;
      }

      // The section title is the upper-cased first non-space character: ' romance' gives 'R',
      // while '3D Comics' gives '3' and ends up in '#'.
      String sectionTitle = genreName.trim().substring(0, 1).toUpperCase();

      // Digits and other non-letter characters go into a generic "#" section.
      if (TextUtils.isDigitsOnly(sectionTitle) || !Character.isLetter(sectionTitle.charAt(0))) {
        sectionTitle = "#";
      }

      if (result.containsKey(sectionTitle)) {
        result.get(sectionTitle).add(genre.getCatalogId());
        continue;
      }

      List<CatalogId> genreIds = new ArrayList<>();
      genreIds.add(genre.getCatalogId());

      result.put(sectionTitle, genreIds);
    }
    return result;
  }

  @Override
  public void onStart(@NonNull Context context) {
    super.onStart(context);
    if (executor == null || executor.isShutdown()) {
      executor = Executors.newSingleThreadExecutor();
    }
  }

  @Override
  public void onStop(@NonNull Context context) {
    super.onStop(context);
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    executor.shutdown();
  }

  /**
   * Returns true only when this class started the load, which happens just when the base class
   * reports it did not handle the retry.
   */
  @Override
  public boolean onRetry() {
    if (!super.onRetry()) {
      loadGenres();
      return true;
    }

    return false;
  }
}
