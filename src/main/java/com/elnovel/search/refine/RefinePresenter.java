package com.elnovel.search.refine;

import com.elnovel.ui.ContextCallback;

/**
 * Presenter for search refinement
 */
interface RefinePresenter extends ContextCallback {
    /**
     * Applies changes to parameters user made in refinement view
     */
    void applyRefinement();
}
