/*
 * Shows the issues of one item group, series or header type in My Books, swapping a grid or list
 * child fragment into the content container to match the menu's view mode. The three factory
 * methods and saved state choose the group key or header type; onActivityCreated either restores a
 * child fragment or reads the arguments, and onStart decides whether to reload by comparing stored
 * device and borrow access stamps with current ones. Each reload starts one background task picked
 * by sort mode (purchase date, series or title), cancelling any other first, and the task's
 * onPostExecute writes itemGroup and itemGroupKey before passing the list to displayItems. Library
 * events, local broadcasts and menu changes all lead into reloadItems or loadItemGroups, and
 * listeners exist only between onStart and onStop.
 */
package com.elnovel.ui.mybooks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.resources.BoolRes;
import app.core.LayoutIds;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.core.background.TaskExecutors;
import app.util.AppLog;
import app.util.DeviceUtils;

import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.MyBooksMenuView.DisplayConfig;
import com.elnovel.ui.mybooks.grid.MyBooksIssuesGridFragment;
import com.elnovel.ui.mybooks.list.MyBooksGroupsListFragment.HeaderType;
import com.elnovel.ui.mybooks.list.MyBooksIssuesListFragment;
import com.elnovel.ui.mybooks.tasks.PurchaseDateGroupsTask;
import com.elnovel.ui.mybooks.tasks.SeriesIssuesTask;
import com.elnovel.ui.mybooks.tasks.SortableItem;
import com.elnovel.ui.mybooks.tasks.TitleGroupsTask;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.smartlists.views.BookAction;

import java.util.List;
import java.util.Map;

/**
 * Implements LibraryStore.Listener so issue downloads and removals in the application library
 * trigger reloads; the listener is added in onStart and removed in onStop.
 */
public class MyBooksIssuesDisplayFragment extends BaseMyBooksDisplayFragment
implements LibraryStore.Listener {

    /**
     * Key of the shown group; it doubles as the cache key on save, the series key for
     * SeriesLoadTask and the group or title id for the other two tasks.
     */
    private String itemGroupKey;
    /**
     * The list on screen, or null until a task finishes or a cache lookup succeeds; a null or
     * empty value leads to the no-issues message and blocks view switching.
     */
    private SortableList<String, String> itemGroup;
    /**
     * headerType is what loadItemGroups checks, and tasks clear it when cancelled; savedHeaderType
     * comes from arguments or saved state and is what reloadItems and onSaveInstanceState use.
     */
    private HeaderType headerType, savedHeaderType;

    /**
     * The current grid or list child; instanceof checks against it decide whether to update it in
     * place or replace it.
     */
    private BaseMyBooksFragment contentFragment;
    private MyBooksMenuView menuView;
    /**
     * Set when displayList arrives before any child exists; onActivityCreated replays the list
     * into a restored child when this is set.
     */
    private boolean hasPendingItems;

    /**
     * The application's LibraryStore, used for listener registration and getLastModified, separate
     * from the libraryStore field used for the cache and the load tasks.
     */
    private LibraryStore library;
    /**
     * Library modification stamp taken when device content was last loaded; onStart reloads when
     * it is null or older than the library's current stamp.
     */
    private Long deviceLastAccess;
    /**
     * Inventory cache access stamp taken at the last load while borrowing is enabled; onStart
     * reloads when the cache reports a newer one.
     */
    private Long borrowLastAccess;
    /**
     * Accumulates reasons to reload and is consumed and cleared by onStart.
     */
    private boolean needsRefresh;
    /**
     * At most one of these three tasks is left uncancelled, because every start method calls
     * cancelRunningTasks first.
     */
    private PurchaseDateLoadTask purchaseDateTask;
    private SeriesLoadTask seriesTask;
    private TitleLoadTask titleTask;

    /**
     * filterQuery is the search typed inside this view; topLevelFilterQuery comes from the
     * ARG_FILTER_QUERY argument and is passed to the purchase-date and title tasks as their base
     * filter.
     */
    private String filterQuery, topLevelFilterQuery;

    /**
     * Fragment Intent Arguments
     */
    private static final String ARG_HEADER_TYPE = "headerType";
    /**
     * Also used as the saved-state key for itemGroupKey, so onCreate reads it back from the bundle
     * under the same name.
     */
    private static final String ARG_ITEMGROUP = "itemGroupKey";
    private static final String ARG_SERIES_ID = "seriesId";
    private static final String ARG_MENU_DISPLAY_CONFIG = "menuDisplayConfig";
    private static final String ARG_FILTER_QUERY = "filterQuery";
    private static final String ARG_BOOK_INDEX = "bookIndex";

    /**
     * Fragment Save State
     */
    private static final String STATE_DEVICE_LAST_ACCESS = "deviceLastAccess";
    private static final String STATE_BORROW_LAST_ACCESS = "borrowLastAccess";
    private static final String STATE_TOP_LEVEL_FILTER_QUERY = "topLevelFilterQuery";

    /**
     * Fragment Tags
     */
    protected static final String TAG_CONTENT_FRAGMENT = "tag_activeFragment";
    /**
     * These tags serve both as child fragment manager tags and as bundle keys for putFragment and
     * getFragment.
     */
    protected static final String TAG_ISSUES_GRID = "tag_issuesGrid";
    protected static final String TAG_ISSUES_LIST = "tag_issuesList";

    /**
     * When true, a task that gets cancelled calls reloadItems at once; onCreate sets it, and
     * download events, archive or return broadcasts and onStop clear it.
     */
    private boolean shouldReload;
    /**
     * Carries shouldReload across onStop so onStart can restore it; null means there is nothing to
     * restore.
     */
    private Boolean shouldReloadBeforeStop;

    /**
     * With no group key or series id in the arguments, onActivityCreated takes the header branch,
     * hides the menu and shows the header list.
     */
    public static MyBooksIssuesDisplayFragment newInstanceForHeader(HeaderType headerType, DisplayConfig config) {
        MyBooksIssuesDisplayFragment fragment = new MyBooksIssuesDisplayFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_HEADER_TYPE, headerType);
        args.putParcelable(ARG_MENU_DISPLAY_CONFIG, config);
        args.putInt(ARG_BOOK_INDEX, 0);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The group list must already be in the libraryStore cache under itemGroupKey, because
     * onActivityCreated looks it up there; filterQuery becomes topLevelFilterQuery in onCreate on
     * first creation.
     */
    public static MyBooksIssuesDisplayFragment newInstanceForItemGroup(final String itemGroupKey, final DisplayConfig config
            , final String filterQuery, final int bookIndex) {
        MyBooksIssuesDisplayFragment fragment = new MyBooksIssuesDisplayFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ITEMGROUP, itemGroupKey);
        args.putParcelable(ARG_MENU_DISPLAY_CONFIG, config);
        args.putString(ARG_FILTER_QUERY, filterQuery);
        args.putInt(ARG_BOOK_INDEX, bookIndex);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The series id becomes itemGroupKey while itemGroup stays null, so onStart's needsRefresh
     * check starts the series load.
     */
    public static MyBooksIssuesDisplayFragment newInstanceForSeries(
            String seriesId, DisplayConfig config, String topLevelFilter, final int bookIndex){
        MyBooksIssuesDisplayFragment fragment = new MyBooksIssuesDisplayFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SERIES_ID, seriesId);
        args.putParcelable(ARG_MENU_DISPLAY_CONFIG, config);
        args.putString(ARG_FILTER_QUERY, topLevelFilter);
        args.putInt(ARG_BOOK_INDEX, bookIndex);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks for a child first through saved-state references, then by tag; a grid wins when both
     * exist, and a true result makes onActivityCreated skip reading arguments.
     */
    private boolean restoreChildFragments(Bundle savedInstanceState) {
        FragmentManager fm = getChildFragmentManager();

        MyBooksIssuesGridFragment gridFragment = null;
        MyBooksIssuesListFragment listFragment = null;

        if (savedInstanceState != null) {
            gridFragment = (MyBooksIssuesGridFragment) fm.getFragment(savedInstanceState, TAG_ISSUES_GRID);
            listFragment = (MyBooksIssuesListFragment) fm.getFragment(savedInstanceState, TAG_ISSUES_LIST);
        }

        if (gridFragment == null) {
            gridFragment = (MyBooksIssuesGridFragment) fm.findFragmentByTag(TAG_ISSUES_GRID);
        }

        if (listFragment == null) {
            listFragment = (MyBooksIssuesListFragment) fm.findFragmentByTag(TAG_ISSUES_LIST);
        }

        if (gridFragment != null) {
            contentFragment = gridFragment;
            return true;
        } else if (listFragment != null) {
            contentFragment = listFragment;
            return true;
        }

        return false;
    }

    /**
     * Calls super and saves the current item group, filters, access timestamps and child fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list itself goes into the libraryStore cache and only its key into the bundle, so
        // onCreate can fetch it back by that key.
        super.onSaveInstanceState(outState);

        if (itemGroup != null) {
            libraryStore.getCache().putList(itemGroupKey, itemGroup);
            outState.putString(ARG_ITEMGROUP, itemGroupKey);
        }

        if (savedHeaderType != null) {
            outState.putSerializable(ARG_HEADER_TYPE, savedHeaderType);
        }
        // Written again on its own so a series key still survives when no group has loaded yet.
        if (!TextUtils.isEmpty(itemGroupKey)) {
            outState.putString(ARG_ITEMGROUP, itemGroupKey);
        }

        if (!TextUtils.isEmpty(topLevelFilterQuery)) {
            outState.putString(STATE_TOP_LEVEL_FILTER_QUERY, topLevelFilterQuery);
        }

        if (!TextUtils.isEmpty(filterQuery)) {
            outState.putString(ARG_FILTER_QUERY, filterQuery);
        }

        if (deviceLastAccess != null) {
            outState.putLong(STATE_DEVICE_LAST_ACCESS, deviceLastAccess);
        }

        // The borrow stamp is saved only under the same config flag that onCreate checks before
        // reading it back.
        if (getResources().getBoolean(
                BoolRes.app_config_comics_unlimited_visibility_enabled) && borrowLastAccess != null) {
            outState.putLong(STATE_BORROW_LAST_ACCESS, borrowLastAccess);
        }

        // Only a child that is currently added is saved, since putFragment needs a fragment held
        // by this child manager.
        if (contentFragment != null && contentFragment.isAdded()) {
            if (contentFragment instanceof MyBooksIssuesGridFragment) {
                getChildFragmentManager().putFragment(outState, TAG_ISSUES_GRID, contentFragment);
            } else if (contentFragment instanceof MyBooksIssuesListFragment) {
                getChildFragmentManager().putFragment(outState, TAG_ISSUES_LIST, contentFragment);
            }
        }
    }

    /**
     * cancel(true) on a task still running leads to its onCancelled, which clears itemGroup and
     * headerType and calls reloadItems again while shouldReload is true.
     */
    private void cancelRunningTasks() {
        if (titleTask != null) {
            titleTask.cancel(true);
        }
        if (purchaseDateTask != null) {
            purchaseDateTask.cancel(true);
        }
        if (seriesTask != null) {
            seriesTask.cancel(true);
        }
    }

    /**
     * The title id is the current group key, which the task uses to pick the title group.
     */
    private void startTitleTask(SortOrder sortOrder, ContentType source, String filterQuery, String topLevelQuery, String titleId) {
        cancelRunningTasks();
        titleTask = new TitleLoadTask(sortOrder, source, titleId, filterQuery, topLevelQuery, libraryStore);
        titleTask.execute();
    }

    private void startPurchaseDateTask(SortOrder sortOrder, ContentType contentType, String filterQuery, String topLevelQuery, String groupKey) {
        cancelRunningTasks();
        purchaseDateTask =
                new PurchaseDateLoadTask(getActivity(), sortOrder, contentType, groupKey, filterQuery, topLevelQuery, libraryStore);
        purchaseDateTask.execute();
    }

    /**
     * The series key goes to execute rather than the constructor, so it arrives as the task's
     * input parameter.
     */
    private void startSeriesTask(final String seriesKey, SortOrder sortOrder, ContentType contentType, String filterQuery) {
        cancelRunningTasks();
        seriesTask = new SeriesLoadTask(sortOrder, contentType, filterQuery, libraryStore);
        seriesTask.execute(seriesKey);
    }

    /**
     * Setting headerType here means any later loadItemGroups call comes back to this method until
     * a cancelled task clears it.
     */
    private void showHeaderList(HeaderType headerType) {
        cancelRunningTasks();

        this.headerType = headerType;
        contentFragment = MyBooksIssuesListFragment.newInstanceForHeaderType(headerType);

        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.contentContainer, contentFragment, TAG_ISSUES_LIST)
                .commit();
    }

    /**
     * Header mode short-circuits to the header list and an empty key returns without touching the
     * action bar; otherwise stamps are taken before the task starts so onStart compares against
     * this load.
     */
    private void loadItemGroups(final String itemGroupKey, DisplayConfig config) {
        if (headerType != null) {
            showHeaderList(headerType);
            return;
        }

        if (TextUtils.isEmpty(itemGroupKey)) {
            return;
        }

        // The device stamp is refreshed only for device content; for other content types the
        // previous value is kept.
        if (config.contentType == ContentType.DEVICE) {
            deviceLastAccess = library.getLastModified();
        }

        if (isBorrowEnabled()) {
            borrowLastAccess = inventoryCache.getLastAccess();
        }

        // For a sort mode outside these three cases nothing loads, only a verbose log, yet the
        // action bar below is still updated.
        switch (config.sortMode) {
            case PURCHASE_DATE:
                startPurchaseDateTask(config.sortOrder, config.contentType, filterQuery, topLevelFilterQuery, itemGroupKey);
                break;
            case SERIES:
                startSeriesTask(itemGroupKey, config.sortOrder, config.contentType, filterQuery);
                break;
            case TITLE:
                startTitleTask(config.sortOrder, config.contentType, filterQuery, topLevelFilterQuery, itemGroupKey);
                break;

            default:
                AppLog.verbose("MyBooksIssuesDisplayFragment",
                        String.format("Cannot fetch item groups for given display config. [config=%s]", config.toString()));
                break;
        }
        ((MyBooksActivity) getActivity()).updateActionBar(config, filterQuery);
    }

    /**
     * A null or empty group shows the no-issues message and leaves the content hidden and the
     * current child untouched.
     */
    private void displayItems(SortableList<String, String> itemGroup, DisplayConfig config) {
        if (itemGroup == null || itemGroup.isEmpty()) {
            showNoIssuesMessage();
            return;
        }

        // With no child yet, the list is cached under its key so a newly created child can read it
        // from the cache.
        if (contentFragment == null) {
            libraryStore.getCache().putList(itemGroup.getKey(), itemGroup);
        }

        // A matching child is updated in place, while a child of the other type is replaced
        // through showGridFragment or showListFragment.
        if (config.viewMode == DisplayMode.GRID) {
            if (!(contentFragment instanceof MyBooksIssuesGridFragment)) {
                showGridFragment(itemGroup, config);
            } else {
                ((MyBooksIssuesGridFragment) contentFragment).setItemGroup(itemGroup);
            }
        } else {
            if (!(contentFragment instanceof MyBooksIssuesListFragment)) {
                showListFragment(itemGroup, config);
            } else {
                ((MyBooksIssuesListFragment) contentFragment).showItemList(itemGroup);
            }
        }

        hideProgressBar();
        setContentVisible(true);
    }

    /**
     * Reuses a grid already tagged in the child manager, which keeps its state; otherwise it
     * builds one from the group, the menu config and the current indices.
     */
    private void showGridFragment(SortableList<String, String> itemGroup, DisplayConfig config) {
        MyBooksIssuesGridFragment fragment =
                (MyBooksIssuesGridFragment) getChildFragmentManager().findFragmentByTag(TAG_ISSUES_GRID);

        // getBookIndex is evaluated while contentFragment still holds the outgoing child, so the
        // book position carries over to the new grid.
        contentFragment = (fragment != null) ? fragment
                : MyBooksIssuesGridFragment.newInstance(itemGroup, config.sortMode,
                config.sortOrder, config.contentType, getGroupIndex(), getBookIndex());

        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.contentContainer, contentFragment, TAG_ISSUES_GRID)
                .commit();
    }

    /**
     * The new list fragment receives only the group's key, so it depends on the list being in the
     * cache.
     */
    private void showListFragment(SortableList<String, String> itemGroup, DisplayConfig config) {
        MyBooksIssuesListFragment fragment =
                (MyBooksIssuesListFragment) getChildFragmentManager().findFragmentByTag(TAG_ISSUES_LIST);

        contentFragment = (fragment != null) ? fragment
                : MyBooksIssuesListFragment.newInstanceForItemGroup(itemGroup.getKey(),
                config.sortMode, config.sortOrder, config.contentType, getBookIndex());

        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.contentContainer, contentFragment, TAG_ISSUES_LIST)
                .commit();
    }

    private void showNoIssuesMessage() {
        showMessage(StringResources2.purchases_no_matching_issues);
        setContentVisible(false);
    }

    /**
     * Choosing the mode already shown does nothing but refresh visibility, because each branch
     * acts only when the current child is of the other type.
     */
    private void switchView(DisplayMode newViewMode) {
        if (itemGroup == null || itemGroup.isEmpty()) {
            showNoIssuesMessage();
            return;
        }

        DisplayConfig config = menuView.getDisplayConfig();

        // GRID rebuilds from the items the list child holds; LIST on a tablet pops the parent back
        // stack and swaps in a fresh MyBooksDisplayFragment, while on a phone it shows the grid's
        // group as a list.
        switch (newViewMode) {
            case GRID:
                if (contentFragment instanceof MyBooksIssuesListFragment) {
                    final MyBooksIssuesListFragment fragment = (MyBooksIssuesListFragment) contentFragment;
                    final SortableList<String, String> items = fragment.getItems();
                    displayItems(items, config);
                }
                break;

            case LIST:
                if (contentFragment instanceof MyBooksIssuesGridFragment) {
                    if(DeviceUtils.isTablet(getActivity())) {
                        final FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.popBackStack();
                        fragmentManager.beginTransaction()
                            .replace(ViewIds.contentContainer
                                    , MyBooksDisplayFragment.newInstance(config, getGroupIndex(), getBookIndex())
                                    , TAG_CONTENT_FRAGMENT).commit();
                    }
                    else {
                        final SortableList<String, String> selectedItemGroup =
                                ((MyBooksIssuesGridFragment) contentFragment).getItemGroup();
                        displayItems(selectedItemGroup, config);
                    }
                }
                break;
        }

        setContentVisible(true);
    }

    /**
     * The progress bar is requested only when nothing is shown yet and the menu shows all content.
     */
    @Override
    protected void onLoadEmpty() {
        if ((itemGroup == null || itemGroup.isEmpty()) && menuView.getDisplayConfig().contentType == ContentType.ALL) {
            requestShowProgressBar();
        }
    }

    /**
     * Reloads the header list or the current item group.
     */
    @Override
    public void reloadItems() {
        // savedHeaderType, not headerType, picks the header path, so a view started for a header
        // stays one after tasks clear headerType.
        if (savedHeaderType != null) {
            showHeaderList(savedHeaderType);
        } else {
            loadItemGroups(itemGroupKey, menuView.getDisplayConfig());
        }
    }

    // LibraryStore.Listener

    @Override
    public void onIssueDownloaded(ComicFileIssueIdentifier issueId) {
        // shouldReload is cleared first so a task cancelled by this reload does not start a second
        // one from onCancelled.
        shouldReload = false;
        reloadItems();
    }

    @Override
    public void onIssueRemoved(ComicFileIssueIdentifier issueId) {
        // Only the device view reloads on removal, and only when a group is shown and no filter is
        // active.
        if (menuView.getDisplayConfig().contentType == ContentType.DEVICE) {
            if (itemGroup != null && TextUtils.isEmpty(filterQuery)) {
                reloadItems();
            }
        }
    }

    @Override
    public int getBookIndex() {
        // Returns 0 when no child exists, which factory callers and onPause then pass on.
        return (contentFragment != null)? contentFragment.getBookIndex() : 0;
    }

    @Override
    public String getGroupIndex() {
        return itemGroupKey;
    }

    @Override
    public void setItemGroups(Map<String, List<SortableList<String, String>>> itemGroups) {
    }

    /**
     * itemGroup must be non-null because its key is read at once; without a child the list is
     * stored and flagged for onActivityCreated to replay.
     */
    @Override
    public void displayList(final String groupIndex, int bookIndex, SortableList<String, String> itemGroup) {
        this.itemGroup = itemGroup;
        this.itemGroupKey = itemGroup.getKey();

        if (contentFragment != null) {
            contentFragment.displayList(groupIndex, bookIndex, itemGroup);
        } else {
            hasPendingItems = true;
        }
    }

    @Override
    public void setFilterQuery(String query) {
        // A change between null and empty counts as no change, e.g. current "" and new null
        // returns early; equal strings also return.
        final boolean noFilterToNoFilter = TextUtils.isEmpty(this.filterQuery) && TextUtils.isEmpty(query);
        if (noFilterToNoFilter || TextUtils.equals(filterQuery, query)) {
            return;
        }

        this.filterQuery = query;
        // shouldReload is true only when the filter is cleared, so a load cancelled during typing
        // is retried only for the unfiltered view.
        shouldReload = TextUtils.isEmpty(this.filterQuery);
        reloadItems();
    }

    @Override
    public String getFilterQuery() {
        return this.filterQuery;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /*================================================
     * Fragment Lifecycle
     ================================================*/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The application LibraryStore is fetched here because it needs the activity; onStart
        // depends on it being set.
        super.onActivityCreated(savedInstanceState);

        library =
                ((ComicsApp) getActivity().getApplication()).getLibraryStore();

        // With a restored child, arguments are ignored, pending items are replayed with book index
        // 0 and the progress bar hides if a group is shown.
        boolean restoreChild = restoreChildFragments(savedInstanceState);
        if (!restoreChild) {
            DisplayConfig defaultDisplayConfig = null;

            Bundle arguments = getArguments();
            // The argument config is applied to the menu before anything loads, since every later
            // load reads menuView's config.
            if (arguments != null) {
                defaultDisplayConfig = arguments.getParcelable(ARG_MENU_DISPLAY_CONFIG);
                if (defaultDisplayConfig != null) {
                    menuView.setDisplayConfig(defaultDisplayConfig);
                }
            }

            // Series id comes before header type, which comes before item group; the header branch
            // also hides the menu and shows the header list at once.
            if (arguments != null && arguments.containsKey(ARG_SERIES_ID)) {
                itemGroupKey = arguments.getString(ARG_SERIES_ID);
            } else if (arguments != null && arguments.containsKey(ARG_HEADER_TYPE)) {
                menuView.setVisibility(View.GONE);
                savedHeaderType = (HeaderType) arguments.getSerializable(ARG_HEADER_TYPE);
                showHeaderList(savedHeaderType);
            } else if (arguments != null && arguments.containsKey(ARG_ITEMGROUP)){
                itemGroupKey = arguments.getString(ARG_ITEMGROUP);
                itemGroup = libraryStore.getCache().getList(itemGroupKey);
            }
        }
        else {
            if (hasPendingItems) {
                contentFragment.displayList(getGroupIndex(), 0, itemGroup);
            }
            if (itemGroup != null && !itemGroup.isEmpty()) {
                hideProgressBar();
            }
        }
        // Forces a first load unless a sync is running, when no group is held or the fragment is
        // fresh; onStart adds further reasons.
        needsRefresh = !syncOngoing
                && (itemGroup == null || savedInstanceState == null);
    }

    /**
     * shouldReload starts true so the first cancelled task retries; saved state restores keys and
     * filters and fetches the group from the cache, while a fresh start clears the filter and
     * reads the top-level filter from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        shouldReload = true;
        libraryStore = LibraryManager.getInstance(getContext());

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_HEADER_TYPE)) {
                savedHeaderType = (HeaderType)
                        savedInstanceState.getSerializable(ARG_HEADER_TYPE);
            }
            if(savedInstanceState.containsKey(ARG_ITEMGROUP)){
                itemGroupKey = savedInstanceState.getString(ARG_ITEMGROUP);
                itemGroup = libraryStore.getCache().getList(itemGroupKey);

            }

            if (savedInstanceState.containsKey(ARG_FILTER_QUERY)) {
                filterQuery = savedInstanceState.getString(ARG_FILTER_QUERY);
            }

            if (savedInstanceState.containsKey(STATE_TOP_LEVEL_FILTER_QUERY)) {
                topLevelFilterQuery =
                        savedInstanceState.getString(STATE_TOP_LEVEL_FILTER_QUERY);
            }

            if (savedInstanceState.containsKey(STATE_DEVICE_LAST_ACCESS)) {
                deviceLastAccess = savedInstanceState.getLong(STATE_DEVICE_LAST_ACCESS);
            }

            // The borrow stamp is read only under the same config flag used when saving it.
            if (getResources().getBoolean(
                    BoolRes.app_config_comics_unlimited_visibility_enabled)
                    && savedInstanceState.containsKey(STATE_BORROW_LAST_ACCESS)) {
                borrowLastAccess = savedInstanceState.getLong(STATE_BORROW_LAST_ACCESS);
            }
        } else {
            deviceLastAccess = null;
            filterQuery = "";

            if(getArguments() != null) {
                topLevelFilterQuery = getArguments().getString(ARG_FILTER_QUERY);
            } else {
                topLevelFilterQuery = "";
            }

            hasPendingItems = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // menuView is created here and used by onActivityCreated, onStart and every load, so those
        // all need this view to exist first.
        View view = inflater.inflate(LayoutIds.fragment_my_books_display, container, false);

        menuView = (MyBooksMenuView) view.findViewById(ViewIds.mybooks_menu);
        // The sort mode picker is hidden, so onSortModeChanged is reached only if something else
        // changes the mode.
        menuView.setShowSortMode(false);
        menuView.setListener(new MyBooksMenuView.MenuListener() {
            @Override
            public void onViewModeChanged(DisplayMode newViewMode) {
                ComicsApp app = ((ComicsApp) getActivity().getApplicationContext());
                final Analytics analytics = app.getAnalytics();

                final AnalyticsEvent.AnalyticsEventBuilder builder =
                        new AnalyticsEvent.AnalyticsEventBuilder("Did switch view");
                builder.addParam("value", newViewMode.label);
                analytics.record(builder.build());

                switchView(newViewMode);
            }

            // With no group, the control is set to the opposite of the chosen order without a
            // callback, undoing the tap; e.g. choosing ASCENDING sets DESCENDING and nothing
            // loads.
            @Override
            public void onSortOrderChanged(SortOrder newSortOrder) {
                if (itemGroup == null) {

                    if (newSortOrder.equals(SortOrder.ASCENDING)) {
                        menuView.setSortDirectionWithoutCallback(SortOrder.DESCENDING);
                    } else {
                        menuView.setSortDirectionWithoutCallback(SortOrder.ASCENDING);
                    }
                    return;
                }

                loadItemGroups(itemGroup.getKey(), menuView.getDisplayConfig());
            }

            // Without a group the source toggle is flipped back the same way between ALL and
            // DEVICE; otherwise the group reloads before the analytics event is recorded.
            @Override
            public void onContentTypeChanged(ContentType newSource) {
                DisplayConfig config = menuView.getDisplayConfig();
                if (itemGroup == null) {
                    if (newSource.equals(ContentType.ALL)) {
                        menuView.setSourceWithoutCallback(ContentType.DEVICE);
                    } else {
                        menuView.setSourceWithoutCallback(ContentType.ALL);
                    }
                    return;
                }

                loadItemGroups(itemGroup.getKey(), config);

                ComicsApp app = ((ComicsApp) getActivity().getApplicationContext());
                final Analytics analytics = app.getAnalytics();
                final AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder("Did Toggle All_Device");
                builder.addParam("value", newSource.label);
                builder.addParam("location", "MyBooks_" + config.viewMode.label);
                analytics.record(builder.build());
            }

            // Reloads the current group under the new mode and logs the change with the current
            // view mode; it reads itemGroup's key directly.
            @Override
            public void onSortModeChanged(SortMode newSortMode) {
                DisplayConfig config = menuView.getDisplayConfig();
                loadItemGroups(itemGroup.getKey(), config);

                ComicsApp app = ((ComicsApp) getActivity().getApplicationContext());
                final Analytics analytics = app.getAnalytics();
                final AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder("Did change My Books sort");
                builder.addParam("value", newSortMode.label);
                builder.addParam("view", config.viewMode.label);
                analytics.record(builder.build());
            }
        });

        // In header mode the menu stays hidden, matching onActivityCreated's header branch.
        menuView.setVisibility(savedHeaderType != null ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onPause() {
        // Hands the current selection back to the target fragment.
        Fragment parentFragment = getTargetFragment();
        if (parentFragment instanceof BaseMyBooksFragment) {
            ((BaseMyBooksFragment) parentFragment).displayList(getGroupIndex(), getBookIndex(), itemGroup);
        }

        super.onPause();
    }

    /**
     * The reload menu item is hidden whenever it is present, and content visibility follows
     * whether a non-empty group is held.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem reloadItem = menu.findItem(ViewIds.StoreMenu_reload);
        if (reloadItem != null) {
            reloadItem.setVisible(false);
        }

        setContentVisible((itemGroup != null && !itemGroup.isEmpty()));
    }

    /*===============================================
     * Set up listeners
     ===============================================*/
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {

        // Archive or return actions reload the group with shouldReload cleared, so a task
        // cancelled by that reload does not trigger another.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("BookItemView.ChangeEvent".equals(action)) {
                int actionType = intent.getExtras().getInt("actionType", -1);
                if (actionType == BookAction.ARCHIVE.id
                        || actionType == BookAction.RETURNBOOK.id) {
                    shouldReload = false;
                    loadItemGroups(itemGroupKey, menuView.getDisplayConfig());
                }
            }

            else if ("requestSetMenuVisibility".equals(action)) {
                // Without the extra the menu is made visible.
                int visibility = intent.getIntExtra(
                        "menuVisibility", View.VISIBLE);
                menuView.setVisibility(visibility);
            }

            else if ("requestReload".equals(action)) {
                reloadItems();
            }
        }
    };

    /**
     * Restores shouldReload saved in onStop, registers the library listener and local receiver,
     * disables navigation, then reloads only if needsRefresh ends up true.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (shouldReloadBeforeStop != null) {
            shouldReload = shouldReloadBeforeStop;
            shouldReloadBeforeStop = null;
        }
        library.addListener(this, TaskExecutors.getDefault());

        IntentFilter filter = new IntentFilter("BookItemView.ChangeEvent");
        filter.addAction("requestBooksAction");
        filter.addAction("requestSetMenuVisibility");
        filter.addAction("requestReload");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(changeReceiver, filter);

        ((NavigationActivity)getActivity()).setNavigationEnabled(false);

        // Reload if the list hasn't been initialized.
        needsRefresh |= ((itemGroup == null) || (contentFragment == null));

        // Update list if device content was changed.
        if (menuView.getDisplayConfig().contentType == ContentType.DEVICE) {
            // Example: a stored stamp of 100 against a library stamp of 150 sets needsRefresh;
            // equal stamps leave it as it was.
            needsRefresh |= (deviceLastAccess == null)
                    || (deviceLastAccess < library.getLastModified());
        }

        // Checked only when no reload is planned yet, and skipped when either stamp is null; a
        // newer inventory access sets the flag.
        if (isBorrowEnabled() && !needsRefresh) {
            final Long newAccess = inventoryCache.getLastAccess();
            if (newAccess != null && borrowLastAccess != null) {
                needsRefresh = (borrowLastAccess < newAccess);
            }
        }

        if (needsRefresh) {
            reloadItems();
            needsRefresh = false;
        }
    }

    @Override
    public void onStop() {
        // shouldReload is saved then cleared before tasks are cancelled, so their onCancelled
        // callbacks do not reload a stopped fragment.
        shouldReloadBeforeStop = shouldReload;
        shouldReload = false;
        cancelRunningTasks();
        cancelPendingTasks();

        library.removeListener(this);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(changeReceiver);

        super.onStop();
    }

    /**
     * Runs the superclass purchase-date grouping, then in the same background pass filters the
     * group when a filter query is set.
     */
    private class PurchaseDateLoadTask extends PurchaseDateGroupsTask {

        private final String filterQuery;

        PurchaseDateLoadTask(Context context, SortOrder sortOrder, ContentType contentType, String groupKey,
                             String filterQuery, String topLevelFilterQuery, LibraryManager library) {
            super(context, sortOrder, contentType, groupKey, topLevelFilterQuery, library);
            this.filterQuery = filterQuery;
        }

        /**
         * Takes the first list under the group key, re-sorts and filters it through the library
         * index, then refills that same list in place and makes it the sole entry for the key; a
         * null or empty map is returned unchanged.
         */
        private Map<String, List<SortableList<String, String>>> filterPurchaseDates(
                Map<String, List<SortableList<String, String>>> purchaseDates, String filterQuery) {

            if (purchaseDates == null || purchaseDates.isEmpty()) {
                return purchaseDates;
            }

            List<SortableList<String, String>> list = purchaseDates.get(getGroupKey());
            SortableList<String, String> orderedGroup = list.get(0);
            List<SortableItem> items = library.getIndex().getSortedItems(
                    orderedGroup, sortOrder, null, filterQuery);

            orderedGroup.clear();

            for (SortableItem item : items) {
                orderedGroup.add(item.productId);
            }

            list.clear();
            list.add(orderedGroup);

            return purchaseDates;
        }


        /**
         * Returns accountId up to its first space, e.g. "A B" gives "A"; an accountId with no
         * space is returned whole.
         */
        private String getGroupKey() {
            return accountId.split(" ")[0];
        }

        @Override
        protected Map<String, List<SortableList<String, String>>> doInBackground(
                Void... voids) {
            Map<String, List<SortableList<String, String>>> purchaseDates = super.doInBackground(voids);

            if (!TextUtils.isEmpty(filterQuery)) {
                purchaseDates = filterPurchaseDates(purchaseDates, filterQuery) ;
            }

            return purchaseDates;
        }

        /**
         * Clearing headerType stops later loadItemGroups calls from going to the header list;
         * reloadItems still uses savedHeaderType.
         */
        @Override
        protected void onCancelled() {
            itemGroup = null;
            headerType = null;

            if (shouldReload) {
                reloadItems();
            }
        }

        /**
         * An empty result becomes an empty list keyed by accountId, which displayItems shows as
         * the no-issues message while itemGroupKey moves to accountId.
         */
        @Override
        protected void onPostExecute(
                Map<String, List<SortableList<String, String>>> purchaseDates) {
            if (purchaseDates == null || purchaseDates.isEmpty()) {
                itemGroup = new SortableList<String, String>(accountId, accountId);
            } else {
                itemGroup = purchaseDates.get(getGroupKey()).get(0);
            }
            itemGroupKey = itemGroup.getKey();

            displayItems(itemGroup, menuView.getDisplayConfig());
        }
    }


    /**
     * No filtering is added here; the filter query goes to the superclass, which applies it while
     * loading the series.
     */
    private class SeriesLoadTask extends SeriesIssuesTask {

        SeriesLoadTask(SortOrder sortOrder, ContentType source, String filterQuery, LibraryManager libraryManager) {
            super(source, libraryManager, sortOrder, filterQuery);
        }

        @Override
        protected void onCancelled() {
            itemGroup = null;
            headerType = null;

            if (shouldReload) {
                reloadItems();
            }
        }

        @Override
        protected void onPostExecute(SortableList<String, String> seriesIssues) {
            itemGroup = seriesIssues;
            // A null result leaves the key null, so later loadItemGroups calls return early until
            // a key is set again.
            itemGroupKey = (seriesIssues==null) ? null : seriesIssues.getKey();
            displayItems(itemGroup, menuView.getDisplayConfig());
        }
    }


    /**
     * Like the purchase-date task, but a filtered result is regrouped by title instead of
     * rewritten in place.
     */
    private class TitleLoadTask extends TitleGroupsTask {

        private final String filterQuery;

        TitleLoadTask(SortOrder sortOrder, ContentType contentType, String titleId,
                      String filterQuery, String topLevelFilterQuery, LibraryManager library) {
            super(sortOrder, contentType, titleId, topLevelFilterQuery, library);
            this.filterQuery = filterQuery;
        }

        /**
         * Sorts and filters the first list under accountId through the index, passing accountId
         * where the purchase-date task passes null, then rebuilds the map with groupByTitle.
         */
        private Map<String, List<SortableList<String, String>>> filterTitles(
                Map<String, List<SortableList<String, String>>> titles, String filterQuery) {

            if (titles == null || titles.isEmpty()) {
                return titles;
            }

            List<SortableList<String, String>> list = titles.get(accountId);
            SortableList<String, String> orderedGroup = list.get(0);
            List<SortableItem> items = library.getIndex().getSortedItems(
                    orderedGroup, sortOrder, accountId, filterQuery);

            return groupByTitle(items);
        }

        @Override
        protected Map<String, List<SortableList<String, String>>> doInBackground(
                Void... voids) {
            Map<String, List<SortableList<String, String>>> titles = super.doInBackground(voids);

            if (!TextUtils.isEmpty(filterQuery)) {
                titles = filterTitles(titles, filterQuery);
            }

            return titles;
        }

        @Override
        protected void onCancelled() {
            itemGroup = null;
            headerType = null;

            if (shouldReload) {
                reloadItems();
            }
        }

        /**
         * Shows the first list stored under accountId, or an empty list keyed by accountId when
         * nothing came back.
         */
        @Override
        protected void onPostExecute(
                Map<String, List<SortableList<String, String>>> titles) {
            if (titles == null || titles.isEmpty()) {
                itemGroup = new SortableList<String, String>(accountId, accountId);
            } else {
                itemGroup = titles.get(accountId).get(0);
            }
            itemGroupKey = itemGroup.getKey();

            displayItems(itemGroup, menuView.getDisplayConfig());
        }
    }
}
