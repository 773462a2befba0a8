package com.elnovel.search.presenters;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.core.analytics.AnalyticsEvent;
import app.security.UserSettings;
import app.util.AppLog;
import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.search.SearchApi;
import com.elnovel.search.SearchParameters;
import com.elnovel.search.SearchPresenter;
import com.elnovel.search.SearchView;
import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.model.Results;

import java.util.List;

/**
 * Presents results limited to one result group's category, loaded in batches of 50. It keeps a
 * default query and an active query with separate parameter copies.
 */
public class CategoryResultsPresenter implements SearchPresenter {
    private static final String TAG = "CategoryResultsPresenter";
    private static final String ARG_ACTIVE_QUERY = "activeQuery";
    private static final String ARG_DEFAULT_QUERY = "defaultQuery";
    private static final String ARG_RESULT_GROUP = "resultGroup";
    private static final String ARG_BATCH = "batch";
    private static final String KEY_BATCH = "batch-";

    private FetchCatalogModelsTask activeTask;
    private CategoryQuery defaultQuery;
    private CategoryQuery activeQuery;
    private ResultGroup resultGroup;
    private List<CatalogModel> models;
    private boolean hasMore;
    private final SearchApi searchLoader;
    private final CatalogApi catalogFetcher;
    private final CatalogRepository cache;
    private final UserSettings userSettings;
    private final SearchView searchView;

    public CategoryResultsPresenter(
            SearchView searchView,
            Bundle args,
            CatalogApi catalogFetcher,
            SearchApi searchLoader,
            UserSettings userSettings,
            CatalogRepository cache) {
        this.searchView = searchView;
        this.searchLoader = searchLoader;
        this.catalogFetcher = catalogFetcher;
        this.userSettings = userSettings;
        this.cache = cache;

        // Extract the search category.
        resultGroup = args.getParcelable(ARG_RESULT_GROUP);
        // Extract the search query.
        String query = args.getString("query");

        // Build the default search parameters.
        SearchParameters params = new SearchParameters();
        // Limit the search to the result group's category.
        params.addCategory(resultGroup.getCategory());
        // Include the facets we want results for.
        params.addFacet("language");
        params.addFacet("cu");
        // Include the result count.
        params.setIncludeCount(true);
        // Default the offset to zero.
        params.setOffset(0);
        // Default the sort order to most relevant.
        params.setSort("relevance");
        // Results are not limited to CU by default.
        params.setCuOnly(false);
        // Specify the maximum number of results to load per batch.
        params.setLimit(50);

        // CategoryQuery copies the parameters, so the two queries never share one SearchParameters
        // instance. Moving the active offset leaves the default at zero.
        defaultQuery = new CategoryQuery(query, params);
        // The active query starts out with the default search parameters.
        activeQuery = new CategoryQuery(query, params);
    }

    @Override
    public void start() {
        // Searches only when nothing is loaded. After restoreState has filled models from the
        // repository, no new request is made.
        if (models == null) {
            ResultsCallback callback = new ResultsCallback();
            callback.setRefresh(true);
            searchLoader.search(activeQuery.query, activeQuery.parameters, callback);
        }
    }

    @Override
    public void stop() {
        cancelTask();
    }

    @Override
    public void clearFilters() {
        // The default parameters are copied into a new active query by setParameters, so this
        // starts again from offset zero with refresh on.
        setParameters(defaultQuery.parameters);
    }

    /**
     * Refreshes the view with the current search parameters and results.
     */
    @Override
    public void refresh() {
        searchView.showResultGroup(resultGroup, activeQuery.parameters);
    }

    /**
     * @return
     *  The analytics event reporting a search refinement with the given parameters.
     */
    private AnalyticsEvent buildRefinementEvent(SearchParameters params) {
        // Extract the sort order label.
        String sortOrder;
        // A switch on a String throws if getSort() returns null. Any unlisted value falls through
        // to the last label; the constructor's plain "relevance" is reported as "Top Matches".
        switch (params.getSort()) {
            case "release_date,asc":
                sortOrder = "Oldest";
                break;
            case "release_date,desc":
                sortOrder = "Newest";
                break;
            default:
            case "relevance,desc":
                sortOrder = "Top Matches";
                break;
        }
        String category = params.getFirstCategory();
        // A null or empty language is reported as "all".
        String language = TextUtils.isEmpty(params.getLanguage()) ? "all" : params.getLanguage();
        String isCU = params.isCuOnly() ? "ON" : "OFF";

        AnalyticsEvent.Builder refineEvent =
                new AnalyticsEvent.Builder("Search_performedSearchRefinement");
        refineEvent.put("category", category);
        refineEvent.put("sortOrder", sortOrder);
        refineEvent.put("language", language);
        refineEvent.put("CU Toggle State", isCU);

        return refineEvent.build();
    }

    /**
     * @return
     *  true if there are more results to load, false otherwise.
     */
    private boolean hasFullPage(List<CatalogModel> models, int length) {
        // A page of exactly the limit counts as possibly having more. With length 50, 50 models
        // gives true, 49 gives false and null gives false.
        return models != null && models.size() >= length;
    }

    /**
     * Shows the given results in the view.
     *
     * @param models
     *  The list of catalog models to display in the view.
     * @param refresh
     *  A flag indicating if this should replace the current results with a new set.
     */
    private void showResults(List<CatalogModel> models, int offset, boolean refresh) {
        // A null batch leaves models null, so a later start() will search again. An empty list is
        // stored and will not trigger a new search. An empty next page keeps the results shown.
        if (refresh && (models == null || models.isEmpty())) {
            AppLog.debug(TAG, "No catalog models to display, showing empty state."
                    + " [query=" + activeQuery.query + ", offset=" + activeQuery.parameters.getOffset() + "]");
            this.models = models;
            searchView.showEmptyState();
        } else if (refresh) {
            replaceResults(models, offset);
        } else {
            appendResults(models, offset);
        }
        // Decided from this batch alone, not from the accumulated list.
        hasMore = hasFullPage(models, 50);
    }

    /**
     * Replaces the current results list with the given items. Use this method if you want to clear
     * the current list of results or load a new set of results.
     *
     * @param newItems
     *  The new items to add to the list.
     */
    private void replaceResults(List<CatalogModel> newItems, int offset) {
        // The given list is kept by reference, and appendResults later calls addAll on it, so it
        // must be mutable.
        models = newItems;
        searchView.showCatalogs(newItems, offset);
    }

    /**
     * Updates the total count for the category results.
     *
     * @param params The parameters used to fetch the results.
     * @param group The result group for the category being searched.
     */
    private void updateCount(SearchParameters params, ResultGroup group) {
        // With no group the view is shown a count of zero.
        int count = (group == null) ? 0 : group.getCount();
        searchView.showPage(params, count);
    }

    /**
     * Appends the given items to the current results list.
     *
     * @param newItems
     *  The new items to add to the list.
     */
    private void appendResults(List<CatalogModel> newItems, int offset) {
        if (models == null) {
            models = newItems;
        } else {
            models.addAll(newItems);
        }
        searchView.appendCatalogs(newItems, offset);
    }

    @Override
    public void setParameters(SearchParameters params) {
        // Only the query text carries over; the parameters are copied from the argument.
        activeQuery = new CategoryQuery(activeQuery.query, params);

        ResultsCallback callback = new ResultsCallback();
        // A refinement replaces the current results instead of appending.
        callback.setRefresh(true);
        searchLoader.search(activeQuery.query, params, callback);

        AnalyticsEvent event = buildRefinementEvent(params);
        // The refinement event is handed to the view rather than logged here.
        searchView.setResultsListener(event);
    }

    private void cancelTask() {
        if (activeTask != null) {
            // Clearing the field keeps a later cancelTask from cancelling the same task twice.
            activeTask.cancel(true);
            activeTask = null;
        }
    }

    @Override
    public void loadMore() {
        // Clearing hasMore before the request stops repeated calls from issuing duplicate page
        // requests while one is pending. The offset steps 0 → 50 → 100 on the active parameters
        // only. The callback's refresh stays false, so results are appended.
        if (hasMore) {
            hasMore = false;
            int offset = activeQuery.parameters.getOffset() + 50;
            activeQuery.parameters.setOffset(offset);
            searchLoader.search(activeQuery.query, activeQuery.parameters, new ResultsCallback());
        }
    }

    @Override
    public void restoreState(@Nullable Bundle savedState) {
        if (savedState != null) {
            CategoryQuery activeQuery = savedState.getParcelable(ARG_ACTIVE_QUERY);
            // State saved for a different query text is ignored, and construction-time values are
            // kept.
            if (activeQuery != null && this.activeQuery.query.equals(activeQuery.query)) {
                // Restore instance vars.
                this.activeQuery = activeQuery;
                defaultQuery = savedState.getParcelable(ARG_DEFAULT_QUERY);
                resultGroup = savedState.getParcelable(ARG_RESULT_GROUP);

                // Restore catalog models.
                List<CatalogModel> models = cache.getModels(KEY_BATCH + this.activeQuery.query + "-" + this.activeQuery.parameters.getFirstCategory());
                // The count passed as offset is the group's total, not the paging offset.
                int offset = (resultGroup == null) ? 0 : resultGroup.getCount();

                showResults(models, offset, true);
                updateCount(this.activeQuery.parameters, resultGroup);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_ACTIVE_QUERY, activeQuery);
        outState.putParcelable(ARG_DEFAULT_QUERY, defaultQuery);
        outState.putParcelable(ARG_RESULT_GROUP, resultGroup);

        if (models != null) {
            // Only a flag goes in the bundle; the models themselves are kept in the repository.
            outState.putBoolean(ARG_BATCH, true);
            cache.putModels(KEY_BATCH + activeQuery.query + "-" + activeQuery.parameters.getFirstCategory(), models);
        }
    }

    /**
     * refresh defaults to false, which appends results; callers set it to true to replace them.
     */
    private class ResultsCallback implements SearchApi.SearchCallback {
        private boolean refresh;

        void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onResults(final Results results) {
            final List<ResultGroup> groups = results.getGroups();
            // The first group is taken as this category's group, or null when there are none.
            resultGroup = (groups != null && !groups.isEmpty()) ? groups.get(0) : null;
            updateCount(activeQuery.parameters, resultGroup);

            // Cancelling the previous fetch stops an older batch from being shown after a newer
            // one.
            cancelTask();
            activeTask = new FetchCatalogModelsTask() {
                @Override
                protected void onFailure() {
                    // The error state is shown only when nothing has been loaded yet.
                    if (models == null) {
                        searchView.hideLoading();
                    }
                }

                @Override
                protected void onSuccess(List<CatalogModel> results) {
                    int offset = (resultGroup == null) ? 0 : resultGroup.getCount();
                    showResults(results, offset, refresh);
                }
            };
            FetchCatalogModelsTask.TaskParams params =
                    new FetchCatalogModelsTask.TaskParams(results, catalogFetcher, userSettings);
            activeTask.execute(params);
        }

        @Override
        public void onError(Exception e) {
            // Clearing models lets the next start() search again.
            models = null;
            resultGroup = null;
            searchView.hideLoading();
        }
    }

    /**
     * Query text plus its own copy of the search parameters, parcelable so it can be kept in saved
     * state.
     */
    private static class CategoryQuery implements Parcelable {
        final String query;
        final SearchParameters parameters;

        CategoryQuery(String query, SearchParameters parameters) {
            this.query = query;
            this.parameters = new SearchParameters(parameters);
        }

        CategoryQuery(Parcel in) {
            this.query = in.readString();
            // Read order must match writeToParcel: string first, then parameters.
            this.parameters = in.readParcelable(SearchParameters.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(query);
            dest.writeParcelable(parameters, flags);
        }

        public static final Creator<CategoryQuery> CREATOR = new Creator<CategoryQuery>() {
            @Override
            public CategoryQuery createFromParcel(Parcel in) {
                return new CategoryQuery(in);
            }

            @Override
            public CategoryQuery[] newArray(int size) {
                return new CategoryQuery[size];
            }
        };
    }
}
