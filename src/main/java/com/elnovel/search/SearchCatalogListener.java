package com.elnovel.search;

import android.support.annotation.NonNull;

import com.elnovel.catalog.ui.CatalogModel;

import java.util.List;

/**
 * Listener class that allows for callbacks on loading catalogs when searching.
 */
public interface SearchCatalogListener {
    /**
     * Receives the loaded catalogs; the list is never null.
     */
    void onResultsLoaded(@NonNull List<CatalogModel> catalogs);
    void onLoadFailed();
}
