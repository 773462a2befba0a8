package com.elnovel.search;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Presenter portion of the MVP design that acts on the search data and passes
 * that data for display to the view.
 */
public interface SearchPresenter {

    void setParameters(SearchParameters parameters);

    void start();

    void refresh();

    void clearFilters();

    void stop();

    void onSaveInstanceState(Bundle outState);

    /**
     * Accepts a null Bundle.
     */
    void restoreState(@Nullable Bundle savedState);

    void loadMore();

}
