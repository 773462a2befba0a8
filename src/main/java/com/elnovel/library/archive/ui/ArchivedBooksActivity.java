/*
 * Hosts the archived-books grid as the passive view half of a presenter pair. onCreate hands this
 * activity and the app services to ArchivedBooksFragment, which has to bind a presenter. onCreate
 * then builds the grid, the adapter and the SelectionTracker. The presenter drives the screen
 * through the show methods, which switch between three panes (message, progress bar and list) and
 * keep the menu items and the action-bar subtitle in step. Lifecycle, menu, search and
 * pull-to-refresh events go back to the presenter. Multi-select runs through a
 * MultiSelectActionMode while both the adapter and the touch lookup have selection enabled, and
 * resetState turns all of it off together.
 */
package com.elnovel.library.archive.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;

import app.core.DrawableResources;
import app.resources.IntegerResources;
import app.core.LayoutResources;
import app.resources.IdResources;
import app.resources.StringResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.auth.CredentialsManager;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.security.UserSettings;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.ui.BindableViewHolder;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.widget.MessageView;

import java.util.List;

public class ArchivedBooksActivity extends NavigationActivity implements ArchivedBooksView, SearchView.OnQueryTextListener {
    /**
     * Menu items exist only after onCreateOptionsMenu, so every use is null-checked.
     */
    private @Nullable MenuItem searchMenuItem;
    private @Nullable MenuItem multiSelectMenuItem;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MessageView messageView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ArchivedBooksAdapter adapter;
    private ArchivedBookSelectionListener selectionListener;

    private @Nullable MultiSelectActionMode actionMode;
    private ArchivedBooksPresenter presenter;
    /**
     * Records the last requested menu visibility, so items created later in onCreateOptionsMenu
     * start in that state.
     */
    private boolean menuShown;

    // Static Methods //

    public static void start(@NonNull Context context) {
        Intent intent = new Intent(context, ArchivedBooksActivity.class);
        context.startActivity(intent);
    }

    // ArchivedBooksView Methods //

    @Override
    public void bind(ArchivedBooksPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSignInPrompt() {
        // Besides showing the sign-in message, clears the book count, ends any multi-select, and
        // hides search and multi-select.
        clearSubtitle();
        hideMenuItems();
        resetState();
        swipeRefreshLayout.setRefreshing(false);
        messageView.setIcon(null);
        messageView.setTitle(StringResources2.sign_in);
        messageView.setSubtitle(StringResources2.archived_books_sign_in);
        messageView.setButton(StringResources2.sign_in, view -> onSignInClicked(view));
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        clearSubtitle();
        swipeRefreshLayout.setRefreshing(false);
        // The action mode is only disabled here, not finished or cleared, and the menu items keep
        // their current visibility.
        if (actionMode != null) {
            actionMode.disable();
        }
        recyclerView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOffline() {
        clearSubtitle();
        hideMenuItems();
        resetState();
        swipeRefreshLayout.setRefreshing(false);
        messageView.setIcon(DrawableResources.ic_no_connection_light);
        messageView.setTitle(StringResources2.archived_books_offline_title);
        messageView.setSubtitle(StringResources2.archived_books_offline_subtitle);
        // Retry runs the presenter's onContextAvailable path again with the button's context.
        messageView.setButton(StringResources2.retry, view -> retryLoad(view));
        messageView.setShowButton(true);
        messageView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void clearSubtitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
    }

    @Override
    public void showBooks(@NonNull List<CatalogId> unarchivedBooks) {
        // An empty list shows the empty message but, unlike sign-in and offline, keeps search and
        // multi-select visible.
        if (unarchivedBooks.isEmpty()) {
            showEmptyState();
        } else {
            showBookCount(unarchivedBooks.size());
            showMenuItems();
            swipeRefreshLayout.setRefreshing(false);
            // onCreate already creates the adapter, so replaceItems is the usual path; it updates
            // both the rows and the key provider that selection uses.
            if (adapter == null) {
                adapter = new ArchivedBooksAdapter(unarchivedBooks);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.replaceItems(unarchivedBooks);
            }
            // Each delivered list is shown from its first row.
            recyclerView.scrollToPosition(0);
            messageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyState() {
        clearSubtitle();
        showMenuItems();
        resetState();
        swipeRefreshLayout.setRefreshing(false);
        messageView.setIcon(null);
        messageView.setTitle(StringResources2.archived_books_empty_title);
        messageView.setSubtitle(null);
        messageView.setShowButton(false);
        messageView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void hideMenuItems() {
        menuShown = false;
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(false);
        }
        if (multiSelectMenuItem != null) {
            multiSelectMenuItem.setVisible(false);
        }
    }

    private void showMenuItems() {
        menuShown = true;
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
        }
        if (multiSelectMenuItem != null) {
            multiSelectMenuItem.setVisible(true);
        }
    }

    private void showBookCount(int numBooks) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Resources res = getResources();
            // getQuantityString picks the plural form for numBooks and also formats the number in,
            // e.g. 1 selects the singular phrase and 12 the plural phrase with 12 inserted.
            actionBar.setSubtitle(
                res.getQuantityString(StringResources.n_books, numBooks, numBooks));
        }
    }

    @Override
    public void showSearchQuery(@NonNull String query) {
        if (searchMenuItem != null) {
            // Expands the action view first, then fills in the text; submit false means the query
            // is not submitted. The cast relies on the menu declaring a SearchView as the action
            // view.
            searchMenuItem.expandActionView();
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setQuery(query, false);
        }
    }

    @Override
    public void collapseSearch() {
        // Collapses only when expanded, so repeated calls do nothing.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public void showArchiveFailed() {
        Snackbar.make(recyclerView, StringResources2.archived_books_archive_failed, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showUnarchivedCount(int unarchivedCount) {
        Snackbar.make(recyclerView, getString(StringResources2.n_unarchived, unarchivedCount), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSelection(@NonNull SelectionTracker<CatalogId> selectionTracker) {
        startActionMode(this, selectionTracker);
    }

    /**
     * The first change that leaves anything selected starts the action mode. Later changes only
     * update its count, e.g. selecting a second book sets the count to 2.
     */
    @Override
    public void onSelectionChanged(@NonNull SelectionTracker<CatalogId> selectionTracker) {
        // notify the action mode of changes
        if (actionMode != null) {
            actionMode.updateCount(selectionTracker.getSelection().size());
        } else if (selectionTracker.hasSelection()) {
            showSelection(selectionTracker);
        }
    }

    @Override
    public void resetState() {
        // Finishing and clearing the action mode lets the next selection start a fresh one in
        // onSelectionChanged.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        setToolbarVisible(true);
        // Adapter and lookup are switched off together, so taps stop selecting and rows stop
        // drawing selection state. The full rebind below repaints every visible row.
        adapter.setSelectionEnabled(false);
        selectionListener.setSelectionEnabled(false);
        notifyAdapterChanged();
    }

    // NavigationActivity Methods //

    @Override
    protected int getLayoutResId() {
        return LayoutResources.activity_archived_books;
    }

    @Override
    protected NavigationItem getNavigationItem() {
        return NavigationItem.ARCHIVED_BOOKS;
    }

    @Override
    protected void onContentViewCreated(ViewGroup container) {
        // onCreate configures recyclerView right after super.onCreate, so these lookups must
        // already have run by then.
        swipeRefreshLayout = container.findViewById(ViewIds.swipeRefreshLayout);
        // Pull-to-refresh reloads through presenter.loadBooks.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshBooks());
        messageView = container.findViewById(ViewIds.messageView);
        progressBar = container.findViewById(ViewIds.progressBar);
        recyclerView = container.findViewById(ViewIds.recyclerView);
    }

    // Activity Methods //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSettings userSettings = AppServices.getUserSettings(this);
        CatalogRepository catalogRepository = CatalogRepository.getInstance(this);
        LibraryManager libraryManager = AppServices.getLibraryManager(this);
        CredentialsManager credentialsManager = AppServices.getCredentialsManager(this);
        ConnectivityMonitor connectivityMonitor = getConnectivityMonitor();

        // The presenter must be bound through bind by the time initialize returns, because
        // createSelectionTracker below calls it.
        new ArchivedBooksFragment(this, userSettings, catalogRepository, libraryManager, credentialsManager, connectivityMonitor).initialize(savedInstanceState);

        // Starts with no items; showBooks fills it later through replaceItems.
        adapter = new ArchivedBooksAdapter();
        int numColumns = getResources().getInteger(IntegerResources.catalogColumnCount);
        GridLayoutManager layoutManager = new GridLayoutManager(this, numColumns);
        // Every item takes one column, which ItemDividerDecoration's row arithmetic assumes when
        // it uses numColumns as the span count.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemDividerDecoration(adapter, numColumns));
        recyclerView.setAdapter(adapter);
        // startActionMode and resetState toggle this same lookup, so the tracker treats touches as
        // selection only while multi-select is on.
        selectionListener = new ArchivedBookSelectionListener(recyclerView);
        SelectionTracker<CatalogId> selectionTracker = presenter.createSelectionTracker(recyclerView, adapter.getItemProvider(), selectionListener);
        // Every bind reads this tracker, so it must be set before the first layout pass binds
        // rows.
        adapter.setSelectionTracker(selectionTracker);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(IdResources.search, menu);
        inflater.inflate(IdResources.multi_select, menu);
        // The shared search menu carries a shopping-cart entry, which this screen removes.
        menu.removeItem(ViewIds.SearchMenu_shoppingCart);
        searchMenuItem = menu.findItem(ViewIds.SearchMenu_search);
        // Visibility follows menuShown because show methods may run before the menu exists.
        searchMenuItem.setVisible(menuShown);
        multiSelectMenuItem = menu.findItem(ViewIds.multi_select);
        multiSelectMenuItem.setVisible(menuShown);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(StringResources2.archived_books_query_hint));
        // The presenter is told only after both items exist, so a call such as showSearchQuery
        // finds a search item to expand.
        presenter.onOptionsMenuCreated();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter gets the first chance to handle the item; any id it does not handle goes
        // to the superclass.
        boolean processed = presenter.onMenuItemSelected(item.getItemId());
        return processed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        presenter.restoreState(state);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onContextAvailable(this);
    }

    @Override
    protected void onStop() {
        // The presenter is told before super.onStop, while the activity is still started.
        presenter.onContextUnavailable(this);
        super.onStop();
    }

    // OnQueryTextListener Methods //

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView, since onQueryTextChange already
        // passes each keystroke on.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change, including clearing the field, goes straight to the presenter.
        presenter.onSearchQueryChanged(newText);
        return false;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    // Private Methods //

    private void retryLoad(View view) {
        presenter.onContextAvailable(view.getContext());
    }

    private void onSignInClicked(View view) {
        LoginActivity.start(this);
    }

    private void refreshBooks() {
        presenter.loadBooks(this);
    }

    private void notifyAdapterChanged() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setToolbarVisible(boolean visible) {
        // INVISIBLE keeps the toolbar's layout space while the action mode bar shows, so the
        // content below does not move.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        toolbar.setVisibility(visibility);
    }

    private void startActionMode(@NonNull Context context, @NonNull SelectionTracker<CatalogId> selectionTracker) {
        // Selection is enabled on the adapter and the lookup before the action mode starts, then
        // every row is rebound so it draws in selection mode.
        actionMode = new MultiSelectActionMode(context, selectionTracker);
        adapter.setSelectionEnabled(true);
        selectionListener.setSelectionEnabled(true);
        setToolbarVisible(false);
        startSupportActionMode(actionMode);
        notifyAdapterChanged();
    }

    /**
     * Maps a touch to the row under it for SelectionTracker, or to null over empty space.
     */
    static class ArchivedBookSelectionListener extends ItemDetailsLookup<CatalogId> {
        private final RecyclerView recyclerView;
        private boolean selectionEnabled;

        ArchivedBookSelectionListener(@NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            selectionEnabled = false;
        }

        @Override
        public @Nullable ItemDetailsLookup.ItemDetails<CatalogId> getItemDetails(@NonNull MotionEvent event) {
            View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (childView != null) {
                // Assumes every child holder is a BindableViewHolder; the position and key are
                // captured at touch time.
                BindableViewHolder<CatalogId> bindableViewHolder = (BindableViewHolder<CatalogId>) recyclerView.getChildViewHolder(childView);
                final int position = bindableViewHolder.getAdapterPosition();
                final CatalogId key = bindableViewHolder.getItem();
                return new ItemDetailsLookup.ItemDetails<CatalogId>() {
                    @Override
                    public int getPosition() {
                        return position;
                    }

                    @Override
                    public boolean inSelectionHotspot(@NonNull MotionEvent event) {
                        // Any touch on a row counts as a selection hotspot only while selection is
                        // enabled, so in multi-select mode plain taps select items.
                        return selectionEnabled;
                    }

                    @Override
                    public @Nullable CatalogId getSelectionKey() {
                        return key;
                    }
                };
            } else {
                return null;
            }
        }

        public void setSelectionEnabled(boolean selectionEnabled) {
            this.selectionEnabled = selectionEnabled;
        }
    }

    /**
     * Adds no spacing. getItemOffsets serves as a per-row hook that hides the divider on items in
     * the last grid row.
     */
    static class ItemDividerDecoration extends RecyclerView.ItemDecoration {
        private final ArchivedBooksAdapter adapter;
        private final int spanCount;

        ItemDividerDecoration(ArchivedBooksAdapter adapter, int spanCount) {
            this.adapter = adapter;
            this.spanCount = spanCount;
        }

        private boolean isLastRow(int position) {
            int itemCount = adapter.getItemCount();
            final int nextPosition = position + 1;
            // Checks whether the row boundary after position lies at or past the end. With 7 items
            // and 3 columns, position 6 gives nextPosition 7, and i=2 reaches 9, which is at least
            // 7 and divisible by 3, so the result is true. Position 5 gives 6, 7 and 8: 6 is below
            // 7, and 7 and 8 are not multiples of 3, so the result is false.
            for (int i = 0; i < spanCount; i++) {
                if (nextPosition + i >= itemCount && (nextPosition + i) % spanCount == 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            // The position comes from the adapter, so it follows data changes; a row without a
            // divider view is left alone.
            int position = parent.getChildAdapterPosition(view);
            View divider = view.findViewById(ViewIds.itemDivider);
            if (divider != null) {
                int visibility = isLastRow(position) ? View.INVISIBLE : View.VISIBLE;
                divider.setVisibility(visibility);
            }
        }
    }
}
