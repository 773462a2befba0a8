package com.elnovel.search.refine;

import com.elnovel.search.SearchParameters;
import com.elnovel.ui.ContextBinder;

import java.util.Map;

/**
 * View display for refinement of search results.
 */
public interface RefineView extends ContextBinder<RefinePresenter> {
    /**
     * Populate refine with language options for refinement.
     * @param languages Language options available.
     * @param params The currently applied search parameters
     */
    void showLanguages(Map<String,String> languages, SearchParameters params);

    /**
     * Get whatever language is currently selected for refinement.
     * @return Language code or null if no language has been selected.
     */
    String getSelectedLanguage();

    /**
     * Bind applied search parameters to UI control state (eg, CU toggle)
     * @param parameters the parameters to bind
     */
    void bindParameters(SearchParameters parameters);

    /**
     *
     * @return string representation of sort order like this: relevance or release_date,desc
     */
    String getSelectedSort();

    /**
     * Get the callback interface which has been bound to this view. This callback interface will
     * be used to apply any refinements made.
     *
     * @return RefineCallback bound to this view or null, if none was bound
     */
    RefineCallback getCallback();

    /**
     * Whether the CU filter has been toggled.
     * @return True if CU filter is set to toggled.
     */
    boolean isCuToggled();

    /**
     * Set whether the CU toggle is visible.
     * @param show True if CU toggle should be visible.
     */
    void setCuToggled(boolean show);

    /**
     * A callback interface used from {@link RefineView}.
     */
    interface RefineCallback {
        /**
         * Called when the user has cancelled search refinement.
         */
        void onRefineConfirmed();

        /**
         * Called to update {@link SearchParameters} based on search refinement selections
         * (eg, to toggle CU-only).
         */
        void applyParameters(SearchParameters parameters);
    }
}
