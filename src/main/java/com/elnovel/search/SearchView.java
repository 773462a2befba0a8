package com.elnovel.search;

import app.core.analytics.AnalyticsEvent;

import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.search.model.ResultGroup;

import java.util.List;

/**
 * View portion of the MVP design that handles displaying data provided from
 * the presenter. Each method should aptly describe one action in the display.
 */
public interface SearchView {

    void showLoading();

    void hideLoading();

    void showResultGroup(ResultGroup resultGroup, SearchParameters requestParameters);

    void showPage(SearchParameters requestParameters, int nPagesToShow);

    void appendCatalogs(List<CatalogModel> catalogs, int maxAdapterIndexCompleted);

    void showEmptyState();

    void showCatalogs(List<CatalogModel> catalogs, int offset);

    void setResultsListener(AnalyticsEvent resultsListener);

}
