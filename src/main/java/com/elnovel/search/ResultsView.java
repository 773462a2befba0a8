/*
 * Display contract for search results. A presenter reports the searching state, results together
 * with the groups to display, the empty state, titles and messages. It can also clear results,
 * hide progress and attach an analytics listener.
 */
package com.elnovel.search;

import app.core.analytics.AnalyticsEvent;

import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.model.Results;

import java.util.List;

/** View interface to handle displaying search Results. */
public interface ResultsView {

    void showMessage(String message);

    void showSearching();

    void showResults(Results results, List<ResultGroup> displayResultGroups, String resultsType);

    void showEmpty();

    void showTitle(String title);

    void clearResults();

    void hideProgress();

    void setResultsListener(AnalyticsEvent analyticsEvent);
}
