package com.elnovel.library.archive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.selection.SelectionPredicates;
import androidx.recyclerview.selection.SelectionTracker;

import app.resources.ViewIds;
import app.auth.CredentialsManager;
import app.network2.ConnectivityMonitor;
import app.security.UserSettings;
import app.async.BackgroundTask;
import app.util.AppLog;
import app.util.ExtrasBundle;
import app.util.ListBuilder;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.repository.FetchPolicy;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.ui.CurrencyLoginTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Implementation of ArchivedBooksPresenter that displays archived books.
 * This class encapsulates the logic required to retrieve and manage a
 * user's archived books.
 */
public class ArchivedBooksFragment
        extends CurrencyLoginTracker
        implements ArchivedBooksPresenter {
    // CatalogRepository for retrieving metadata for archived books.
    @NonNull
    private final CatalogRepository catalogService;
    // LibraryManager for accessing a user's archived books.
    @NonNull
    private final LibraryManager libraryRepository;
    // CredentialsManager for checking the current user.
    @NonNull
    final CredentialsManager credentialsManager;
    // ConnectivityMonitor for checking for network connectivity before
    // attempting to retrieve data.
    @NonNull
    private final ConnectivityMonitor connectivity;
    // ArchivedBooksView associated with this presenter.
    @NonNull
    private final ArchivedBooksView view;

    // The list of archived book IDs.
    @Nullable
    private List<CatalogId> books;
    // The most recent search query, if any, that was entered.
    @Nullable
    private String searchQuery;
    // The selection tracker used for controlling this presenter's
    // multi-select behavior.
    @Nullable
    private SelectionTracker<CatalogId> selectionTracker;
    // Indicates whether multi-select is currently active.
    private boolean multiSelectActive;
    // Used to manage a search task in progress.
    @Nullable
    private SearchBooksTask searchTask;
    // Used to manage a fetch task that is in progress.
    @Nullable
    private FetchArchivedBooksTask fetchTask;
    // Used to manage unarchive operations that are in progress.
    @Nullable
    private UnarchiveBooksTask unarchiveTask;

    // Indicates whether the loading indicator is shown while books are fetched.
    private boolean needsFetch;
    // Forces a reload of the books until the next load completes.
    private boolean paused;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @Nullable Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                // The multi-select action mode has finished.
                case "notifyActionModeFinished":
                    exitMultiSelect();
                    break;
                // Selection of all visible items in multi-select mode
                // is requested.
                case "notifySelectAllRequested":
                    selectAll();
                    break;
                // A user-inventory caching event occurred.
                case "CacheUserInventoryTask":
                    // A missing extra reads as 0, which never triggers a reload. Only events 1, 2
                    // and 3 re-run onContextAvailable, which picks up the cached inventory or
                    // keeps showing loading.
                    int event = intent.getIntExtra("KEY_EVENT", 0);
                    if (event == 1
                            || event == 2
                            || event == 3) {
                        onContextAvailable(context);
                    }
                    break;
                // The user has requested to un-archive the selected
                // books from a multi-select operation.
                case "notifyUnarchiveRequestedMulti":
                    unarchiveBooks(selectionTracker.getSelection());
                    break;
                // The user has requested to un-archive a single book
                // from an overflow item.
                case "notifyUnarchiveRequestedSingle":
                    CatalogId id = intent.getParcelableExtra("id");
                    if (id != null) {
                        unarchiveBooks(Collections.singletonList(id));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ArchivedBooksFragment(
            @NonNull ArchivedBooksView view,
            @NonNull UserSettings userSettings,
            @NonNull CatalogRepository catalogService,
            @NonNull LibraryManager libraryRepository,
            @NonNull CredentialsManager credentialsManager,
            @NonNull ConnectivityMonitor connectivity) {
        super(userSettings, catalogService, credentialsManager);

        this.view = view;
        this.view.bind(this);
        this.catalogService = catalogService;
        this.libraryRepository = libraryRepository;
        this.credentialsManager = credentialsManager;
        this.connectivity = connectivity;

        // The first load of this presenter shows the loading indicator.
        needsFetch = true;
    }



    /**
     * Used to retrieve the books associated with this presenter.
     */
    private void fetchArchivedBooks() {
        // Only one fetch is tracked at a time. Any earlier one is cancelled before the field is
        // replaced.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        fetchTask = new FetchArchivedBooksTask(catalogService, libraryRepository, selectionTracker) {

            @Override
            protected void onPreExecute() {
                // needsFetch is true only until the first load finishes, so later refreshes keep
                // the current list on screen instead of showing the loading view.
                if (needsFetch == true) {
                    view.showLoading();
                }
            }

            @Override
            protected void onPostExecute(@Nullable LoadResult result) {
                // A completed fetch clears both flags, even when the result is null and an error
                // is shown.
                paused = false;
                needsFetch = false;

                if (result == null) {
                    view.showOffline();
                } else {
                    if (selectionTracker != null) {
                        selectionTracker.setItemsSelected(result.getToSelect(), false);
                    }
                    books = result.getBooks();
                    view.showBooks(result.getBooks());
                }
            }
        };

        fetchTask.execute();
    }

    private void registerReceiver2(@NonNull Context context, @NonNull BroadcastReceiver broadcastReceiver) {
        IntentFilter filter = new IntentFilter("notifyActionModeFinished");
        filter.addAction("notifySelectAllRequested");
        filter.addAction("notifyUnarchiveRequestedMulti");
        filter.addAction("notifyUnarchiveRequestedSingle");
        filter.addAction("CacheUserInventoryTask");
        // The application context is used here and in unregisterReceiver2 so both calls reach the
        // same LocalBroadcastManager instance.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        // Avoid stacking duplicate registrations when called repeatedly.
        manager.unregisterReceiver(broadcastReceiver);
        manager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onContextAvailable(@NonNull Context context) {
        ComicsApp iconApp = (ComicsApp) context.getApplicationContext();

        // While inventory caching is in progress, nothing is fetched. A CacheUserInventoryTask
        // broadcast later calls this method again. The loading view appears only until the first
        // load has completed.
        if (iconApp.isCachingInventory()) { // Inventory is being cached
            if (needsFetch == true) {
                view.showLoading();
            }

        } else {
            // If there is no signed-in user
            if (credentialsManager.getCredentials() == null) {
                view.showSignInPrompt();
            } else if (!connectivity.isConnected()) { // If there is no network
                view.showOffline();
            } else {
                // If no books are available or a fetch is needed
                if (shouldRefresh() || books == null) {
                    // If a search query is available, filter books on
                    // the query.
                    if (!TextUtils.isEmpty(searchQuery)) {
                        onSearchQueryChanged(searchQuery);
                    } else {
                        fetchArchivedBooks();
                    }
                } else {
                    view.showBooks(books);
                }
            }
        }

        // The receiver is registered on every path, including login-required and offline. This
        // lets a later caching broadcast bring the screen back through this method.
        registerReceiver2(context, broadcastReceiver);
    }

    @Override
    public void onContextUnavailable(@NonNull Context context) {
        // Cancel any pending tasks
        if (fetchTask != null) {
            // The task fields are set to null so the next onContextAvailable starts fresh tasks
            // instead of reusing cancelled ones.
            fetchTask.cancel(true);
            fetchTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        if (unarchiveTask != null) {
            unarchiveTask.cancel(true);
            unarchiveTask = null;
        }

        unregisterReceiver2(context, broadcastReceiver);
    }

    private void unregisterReceiver2(@NonNull Context context, @NonNull BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onMenuItemSelected(int menuItemId) {
        // The menu item is handled only once createSelectionTracker has run; otherwise it is left
        // to the caller.
        if (ViewIds.multi_select == menuItemId && selectionTracker != null) {
            enterMultiSelect(selectionTracker);
            return true;
        }
        return false;
    }

    @Override
    public void onOptionsMenuCreated() {
        // If there is a search query, forward it to the view.
        if (!TextUtils.isEmpty(searchQuery)) {
            view.showSearchQuery(searchQuery);
        }
    }

    @Override
    public void onSearchQueryChanged(@NonNull String searchQuery) {
        // Save the query
        this.searchQuery = searchQuery;

        // Attempt to cancel any previously executing asynchronous task.
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        // Start a new task
        searchTask = new SearchBooksTask(libraryRepository, selectionTracker) {

            @Override
            protected void onPostExecute(@NonNull LoadResult result) {
                paused = false;
                needsFetch = false;

                if (selectionTracker != null) {
                    selectionTracker.setItemsSelected(result.getToSelect(), false);
                }

                books = result.getBooks();
                view.showBooks(result.getBooks());
            }
        };

        searchTask.execute(searchQuery);
    }

    @Override
    public void saveState(@NonNull Bundle outState) {
        super.saveState(outState);

        new ExtrasBundle(outState).putParcelableList("books", books);

        // An empty query is not saved. After restore, searchQuery is then null and a plain fetch
        // is used.
        if (!TextUtils.isEmpty(searchQuery)) {
            outState.putString("searchQuery", searchQuery);
        }

        if (selectionTracker != null) {
            selectionTracker.onSaveInstanceState(outState);
        }

        outState.putBoolean("isMultiSelectActive", multiSelectActive);
    }
    @Override
    public void restoreState(@Nullable Bundle savedState) {
        super.restoreState(savedState);
        onRestoreInstanceState(savedState);
    }

    /** Takes the currency and sign-in state to compare with later, from the saved state if any. */
    @Override
    public void initialize(@Nullable Bundle state) {
        super.restoreState(state);
    }

    public void onRestoreInstanceState(@Nullable Bundle savedState) {
        if (savedState != null) {
            books = new ExtrasBundle(savedState).getParcelableList("books");
            searchQuery = savedState.getString("searchQuery");
            multiSelectActive = savedState.getBoolean("isMultiSelectActive");
        }

        if (selectionTracker != null) {
            selectionTracker.onRestoreInstanceState(savedState);
        }
        // Multi-select reopens if the saved flag was set or if j() is true for the restored
        // tracker.
        if (selectionTracker != null && (multiSelectActive || selectionTracker.hasSelection())) {
            enterMultiSelect(selectionTracker);
        }
    }

    @Override
    public SelectionTracker<CatalogId> createSelectionTracker(@NonNull RecyclerView recyclerView,
            @NonNull androidx.recyclerview.selection.ItemKeyProvider<CatalogId> detailsLookup, @NonNull androidx.recyclerview.selection.ItemDetailsLookup<CatalogId> keyProvider) {
        SelectionTracker.Builder<CatalogId> builder = new SelectionTracker.Builder<>("archivedBooksTracker", recyclerView, detailsLookup, keyProvider,
                StorageStrategy.createParcelableStorage(CatalogId.class));
        builder.withSelectionPredicate(SelectionPredicates.createSelectAnything());
        (selectionTracker = builder.build()).addObserver(new SelectionTracker.SelectionObserver<CatalogId>() {
            @Override
            public void onSelectionChanged() {
                view.onSelectionChanged(selectionTracker);
            }
        });
        return selectionTracker;
    }

    /**
     * paused keeps this true after loadBooks() until a fetch or search finishes, because both
     * onPostExecute handlers clear it.
     */
    @Override
    protected boolean shouldRefresh() {
        // CurrencyLoginTracker can also indicate that a fetch is
        // necessary.
        return super.shouldRefresh() || paused;
    }

    private void enterMultiSelect(@NonNull SelectionTracker<CatalogId> tracker) {
        multiSelectActive = true;
        view.showSelection(tracker);
    }
    private void exitMultiSelect() {
        multiSelectActive = false;
        view.resetState();
    }

    /**
     * Only books currently held are selected, which may be search results. Nothing happens before
     * the first load or before the tracker exists.
     */
    private void selectAll() {
        if (books != null && selectionTracker != null) {
            for (CatalogId id: books) {
                selectionTracker.select(id);
            }
        }
    }

    public void unarchiveBooks(@NonNull Iterable<CatalogId> ids) {
        // Attempt to cancel any previously executing unarchive task.
        if (unarchiveTask != null) {
            unarchiveTask.cancel(true);
        }

        // The ids are copied into a List now, so the task works on the ids as they were when the
        // request was made.
        List<CatalogId> toUnarchive = new ListBuilder().toList(ids);
        unarchiveTask = new UnarchiveBooksTask(libraryRepository) {

            @Override
            protected void onPreExecute() {
                view.showLoading();
            }

            // Whatever the outcome, any search is reset, multi-select is closed, and the full
            // archived list is fetched again rather than the search results. The success count is
            // the size of what the repository returned, which may differ from the number of ids
            // requested.
            @Override
            protected void onPostExecute(Collection<CatalogId> unarchived) {
                if (unarchived == null) {
                    view.showArchiveFailed();
                } else {
                    view.showUnarchivedCount(unarchived.size());
                }
                if (!TextUtils.isEmpty(searchQuery)) {
                    view.collapseSearch();
                }
                if (selectionTracker != null) {
                    selectionTracker.clearSelection();
                }
                exitMultiSelect();
                fetchArchivedBooks();
            }
        };

        unarchiveTask.execute(toUnarchive);
    }

    @Override
    public void loadBooks(@NonNull Context context) {
        // paused makes shouldRefresh() true until the next load completes. This forces
        // onContextAvailable to fetch even when books is already cached. needsFetch is cleared so
        // that reload shows no loading indicator. Marking the inventory as not cached is done
        // last.
        paused = true;
        needsFetch = false;
        ((ComicsApp)context.getApplicationContext()).setInventoryCached(false);
    }


    /**
     * Background task to asynchronously retrieve and process the users
     * archived books.
     */
    private static class FetchArchivedBooksTask
            extends BaseBooksTask<Void> {
        private final CatalogRepository catalogService;
        private final LibraryManager repository;
        private final SelectionTracker<CatalogId> selectionTracker;

        FetchArchivedBooksTask(
                @NonNull CatalogRepository catalogService,
                @NonNull LibraryManager repository,
                @Nullable SelectionTracker<CatalogId> selectionTracker) {
            this.catalogService = catalogService;
            this.repository = repository;
            this.selectionTracker = selectionTracker;
        }

        @Override
        protected LoadResult doInBackground(Void... aVoid) {
            // Cancellation is checked between each blocking step. A cancelled task returns null,
            // which onPostExecute treats as an error.
            if (isCancelled()) {
                return null;
            }
            final Collection<CatalogId> books = repository.getBookIds(ArchiveStatus.ARCHIVED);
            if (isCancelled()) {
                return null;
            }

            // Fetch metadata for the ids and wait for it to complete.
            final CountDownLatch latch = new CountDownLatch(1);
            CatalogRepository.ResultCallback callback = new CatalogRepository.ResultCallback() {
                @Override
                public void onItems(@NonNull Collection metadataList) {
                    // Results are not important for the purposes of this task.
                    latch.countDown();
                }
            };
            catalogService.fetchItems(books, callback, FetchPolicy.LIVE);
            if (isCancelled()) {
                return null;
            }
            try {
                // If the latch wait is interrupted, the task logs it and carries on. The
                // cancellation check that follows decides whether a result is still produced.
                latch.await();
            } catch (InterruptedException e) {
                AppLog.debugWithThrowable("FetchArchivedBooksTask",
                        "Latch interrupted while fetching archived books metadata.",
                        e);
            }
            if (isCancelled()) {
                return null;
            }

            final List<CatalogId> toSelect = filterOut(books, selectionTracker);

            // The repository's collection is copied into a new ArrayList so that LoadResult always
            // holds a List.
            return new LoadResult(new ArrayList<>(books), toSelect);
        }
    }

    /**
     * Background task to asynchronously retrieve and process the results of
     * a user-initiated search.
     */
    private static class SearchBooksTask
            extends BaseBooksTask<String> {
        private final LibraryManager repository;
        private final SelectionTracker<CatalogId> selectionTracker;

        private SearchBooksTask(
                @NonNull LibraryManager repository,
                @Nullable SelectionTracker<CatalogId> selectionTracker) {
            this.repository = repository;
            this.selectionTracker = selectionTracker;
        }

        @Override
        protected LoadResult doInBackground(String... params) {
            String query = params[0];
            List<CatalogId> books = repository.searchArchivedBooks(query);
            List<CatalogId> toSelect = filterOut(books, selectionTracker);
            return new LoadResult(books, toSelect);
        }
    }

    /**
     * Background task to asynchronously unarchive the specified books.
     */
    private static class UnarchiveBooksTask
            extends BackgroundTask<Collection<CatalogId>, Void, Collection<CatalogId>> {
        private final LibraryManager repository;

        UnarchiveBooksTask(@NonNull LibraryManager repository) {
            this.repository = repository;
        }

        @SafeVarargs
        @Override
        protected final Collection<CatalogId> doInBackground(Collection<CatalogId>... params) {
            Collection<CatalogId> toUnarchive = params[0];

            // Only IllegalStateException is turned into a null result, which onPostExecute reports
            // as an unarchive error. Other exceptions are not caught here.
            try {
                return repository.unarchiveBooks(toUnarchive);
            } catch (IllegalStateException ignored) {
                AppLog.debugWithThrowable("UnarchiveBooksTask",
                        "Failed to un-archive books.",
                        ignored);
                return null;
            }
        }
    }

    /**
     * Convenience abstract background task that implements common functionality
     * to the tasks used by this presenter.
     */
    private static abstract class BaseBooksTask<P>
            extends BackgroundTask<P, Void, LoadResult> {

        /**
         * Returns the ids from selectionTracker.getSelection() that are not in all. For example, if it gives
         * {A, B} and all is {B, C}, the result is [A]. The result is an empty list when there is
         * no tracker or hasSelection() is false.
         */
        protected List<CatalogId> filterOut(
                @NonNull Collection<CatalogId> all,
                @Nullable SelectionTracker<CatalogId> selectionTracker) {
            List<CatalogId> toSelect;
            if (selectionTracker != null && selectionTracker.hasSelection()) {
                toSelect = new ListBuilder().toList(selectionTracker.getSelection());
                toSelect.removeAll(all);
            } else {
                toSelect = new ArrayList<>();
            }
            return toSelect;
        }
    }

    /**
     * Used to store the results of an asynchronous retrieval of a user's
     * archived books.
     */
    private static class LoadResult {
        private final List<CatalogId> books;
        private final List<CatalogId> toSelect;

        LoadResult(@NonNull List<CatalogId> books, @NonNull List<CatalogId> toSelect) {
            this.books = books;
            this.toSelect = toSelect;
        }

        @NonNull
        private List<CatalogId> getToSelect() {
            return toSelect;
        }

        @NonNull
        private List<CatalogId> getBooks() {
            return books;
        }
    }

}
