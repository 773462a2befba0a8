package com.elnovel.ui.widget.sectionedpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.resources.BoolRes;
import app.resources.StringResources2;
import app.account.SessionManager;
import app.core.analytics.AnalyticsEvent;
import app.async.BackgroundTask;
import app.comics.ImageCacheManager;
import app.util.AppLog;
import com.google.common.collect.Lists;
import com.google.common.base.Preconditions;

import com.android.volley.toolbox.ImageLoader;
import com.elnovel.catalog.series.SeriesDetailActivity;
import com.elnovel.catalog.series.SeriesSummaryListItemView;
import com.elnovel.catalog.storyarcs.StoryArcDetailActivity;
import com.elnovel.catalog.storyarcs.StoryArcsSummaryListItemView;
import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.catalog.StorylineSummary;
import com.elnovel.client.catalog.sectionedpage.Section;
import com.elnovel.client.catalog.sectionedpage.SectionedPage;
import com.elnovel.client.catalog.sectionedpage.Style;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.navigation.NavigationDelegate;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.elnovel.ui.store.issues.IssueSummaryCellView;

import java.util.ArrayList;
import java.util.List;

/**
* Data adapter implementation used to convert a collection of sections into a list of rows.
*/

public class SectionedPageAdapter<T extends Parcelable> extends BaseAdapter {
    private ImageLoader imageLoader;
    private NavigationDelegate navigationDelegate;
    private LibraryManager library;
    private boolean selectionEnabled;
    private boolean expandAll;
    private ImageCacheManager tracker;
    private int columns;
    // Reference to the list of sections powering the adapter.
    private List<Section<T>> sections;
    // Client passed to the series and story arc views when binding them.
    private SessionManager comicClient;
    private Style style;
    // Keeps a list of all the included ids that have been selected by the user.
    private List<String> selectedIds;
    // The click and selection listeners for the page.
    private View.OnLongClickListener longClickListener;
    private SectionedPageView.SelectionListener selectionListener;
    // The list of rows that power the getView method of this listAdapter. The list will contain
    // both headers and rows of data.
    private List<PageRow<T>> rows;
    private PurchaseManager purchaseManager;
    // Setup up the row adapter. There will be a row adapter for each of the sectioned page
    // item types.
    private RowAdapter<IssueSummary> issueRowAdapter = new RowAdapter<IssueSummary>() {
        @Override
        public View bindView(final IssueSummary summary, View convertView, ViewGroup parent) {
            IssueSummaryCellView view;
            // Any convertView that is not an issue cell, such as a padding FrameLayout, is dropped
            // and a new cell is created.
            if (convertView == null || !(convertView instanceof IssueSummaryCellView)) {
                view = new IssueSummaryCellView(parent.getContext());
            } else {
                view = (IssueSummaryCellView) convertView;
            }

            // Views are recycled, so the checked state is reset from selectedIds on every bind
            // instead of being kept from an earlier item.
            view.setChecked(selectedIds.contains(summary.getId()));

            // Bind the data to the view.
            view.bind(summary, getNavigationDelegate(), getPurchaseManager(), getTracker(),
                    getLibrary(), imageLoader);

            // Set the listeners.
            view.setOnClickListener(
                    view1 -> handleClick(summary, view1)
            );

            view.setOnLongClickListener(longClickListener);

            return view;
        }

        private void handleClick(IssueSummary summary, View view) {
            // Either add the id to the selection list or start a new issue summary activity.
            if (selectionEnabled) {
                // The bound cell views receive setChecked, so the clicked view is treated as
                // Checkable here.
                Checkable checkable = (Checkable) view;
                // The view is toggled first and its new state then decides whether the id is added
                // or removed, so the list follows what is on screen.
                checkable.toggle();
                if (checkable.isChecked()) {
                    selectedIds.add(summary.getId());
                } else {
                    selectedIds.remove(summary.getId());
                }

                if (selectionListener != null) {
                    // The listener is called after selectedIds has been updated, so it sees the
                    // new selection.
                    selectionListener.onSelectionChanged(view);
                }
            } else {
                IssueDetailActivity.start(view.getContext(), summary.getId());
            }
        }
    };
    private RowAdapter<SeriesSummary> seriesRowAdapter = new RowAdapter<SeriesSummary>() {
        @Override
        public View bindView(
                final SeriesSummary summary,
                View convertView,
                ViewGroup parent
        ) {
            SeriesSummaryListItemView view;
            if (convertView == null || !(convertView instanceof SeriesSummaryListItemView)) {
                view = new SeriesSummaryListItemView(parent.getContext());
            } else {
                view = (SeriesSummaryListItemView) convertView;
            }

            // Update the checkable state.
            view.setChecked(selectedIds.contains(summary.getId()));

            // Bind the data to the view.
            view.bind(summary, comicClient, imageLoader);

            // Set the listeners.
            view.setOnClickListener(view1 -> handleClick(summary, view1));
            view.setOnLongClickListener(longClickListener);

            return view;
        }

        private void handleClick(SeriesSummary summary, View view) {
            // Either add the id to the selection list or start a new series detail activity.
            if (selectionEnabled) {
                Checkable checkable = (Checkable) view;
                checkable.toggle();
                if (checkable.isChecked()) {
                    selectedIds.add(summary.getId());
                } else {
                    selectedIds.remove(summary.getId());
                }

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(view);
                }
            } else {
                SeriesDetailActivity.startDetail(view.getContext(), summary.getId());
            }
        }
    };
    private RowAdapter<StorylineSummary> storylineRowAdapter = new RowAdapter<StorylineSummary>() {
        @Override
        public View bindView(
                final StorylineSummary summary,
                View convertView,
                ViewGroup parent
        ) {
            StoryArcsSummaryListItemView view;
            if (convertView == null || !(convertView instanceof StoryArcsSummaryListItemView)) {
                view = new StoryArcsSummaryListItemView(parent.getContext());
            } else {
                view = (StoryArcsSummaryListItemView) convertView;
            }

            // Update the checkable state.
            view.setChecked(selectedIds.contains(summary.getId()));

            // Bind the data to the view.
            view.bind(summary, getComicClient(), imageLoader);

            // Set the listeners.
            view.setOnClickListener(view1 -> handleClick(summary, view1));
            view.setOnLongClickListener(longClickListener);

            return view;
        }

        private void handleClick(StorylineSummary summary, View view) {
            // Either add the id to the selection list or start a new story arc detail activity.
            if (selectionEnabled) {
                Checkable checkable = (Checkable) view;
                checkable.toggle();
                if (checkable.isChecked()) {
                    selectedIds.add(summary.getId());
                } else {
                    selectedIds.remove(summary.getId());
                }

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(view);
                }
            } else {
                StoryArcDetailActivity.start(view.getContext(), summary.getId());
            }
        }
    };

    SectionedPageAdapter(
            SectionedPage sectionedPage,
            NavigationDelegate navigationDelegate,
            PurchaseManager purchaseManager,
            ImageCacheManager tracker,
            LibraryManager library,
            int columns,
            ImageLoader imageLoader
    ) {
        // Validate required parameters.
        Preconditions.checkNotNull(navigationDelegate, (
                "Cannot instantiate a sectioned page adapter with a null navigation delegate."
        ));

        Preconditions.checkNotNull(purchaseManager, (
                "Cannot instantiate a sectioned page adapter with a null purchase manager."
        ));

        Preconditions.checkNotNull(purchaseManager.getComicClient(), (
                "Cannot instantiate a sectioned page adapter with a null comic client."
        ));

        // Validate data.
        Preconditions.checkNotNull(sectionedPage, (
                "Cannot instantiate a sectioned page adapter with a null sectioned page."
        ));

        Preconditions.checkNotNull(sectionedPage, (
                "Cannot instantiate a sectioned page adapter with null sections."
        ));

        Preconditions.checkNotNull(imageLoader, (
                ("Cannot instantiate a sectioned page adapter with a null image loader.")
        ));

        // Set the fields.
        this.expandAll = false;
        this.imageLoader = imageLoader;
        this.navigationDelegate = navigationDelegate;
        this.purchaseManager = purchaseManager;
        this.tracker = tracker;
        this.library = library;

        // The comic client is read once here and passed to the series and story arc views when
        // they are bound.
        this.comicClient = purchaseManager.getComicClient();
        // The adapter keeps the page's own list of sections, so a rebuild in notifyDataSetChanged
        // reads whatever the page holds at that time.
        this.sections = sectionedPage;
        this.style = sectionedPage.getStyle();

        this.selectedIds = Lists.newArrayList();

        // A column count below 1 is raised to 1, so the partitioning and the per-column loop in
        // getRowView always have at least one cell to fill.
        if (columns < 1) {
            this.columns = 1;
        } else {
            this.columns = columns;
        }

        // Build the rows.
        this.rows = buildRows(this.sections, this.columns, expandAll);
    }

    /**
     * Turns each non-empty section into one header row followed by item rows of at most `columns`
     * items. For example, with 3 columns, a cap of 2 rows and 7 items, the section gives a header,
     * then rows of 3 and 3, and the seventh item is left out. With expandAll set, the same section
     * gives rows of 3, 3 and 1.
     */
    private List<PageRow<T>> buildRows(List<Section<T>> sections, int columns, boolean expandAll) {
        List<PageRow<T>> rows = Lists.newArrayList();
        for (Section<T> section : sections) {
            // Empty sections get no header and no rows. An empty item row would also break
            // getRowAdapter, which reads the first item.
            if (section.size() < 1) {
                continue;
            }
            // Maximum number of content pieces.
            int max = columns * section.getMaxRows();

            PageRow<T> scanner = new PageRow<>(section);
            rows.add(scanner);

            List<T> partialContent = section;
            // A max of 0 or less (getMaxRows not positive) means no cap, so the whole section is
            // shown. A section already within the cap is not cut either.
            if (!expandAll && max <= section.size() && max > 0) {
                partialContent = section.subList(0, max);
            }

            // A section that fits in one row becomes a single row without being partitioned.
            if (partialContent.size() <= columns) {
                rows.add(new PageRow<>(partialContent));
            } else {
                // Each group becomes one grid row. The last group of a section may be shorter than
                // `columns`, and getRowView pads it with empty cells.
                List<List<T>> groups = Lists.partition(partialContent, columns);
                for (List<T> group : groups) {
                    rows.add(new PageRow<>(group));
                }
            }
        }

        return rows;
    }

    private View getHeaderView(Section<T> section, View convertView, ViewGroup parent) {
        // Either use the existing view or instantiate a new one.
        SectionedPageHeaderItemView view;
        if (convertView == null || !(convertView instanceof SectionedPageHeaderItemView)) {
            view = new SectionedPageHeaderItemView(parent.getContext());
        } else {
            view = (SectionedPageHeaderItemView) convertView;
        }

        // Bind the data.
        view.setTitle(section.getTitle().toString());

        // Calculate the subtitle.
        int visibleCount = getVisibleCount(section);
        int totalCount = section.size();

        Resources resources = parent.getResources();

        view.setSubtitle(
                resources.getString(StringResources2.sectioned_page_header_item_subtitle, visibleCount, totalCount)
        );

        // Are there additional content pieces to see?
        boolean hasAdditionalItems = visibleCount < totalCount;
        view.setShowSeeAll(hasAdditionalItems);

        // "Add all to cart" needs every item to be visible, purchasing to be enabled in config,
        // and the section to hold issues.
        boolean canAddAll = false;
        if (!hasAdditionalItems
                && resources.getBoolean(BoolRes.app_config_cmx_purchasing_enabled)) {
            canAddAll = canAddAllToCart(section);
        }

        // Set up the show add all if there are no additional items, purchasing is enabled,
        // and the list of items is a list of issues.
        if (canAddAll) {

            view.setShowAddAllToCart(true);
            view.setAddAllToCartClickListener(view1 -> addAllToCart(section, view1));
        } else {

            view.setShowAddAllToCart(false);
            // The click listener is cleared so a recycled header does not keep the add-all action
            // of another section.
            view.setAddAllToCartClickListener(null);
        }

        if (this.style != null && this.style.getTextColor() != null) {
            int textColor = this.style.getTextColor().getColorInt();
            view.setTextColor(textColor);
        }

        return view;
    }

    /**
     * Fills exactly `columns` cells on a recycled or new row view. Cells past the end of `items`
     * get an empty FrameLayout, so a short last row keeps the same cell widths as a full one.
     */
    private View getRowView(List<T> items, View convertView, ViewGroup parent) {

        // The view type count is not overridden, so convertView may be a header or any other row
        // view. Only a SectionedPageListItemView is reused.
        if (convertView == null || !(convertView instanceof SectionedPageListItemView)) {
            convertView = new SectionedPageListItemView(parent.getContext());
        }

        // The adapter is chosen from the first item, so every item in a row has to be of the same
        // summary type.
        RowAdapter rowAdapter = getRowAdapter(items);
        SectionedPageListItemView view = ((SectionedPageListItemView) convertView);

        for (int i = 0; i < columns; i++) {
            View existingView = view.getItemView(i);

            View itemView;
            if (i >= items.size()) {
                if (existingView == null || !(existingView instanceof FrameLayout)) {
                    itemView = new FrameLayout(parent.getContext());
                } else {
                    itemView = existingView;
                }
            } else {
                itemView = rowAdapter.bindView(items.get(i), existingView, view);
            }

            // A new view is swapped in only when the cell's view was replaced. A reused view stays
            // where it is.
            if (itemView != existingView) {
                if (existingView != null) {
                    ((ViewGroup) existingView.getParent()).removeView(existingView);
                }

                // Width 0 with weight 1 gives each cell an equal share of the row, for example a
                // third each with 3 columns.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.weight = 1;


                view.addItemView(itemView, i, params);
            }
        }

        return convertView;
    }

    private LibraryManager getLibrary() {
        return library;
    }

    private NavigationDelegate getNavigationDelegate() {
        return navigationDelegate;
    }

    //------------------------------------------------------------------------------------------
    // Private Helper Methods
    //------------------------------------------------------------------------------------------

    private RowAdapter getRowAdapter(List<T> items) {

        Preconditions.checkNotNull(items, "Cannot get row adapter for a null collection of items.");

        // `items` must not be empty. Types other than the three summary types throw
        // IllegalArgumentException.
        T item = items.get(0);

        if (item instanceof IssueSummary) {
            return issueRowAdapter;
        }

        if (item instanceof SeriesSummary) {
            return seriesRowAdapter;
        }

        if (item instanceof StorylineSummary) {
            return storylineRowAdapter;
        }

        throw new IllegalArgumentException(
                "Cannot get row adapter for item: " + item.toString()
        );
    }

    /**
     * For a positive row cap this matches the number of items buildRows lays out. For example, 7
     * items with a cap of 2 rows in 3 columns gives 6.
     */
    private int getVisibleCount(Section<T> section) {
        if (expandAll || section.getMaxRows() <= 0) {
            return section.size();
        }

        return Math.min(section.size(), section.getMaxRows() * columns);
    }


    /**
     * Can we add this section (which should be only issues) to the cart?
     */
    private boolean canAddAllToCart(Section<T> section) {
        // Only the first item is checked to decide whether the whole section holds issues.
        if (section == null || section.isEmpty()) {
            return false;
        }
        return (section.get(0) instanceof IssueSummary);
    }

    /**
     * Adds all issues in the given section to the cart on a background task and fires an
     * analytics event.
     */
    private void addAllToCart(Section section, View v) {
        // add to cart.
        Context context = v.getContext();
        ComicsApp comicsApp = (ComicsApp) context.getApplicationContext();
        // Without device account credentials nothing is added and no analytics event is logged.
        if (comicsApp.getPurchaseManager().getDeviceAccountCredentials() == null) {
            AppLog.verbose("AddAllToCart", "deviceAccountCredentials is null");
            return;
        }

        AddAllToCartParams params = new AddAllToCartParams();

        params.purchaseManager = comicsApp.getPurchaseManager();
        params.account = comicsApp.getPurchaseManager().getDeviceAccountCredentials();
        // The activity comes from the navigation delegate at click time and is handed to the
        // purchase manager on the background task.
        params.activity = getNavigationDelegate().getActivity();
        params.issues = section;

        // start the task
        new AddAllToCartTask().execute(params);

        // fire the event.  in this case, we actually don't know if the addition will be successful,
        // so that we don't hold up the redraw.
        AnalyticsEvent event;
        AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(
                "Added All to Cart"
        );
        builder.addAttribute("Header", section.getTitle().toString());
        event = builder.build();
        comicsApp.getAnalytics().logEvent(event);
    }

    //========================================================================================
    // private interface RowAdapter<T>
    //========================================================================================

    private interface RowAdapter<T extends Parcelable> {

        View bindView(T item, View convertView, ViewGroup parent);
    }
    //========================================================================================
    // Override Methods
    //========================================================================================

    @Override public boolean areAllItemsEnabled() {
        return true;
    }

    @Override public int getCount() {
        return rows.size();
    }

    @Override public Object getItem(int position) {
        return rows.get(position).getValue();
    }

    /**
     * Ids are row positions, so they change whenever the rows are rebuilt.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Look up the row for this position.
        PageRow<T> row = rows.get(position);

        // Three possible values:
        //    A list of items that populates all columns of the grid.
        //    A list of items that only partially fills the grid ( the last row of a section ).
        //    A section wrapped in a PageRow to identify when a new section has been reached.

        if (row.isSection()) {
            return getHeaderView((Section<T>) row.getValue(), convertView, parent);
        } else {
            return getRowView((List<T>) row.getValue(), convertView, parent);
        }
    }

    /**
     * Replaces the list without notifying, so visible check marks stay until the rows are rebound.
     */
    void clearSelection() {
        selectedIds = Lists.newArrayList();
    }

    /*
     * Returns true for all section header rows when those headers render a see all button indicating
     * that more items can be loaded from a section.
     */
    @Override
    public boolean isEnabled(int position) {
        // Only header rows with hidden items report as enabled. Item rows return false because
        // their cell views handle their own clicks.
        PageRow<T> row = rows.get(position);

        // Is this row a section header?
        if (row.isSection()) {
            Section<T> section = (Section<T>) row.getValue();
            return getVisibleCount(section) < section.size();
        }

        return false;
    }

    protected SessionManager getComicClient() {
        return comicClient;
    }

    protected ImageCacheManager getTracker() {
        return tracker;
    }

    /*
    * Re-builds the list of rows every time that notifyDataSetChanged is called.
    */
    @Override public void notifyDataSetChanged() {
        // The rows are rebuilt before super is called, so getCount and getView already reflect the
        // new data when observers react.
        rows = buildRows(sections, columns, expandAll);
        super.notifyDataSetChanged();
    }

    protected PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes affect the adapter.
     */
    List<String> getSelectedIds() {
        return selectedIds;
    }

    /*
    * Listener Setters.
    */
    void setLongClickListener(View.OnLongClickListener onLongClickListener) {
        longClickListener = onLongClickListener;
    }

    void setExpandAll(boolean expandAll) {
        // Does nothing when the value is unchanged, so no rebuild or redraw happens.
        if (this.expandAll != expandAll) {
            // Update the expand all value.
            this.expandAll = expandAll;

            // Re-populate the rows list.
            rows = buildRows(sections, columns, expandAll);

            // Notify of the change.
            this.notifyDataSetChanged();
        }
    }

    void setSelectionEnabled(boolean selectionMode) {
        selectionEnabled = selectionMode;
        if (!selectionMode) {
            // Leaving selection mode discards the selection. Cells already on screen show their
            // checked state until they are bound again.
            selectedIds = new ArrayList<>();
        }
    }

    void setSelectionListener(SectionedPageView.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
    //========================================================================================
    // private class PageRow<T>
    //========================================================================================

    // Represents a single row to be drawn in the grid. Could contain either a new section object
    // or a collection of items that belong in the next row.
    private static class PageRow<T extends Parcelable> {

        private Section<T> section;

        private List<T> list;

        PageRow(List<T> items) {
            this.list = items;
        }

        PageRow(Section<T> section) {
            this.section = section;
        }

        /**
         * Returns the wrapped object.
         *
         * @throws IllegalStateException if nothing is wrapped
         */
        public Object getValue() {
            // Each constructor sets exactly one field, so a row is either a list of items or a
            // section header.
            if (list != null) {
                return list;
            }
            if (section != null) {
                return section;
            }
            throw new IllegalStateException("No wrapped value.");
        }

        /**
         * Returns true if the row corresponds to a section header.
         */
        public boolean isSection() {
            return section != null;
        }
    }

    private static class AddAllToCartTask extends BackgroundTask<AddAllToCartParams, Void, Void> {

        @Override protected Void doInBackground(AddAllToCartParams... paramsSet) {
            // One try wraps the whole loop, so an exception skips any remaining parameter sets.
            // Failures are only logged and return nothing to the caller.
            try {
                for (AddAllToCartParams params : paramsSet) {
                    params.purchaseManager.addToCart(
                            params.activity,
                            params.issues,
                            params.account,
                            "store"
                    );
                }
            } catch (Exception e) {
                AppLog.debugWithThrowable("AddAllToCart", "error", e);
            }
            return null;
        }
    }

    /**
     * Filled on the calling thread before the task starts. The task only reads it.
     */
    private static class AddAllToCartParams {

        PurchaseManager purchaseManager;
        Activity activity;
        Account account;
        List<IssueSummary> issues;
    }
}
