/*
 * Drives a results screen for one search query. search() stores the query, shows a searching state
 * and asks SearchApi for a small faceted search, passing this presenter as the callback. The
 * service answers through onResults or onError. onResults empties the view and passes the results
 * to showResults, which hides progress for null, shows a message for empty results, or sorts the
 * groups by the title rank from SearchTitlesRepo before showing them. The query and the results
 * are the shared state, and saveState and restoreState carry both across a Bundle.
 */
package com.elnovel.search.presenters;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import app.core.analytics.AnalyticsEvent;
import app.util.AppLog;

import com.elnovel.search.ResultsView;
import com.elnovel.search.SearchApi;
import com.elnovel.search.SearchParameters;
import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.model.Results;
import com.elnovel.search.model.SearchTitlesRepo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A presenter for displaying comps ("main results") for a search query.
 */
public class MainResultsPresenter implements SearchApi.SearchCallback {
    private final ResultsView view;

    private final SearchApi searchService;

    /**
     * Set by search or restoreState and read when showing results, logging errors and saving
     * state; null until one of those runs.
     */
    private String query;

    /**
     * Latest results, or null before any search and after an error; this is the value saveState
     * writes.
     */
    private Results results;

    /**
     * Supplies the rank of each group title used to order the groups.
     */
    private SearchTitlesRepo titlesRepo;

    public MainResultsPresenter(ResultsView viewInterface, SearchApi searchService,
                                SearchTitlesRepo titlesRepo) {
        view = viewInterface;
        this.searchService = searchService;
        this.titlesRepo = titlesRepo;
    }

    /**
     * Three outcomes: null only hides progress, empty results show a message built from the query,
     * and anything else is shown with its groups sorted.
     */
    private void showResults(Results newResults) {
        results = newResults;

        if (results == null) {
            view.hideProgress();
        } else if (results.isEmpty()) {
            view.showMessage(query);
        } else {
            // The groups are copied into a new list, so sorting does not reorder the list returned
            // by results.
            List<ResultGroup> resultGroups = new ArrayList<ResultGroup>(results.getGroups());
            TitleOrderComparator titleOrderComparator = new TitleOrderComparator();
            // Groups come out in ascending rank, e.g. ranks 2, 0, 1 become 0, 1, 2;
            // Collections.sort is stable, so equal ranks keep their incoming order.
            Collections.sort(resultGroups, titleOrderComparator);

            view.showResults(results, resultGroups, query);
        }
    }

    @Override
    public void onError(Exception error) {
        AppLog.debugWithThrowable("MainResultsPresenter", "Failed to perform search. [query=" + query + "]",
                error);

        // Clearing results means a later saveState stores null rather than results from an earlier
        // query.
        results = null;
        view.hideProgress();
    }

    @Override
    public void onResults(Results results) {
        // Empties the view first, so the new results or message replace whatever was shown before.
        view.showEmpty();
        showResults(results);
    }

    /**
     * Restore any query or results state from the specified Bundle.
     */
    public void restoreState(Bundle inState) {
        if (inState != null) {
            query = inState.getString("query");
            // May be null if nothing was saved; showResults then only hides progress.
            results = inState.getParcelable("results");

            // Without a saved query there is nothing to redisplay, so the view is left as it is.
            if (!TextUtils.isEmpty(query)) {
                showResults(results);
            }
        }
    }

    /**
     * Save the current query and results state to the specified Bundle for later hydration.
     */
    public void saveState(Bundle outState) {
        outState.putString("query", query);
        outState.putParcelable("results", results);
    }

    public void onQuerySubmitted(SearchView searchView) {
        if (!TextUtils.isEmpty(query)) {
            view.showTitle(query);
        }
    }

    /**
     * Perform a search using whatever search query is currently held.
     */
    public void searchCurrentQuery() {
        // A null or empty query clears the view instead of starting a search.
        if (TextUtils.isEmpty(query)) {
            view.clearResults();
        } else {
            search(query);
        }
    }

    /**
     * Perform a search using the specified search query.
     *
     * @param query The search query to use.
     */
    public void search(String query) {
        // Stored before the request, so callbacks that arrive later log and display this query.
        this.query = query;

        view.showSearching();

        SearchParameters params = new SearchParameters();
        // Requests at most three results, with a total count and with language and cu facets.
        params.setLimit(3);
        params.setIncludeCount(true);
        params.addFacet("language");
        params.addFacet("cu");

        searchService.search(query, params, this);
        // The analytics event is built here and handed to the view as its results listener rather
        // than tracked directly.
        AnalyticsEvent.AnalyticsEventBuilder builder =
                new AnalyticsEvent.AnalyticsEventBuilder("Search_performedSearch");
        builder.put("searchText", query);
        view.setResultsListener(builder.build());
    }

    /**
     * Ranks each group by the order titlesRepo gives its title, so lower ranks sort first.
     */
    private class TitleOrderComparator implements Comparator<ResultGroup> {
        @Override
        public int compare(ResultGroup lhs, ResultGroup rhs) {
            return titlesRepo.getTitleOrder(lhs.getTitle()) - titlesRepo.getTitleOrder(rhs.getTitle());
        }
    }
}
