/*
 * Declares the calls that ArchivedBooksActivity and its setup make into the screen's controller:
 * loading, menu and search events, state save and restore, and initialization. It also declares
 * the ContextCallback context-availability calls, which the activity makes from onStart and
 * onStop.
 */
package com.elnovel.library.archive.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.ui.ContextCallback;

interface ArchivedBooksPresenter extends ContextCallback {
    void loadBooks(@NonNull Context context);
    /**
     * Called from onCreate with the adapter's key provider and the touch lookup; the returned
     * tracker is handed to the adapter.
     */
    SelectionTracker<CatalogId> createSelectionTracker(@NonNull RecyclerView recyclerView, @NonNull ItemKeyProvider<CatalogId> itemKeyProvider, @NonNull ItemDetailsLookup<CatalogId> itemDetailsLookup);
    void onOptionsMenuCreated();
    boolean onMenuItemSelected(int menuItemId);
    void onSearchQueryChanged(@NonNull String query);
    void saveState(@NonNull Bundle outState);
    void restoreState(@Nullable Bundle state);
    void initialize(@Nullable Bundle state);
}
