/*
 * Keeps the last loaded CatalogResults and an attached flag that gates every call into the host.
 * onContextAvailable and onContextUnavailable toggle that flag, so results that arrive without
 * views are kept and shown by the next onRetry. onSaveState and onCreate go through cacheResults
 * and loadCachedResults, which in this class store nothing and restore null, for subclasses to
 * override. onRetry replays results without an error code and otherwise returns false, which tells
 * a subclass to load.
 */
package com.elnovel.catalog.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.account.ApiClient;
import app.security.UserSettings;

import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.repository.CatalogRepository;

/**
 * The base of the catalog list presenters: it keeps the last results, hands them to the host
 * while the host's views exist, and shows them again instead of reloading. A subclass loads in
 * onRetry when this returns false.
 */
public abstract class BaseCatalogListPresenter implements CatalogListAdapter {
  private final CatalogListHost host;
  private final ApiClient apiClient;
  private final UserSettings userSettings;
  private final CatalogRepository repository;
  private final CatalogResultsBuilder resultsBuilder;
  /**
   * The last kept results: null after an error or before a load.
   */
  private CatalogResults results;
  /**
   * True between onContextAvailable and onContextUnavailable, while the host's views exist.
   */
  private boolean attached;

  protected BaseCatalogListPresenter(@NonNull CatalogListHost host, @NonNull ApiClient apiClient,
      @NonNull UserSettings userSettings, @NonNull CatalogRepository repository,
      @NonNull CatalogResultsBuilder resultsBuilder) {
    this.host = host;
    this.apiClient = apiClient;
    this.userSettings = userSettings;
    this.repository = repository;
    this.resultsBuilder = resultsBuilder;
  }

  protected ApiClient getApiClient() {
    return apiClient;
  }

  protected UserSettings getUserSettings() {
    return userSettings;
  }

  protected CatalogRepository getRepository() {
    return repository;
  }

  protected CatalogResultsBuilder getResultsBuilder() {
    return resultsBuilder;
  }

  /**
   * Dropped without attached views, and nothing replays a missed loading state.
   */
  protected void showLoading() {
    if (attached) {
      host.showLoading();
    }
  }

  /** Keeps the results; a null result is a failed load. */
  protected void showResults(@Nullable CatalogResults results) {
    // A null result goes through showError, which also forgets earlier results.
    if (results == null) {
      showError();
      return;
    }
    // Stored even when detached, so onRetry can show them once the host is back.
    this.results = results;
    if (attached) {
      host.showResults(results);
    }
  }

  protected void showError() {
    // Clearing results makes the next onRetry return false, so the subclass loads again.
    results = null;
    if (attached) {
      host.showError();
    }
  }

  /** The results saved under the saved state's keys, or null. */
  @Nullable
  public CatalogResults loadCachedResults(@NonNull Bundle savedState) {
    return null;
  }

  /** Stores the results under keys that the saved state names. */
  public void cacheResults(@Nullable CatalogResults results, @NonNull Bundle outState) {
  }

  @Override
  public void onCreate(@Nullable Bundle arguments, @Nullable Bundle savedState) {
    // Only a restored state is read, and results already held are kept over the saved ones.
    if (savedState != null && results == null) {
      results = loadCachedResults(savedState);
    }
  }

  public void onAttach(@NonNull Context context) {
    attached = true;
  }

  public void onDetach(@NonNull Context context) {
    attached = false;
  }

  @Override
  public final void onContextAvailable(@NonNull Context context) {
    onAttach(context);
  }

  @Override
  public final void onContextUnavailable(@NonNull Context oldContext) {
    onDetach(oldContext);
  }

  @Override
  public void onStart(@NonNull Context context) {
  }

  @Override
  public void onStop(@NonNull Context context) {
  }

  @Override
  public void onSaveState(@NonNull Bundle outState) {
    cacheResults(results, outState);
  }

  @Override
  public boolean onRetry() {
    // Results with an error code count as missing: they are not replayed, and the caller must
    // reload.
    if (results != null && results.errorCode == null) {
      showResults(results);
      return true;
    }
    return false;
  }
}
