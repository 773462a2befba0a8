package com.elnovel.search.presenters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.security.UserSettings;
import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.search.SearchCatalogListener;
import com.elnovel.search.model.Results;

import java.util.List;

/**
 * Presents results across all categories, with section headers and a leading top-results block.
 * Loaded models are held in the repository across saved state.
 */
public class AllResultsPresenter {
    private static final String KEY_ALL_RESULTS = "allResults-";
    private static final String ARG_ALL_RESULTS = "allResults";

    private List<CatalogModel> models;
    private FetchCatalogModelsTask activeTask;
    private final Results searchResults;
    private final String query;
    private final UserSettings userSettings;
    private final CatalogApi catalogFetcher;
    private final CatalogRepository cache;
    private final SearchCatalogListener searchView;

    public AllResultsPresenter(
            SearchCatalogListener searchView,
            Bundle args,
            CatalogApi catalogFetcher,
            UserSettings userSettings,
            CatalogRepository cache) {
        this.searchView = searchView;
        this.catalogFetcher = catalogFetcher;
        this.userSettings = userSettings;
        this.cache = cache;

        // Extract the search results.
        searchResults = args.getParcelable("searchResults");
        // Extract the search query.
        query = args.getString("query");
    }

    private void cancelTask() {
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
    }

    /**
     * Generates the catalog models for the given search results and displays them.
     *
     * @param results The search results to show.
     * @param catalogFetcher The catalog fetch object to use for hydrating models.
     * @param userSettings The settings used to look up the display titles.
     */
    private void startTask(Results results, CatalogApi catalogFetcher, UserSettings userSettings) {
        cancelTask();
        activeTask = new FetchCatalogModelsTask() {
            @Override
            protected void onSuccess(List<CatalogModel> results) {
                models = results;
                searchView.onResultsLoaded(results);
            }

            @Override
            protected void onFailure() {
                searchView.onLoadFailed();
            }
        };
        FetchCatalogModelsTask.TaskParams params =
                new FetchCatalogModelsTask.TaskParams(results, catalogFetcher, userSettings);
        // Unlike the category presenter, this list includes a header per section and the
        // top-results block.
        params.setIncludeHeaders(true);
        params.setIncludeTopResult(true);
        activeTask.execute(params);
    }

    /**
     * Saves the loaded models to the cache and records the query in the given bundle.
     */
    public void saveState(Bundle outState) {
        // Nothing is written until models have loaded. restoreState then finds no query and
        // loadResults fetches again.
        if (models != null) {
            outState.putString("query", query);
            outState.putBoolean(ARG_ALL_RESULTS, true);
            cache.putModels(KEY_ALL_RESULTS + query, models);
        }
    }

    public void restoreState(@Nullable Bundle state) {
        if (state != null) {
            // Restore the query to look for.
            String query = state.getString("query");
            // Verify there is a query and that it matches this object's query.
            if (!TextUtils.isEmpty(query) && query.equals(this.query)) {
                // Attempt to fetch the data for that query.
                List<CatalogModel> data = cache.getModels(KEY_ALL_RESULTS + this.query);
                // May be null if the repository holds nothing for the key, in which case
                // loadResults fetches anew.
                models = data;
            }
        }
    }

    public void loadResults() {
        // Cached or restored models are shown directly without a new fetch.
        if (models == null) {
            startTask(searchResults, catalogFetcher, userSettings);
        } else {
            searchView.onResultsLoaded(models);
        }
    }
}
