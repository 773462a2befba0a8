/*
 * Declares what a controller can ask the archived-books screen to show: loading, sign-in, offline
 * and list states, result messages, search text and multi-select changes. Through ContextBinder it
 * also takes the controller by bind.
 */
package com.elnovel.library.archive.ui;

import android.support.annotation.NonNull;

import androidx.recyclerview.selection.SelectionTracker;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.ui.ContextBinder;

import java.util.List;

interface ArchivedBooksView extends ContextBinder<ArchivedBooksPresenter> {
    void showLoading();

    void showSignInPrompt();

    void showOffline();

    void showBooks(@NonNull List<CatalogId> unarchivedBooks);

    void showUnarchivedCount(int unarchivedCount);

    void showArchiveFailed();

    void showSearchQuery(@NonNull String query);

    void collapseSearch();

    void resetState();

    void showSelection(@NonNull SelectionTracker<CatalogId> selectionTracker);

    void onSelectionChanged(@NonNull SelectionTracker<CatalogId> selectionTracker);
}
