/*
 * Hosts the My Books screen: it reads a display configuration from the menu view, asks the host
 * MyBooksActivity to produce item groups for it, and shows those groups in a grid or list child
 * fragment. Groups arrive through setItemGroups and showGroups, which either update the current
 * child or build a new one. Selection state (groupIndex, bookIndex) is captured from the current
 * child before each redisplay and cleared once it has been applied. Local broadcasts from book
 * views and child fragments drive series actions, navigation to issue lists and reloads. Lifecycle
 * methods restore state, register listeners and persist the display configuration.
 */
package com.elnovel.ui.mybooks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.resources.BoolRes;
import app.core.LayoutIds;
import app.resources.StringResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.auth.TokenCredentials;
import app.async.BackgroundTask;
import app.core.background.TaskExecutors;
import app.task.ReturnBorrowedBooksTask;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.security.UserSettings;
import app.subscription.SubscriptionManager;
import app.util.DeviceUtils;
import app.util.DialogHelper;
import com.google.common.collect.Sets;

import com.elnovel.catalog.series.SeriesDetailActivity;
import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.comicfile.id.ComicFileSeriesIdentifier;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.mybooks.grid.MyBooksGridFragment;
import com.elnovel.ui.mybooks.grid.MyBooksIssuesGridFragment;
import com.elnovel.ui.mybooks.grid.SeriesAction;
import com.elnovel.ui.mybooks.list.MyBooksGroupsListFragment;
import com.elnovel.ui.mybooks.list.MyBooksIssuesListFragment;
import com.elnovel.ui.mybooks.list.MyBooksListFragment;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.smartlists.views.BookAction;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Root fragment that displays a user's catalog and inventory. */
public class MyBooksDisplayFragment extends BaseMyBooksDisplayFragment
        implements LibraryStore.Listener {
    /**
     * Key of the group to select on the next display. It is set from arguments, restoreSelection
     * or a snapshot of the current child, and reset to null once showGroups has applied it.
     */
    private String groupIndex;
    /**
     * Position of the item to select on the next display; -1 means none is pending. showGroups
     * falls back to the current child's position and then resets it to -1.
     */
    private int bookIndex;
    private MyBooksMenuView menuView;
    /**
     * Groups currently shown, by key. Null or empty means there is nothing to show, which leads to
     * the empty state, hidden options and a reload in onStart.
     */
    private Map<String, List<SortableList<String, String>>> itemGroups;
    /**
     * pendingSelection records a restoreSelection call made before any child existed.
     * reloadPending makes applyDisplay hide the content before asking for new data; callers that
     * want the old content to stay visible during a refresh clear it first.
     */
    private boolean pendingSelection, reloadPending;
    /**
     * Set in onCreate, onActivityCreated and onStart; onStart reloads when it is true and then
     * clears it.
     */
    private boolean needsLoad;

    private String filterQuery;
    /**
     * Child grid or list fragment now showing the groups; null until one is shown or restored.
     */
    private BaseMyBooksFragment currentFragment;

    /**
     * Used for series removal, listener registration in onStart and onStop, and the last-modified
     * check for device content.
     */
    private LibraryStore libraryManager;
    private PurchaseManager purchaseManager;

    /**
     * Timestamps kept across recreation through the saved state; onStart compares them with the
     * library and inventory times to decide whether to reload.
     */
    private Long deviceLastAccess;
    private Long borrowLastAccess;

    /**
     * Registered in onStart and onResume, unregistered in onStop. It handles every action built by
     * buildActionFilter and dispatches by action string.
     */
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent intent) {
            // Analytics come from the host activity's application, so broadcasts are only handled
            // while the fragment is attached.
            Analytics analytics =
                    ((ComicsApp) getActivity().getApplication())
                            .getAnalytics();
            String action = intent.getAction();

            if ("BookItemView.ChangeEvent".equals(action)) {

                Bundle extras = intent.getExtras();
                // Only archive and return change events refresh the display; other action types,
                // and a missing extra read as -1, fall through untouched.
                int actionId = extras.getInt("actionType", -1);
                if (actionId == BookAction.ARCHIVE.id ||
                        actionId == BookAction.RETURNBOOK.id) {
                    // Remember the selected group and keep the current content visible while new
                    // data is requested.
                    groupIndex = getGroupIndex();
                    reloadPending = false;
                    applyDisplay(menuView.getDisplayConfig(), filterQuery);
                }
            } else if ("ACTION_SERIES_OPTION_SELECTED".equals(action)) {
                if ("ACTION_SERIES_OPTION_SELECTED".equals(action)) {
                    SortableList<String, String> seriesSummary = intent
                            .getParcelableExtra("seriesSummary");
                    SeriesAction seriesAction = (SeriesAction) intent
                            .getSerializableExtra("action");
                    ConnectivityMonitor connectivity = AppServices
                            .getConnectivityMonitor(getContext());
                    String toastMessage;

                    // Each series action works on the series list carried in the broadcast, whose
                    // key is the series id and whose elements are issue ids.
                    switch (seriesAction) {
                        case ARCHIVE:
                            // Archiving runs only from the warning dialog's callback, so nothing
                            // is archived unless the user confirms.
                            DialogHelper.showArchiveWarning(
                                    getActivity(), seriesSummary.size(), connectivity,
                                    (dialog, which) -> {
                                        archiveSeries(c, seriesSummary, analytics, dialog, which);
                                    });
                            break;
                        case DOWNLOAD:
                            downloadSeries(seriesSummary, analytics);
                            break;
                        case REMOVE_FROM_DEVICE:
                            // The returned count sets both the plural form and the number in the
                            // toast.
                            int downloadCount = removeFromDevice
                                    (seriesSummary);
                            toastMessage = getResources()
                                    .getQuantityString(StringResources
                                            .removed_from_device_toast,
                                    downloadCount, downloadCount);
                            Toast.makeText(getActivity(), toastMessage,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case RETURN_BOOK:
                            SubscriptionManager subscriptionManager = AppServices
                                    .getSubscriptionManager(c);
                            TokenCredentials credentials = AppServices
                                    .getCredentialsManager(c).getCredentials();

                            // When offline the user gets a message and nothing is returned. When
                            // online, the return runs only with credentials, a premium
                            // subscription and at least one issue; otherwise the case does
                            // nothing.
                            if (!connectivity.isConnected()) {
                                DialogHelper.showOfflineMessage(c);
                            } else if (credentials != null &&
                                    subscriptionManager.isPremium() &&
                                    seriesSummary.size() > 0) {
                                String[] issueIds = new
                                        String[seriesSummary.size()];
                                // toArray fills the presized array with the series' issue ids,
                                // which become the ids the task returns.
                                issueIds = seriesSummary.toArray(issueIds);
                                new ReturnBorrowedBooksTask() {
                                    @Override protected void onPostExecute
                                            (Params result) {
                                        super.onPostExecute(result);
                                        // After the task finishes, the selected group is
                                        // recaptured and the display is requested again.
                                        // reloadPending is left as it is, so the content may be
                                        // hidden first.
                                        groupIndex = getGroupIndex();
                                        applyDisplay(menuView.getDisplayConfig
                                                (), filterQuery);
                                        Toast.makeText(c,
                                                getString(StringResources2
                                                        .n_series_returned, 1),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }.execute(new ReturnBorrowedBooksTask.Params
                                        (c, credentials, false, issueIds));
                            }
                            break;
                        case SERIES_DETAIL:
                            // The series key identifies the series for the detail screen; the
                            // analytics event is logged after the detail activity is started.
                            SeriesDetailActivity.startDetail(getActivity(),
                                    seriesSummary.getKey());
                            AnalyticsEvent.AnalyticsEventBuilder seriesEventBuilder = new
                                    AnalyticsEvent.AnalyticsEventBuilder("Viewed Series " +
                                    "Detail");
                            seriesEventBuilder.addParam("location", "MyBooks_gridview");
                            analytics.logEvent(seriesEventBuilder.build());
                            break;
                        default:
                            break;
                    }
                }
            } else if ("requestSetMenuVisibility".equals(action)) {
                // Defaults to VISIBLE when the broadcast carries no visibility extra.
                int visibility = intent.getIntExtra("menuVisibility",
                        View.VISIBLE);
                menuView.setVisibility(visibility);
            } else if ("notifySeriesItemClicked".equals(action)) {
                // Clears any selection before navigating to the series' issues.
                clearSelection();

                SortableList<String, String> group = intent
                        .getParcelableExtra("itemGroup");
                int previousTopItemPosition = intent.getIntExtra("position",
                        -1);
                MyBooksMenuView.DisplayConfig displayConfig = menuView
                        .getDisplayConfig();
                // The issues fragment gets the current display config and filter, and the position
                // of the top item the user came from.
                Fragment fragment = MyBooksIssuesDisplayFragment
                        .newInstanceForSeries(group.getKey(), displayConfig,
                                filterQuery,
                                previousTopItemPosition);
                // Setting this fragment as target lets the issues fragment reach it later.
                fragment.setTargetFragment
                        (MyBooksDisplayFragment.this, 0);
                // Uses the activity's fragment manager and the back stack, so pressing back
                // returns to this screen.
                getFragmentManager().beginTransaction()
                        .replace(ViewIds.contentContainer,
                                fragment,
                                "tag_activeFragment")
                        .addToBackStack(null)
                        .commit();
            } else if ("notifyGroupItemClicked".equals(action)) {
                // The item group is either a series list or a list header type. Any other
                // parcelable would fail the HeaderType cast below.
                Parcelable parcelable = intent.getParcelableExtra
                        ("itemGroup");

                Fragment fragment;
                if (parcelable instanceof SortableList) {
                    @SuppressWarnings("unchecked")
                    SortableList<String, String> seriesGroup =
                            (SortableList<String, String>) parcelable;
                    int previousTopItemPosition = intent.getIntExtra
                            ("position", -1);
                    // The series is cached under its own key before the issues fragment is created
                    // with only that key.
                    libraryStore.getCache().putList(seriesGroup.getKey(),
                            seriesGroup);
                    fragment = MyBooksIssuesDisplayFragment
                            .newInstanceForSeries(seriesGroup.getKey(),
                            menuView.getDisplayConfig(), filterQuery,
                            previousTopItemPosition);
                } else {
                    // Header groups open an issues fragment for the header type, without a filter
                    // or a scroll position.
                    fragment = MyBooksIssuesDisplayFragment
                            .newInstanceForHeader((MyBooksGroupsListFragment
                                    .HeaderType) parcelable,
                                    menuView.getDisplayConfig());
                }

                fragment.setTargetFragment(MyBooksDisplayFragment.this, 0);
                getFragmentManager().beginTransaction()
                        .replace(ViewIds.contentContainer,
                                fragment,
                                "tag_activeFragment")
                        .addToBackStack(null)
                        .commit();
            } else if ("requestReload".equals(action)) {
                reloadItems();
            }
        }

        /**
         * Adjust downloaded state of all issues in the series.
         * @param displayGroup series to remove from device
         * @return Number of issues removed from device
         */
        private int removeFromDevice(SortableList<String, String>
                                             displayGroup) {
            // The list's key is used directly as the series identifier. Removal runs on a
            // one-element set holding that series.
            String entitlementId = displayGroup.getKey();
            ComicFileSeriesIdentifier seriesId = new
                    ComicFileSeriesIdentifier(entitlementId);
            Set<ComicFileSeriesIdentifier> inputSet = Sets
                    .newHashSet(seriesId);
            // Removes the series' downloaded issues; their count becomes the quantity in the
            // "removed" toast.
            return libraryManager.removeSeries(inputSet);
        }

        private void downloadSeries(@NonNull SortableList<String, String>
                                            displayGroup,
                                    @NonNull Analytics analytics) {
            // Copies the series' issue ids into a set sized for the list, which is the form the
            // download request takes.
            HashSet<String> inputSet = new HashSet<>(displayGroup.size());
            inputSet.addAll(displayGroup);

            DeviceUtils.requestBooksDownload(
                    MyBooksDisplayFragment.this.getContext(), inputSet, false);

            AnalyticsEvent.AnalyticsEventBuilder seriesEventBuilder = new
                    AnalyticsEvent.AnalyticsEventBuilder("Downloaded Series");
            seriesEventBuilder.addParam("location", "MyBooks_gridview");
            analytics.logEvent(seriesEventBuilder.build());
        }

        // Runs the owned-id lookup and the removal off the main thread. It returns null when no
        // ids remain to remove or when archiveBooks returns false. In that case onPostExecute does
        // nothing: no toast and no analytics.
        private void archiveSeries(Context c, SortableList<String, String>
                                                   displayGroup, Analytics analytics,
                                                           DialogInterface dialog, int which) {
            new BackgroundTask<Void, Void, String[]>() {

                @Override protected String[] doInBackground
                        (Void... nothing) {
                    TokenCredentials credentials = AppServices
                            .getCredentialsManager(c).getCredentials();
                    // Example: series issues {a, b, c} with owned ids {b} give ids {a, c}. Owned
                    // issues are never sent to archiveBooks.
                    Set<String> libraryIdentifiers = Sets.newHashSet
                            (displayGroup.toArray
                                    (new String[displayGroup.size()]));
                    Set<String> inventoryIdentifiers = Sets.newHashSet
                            (purchaseManager.getOwnedIds(credentials));
                    Set<String> difference = Sets.difference
                            (libraryIdentifiers,
                                    inventoryIdentifiers);
                    String[] ids = difference.toArray(new
                            String[difference.size()]);
                    // Short-circuit order matters: archiveBooks is only called when at least one
                    // id remains.
                    if (ids.length > 0 && purchaseManager.archiveBooks(ids))
                        return ids;
                    return null;
                }

                @Override protected void onPostExecute(String[] ids) {
                    if (ids != null && ids.length > 0) {
                        int countRemoved = ids.length;
                        // The archive intent is delivered synchronously to local receivers before
                        // the display refresh and the toast below.
                        LocalBroadcastManager.getInstance(c).sendBroadcastSync
                                (BookItemView.createArchiveIntent(ids));

                        MyBooksMenuView.DisplayConfig displayConfig =
                                menuView.getDisplayConfig();
                        // The display is refreshed only for the ALL content type, keeping the
                        // current content visible while it reloads.
                        if (displayConfig.contentType == ContentType.ALL) {
                            reloadPending = false;
                            applyDisplay(displayConfig, filterQuery);
                        }

                        String toastMessage = getResources()
                                .getQuantityString
                                (StringResources.archived_toast,
                                        countRemoved,
                                        countRemoved);

                        Toast.makeText(c, toastMessage, Toast
                                .LENGTH_LONG).show();
                        AnalyticsEvent.AnalyticsEventBuilder
                                seriesEventBuilder = new
                                AnalyticsEvent.AnalyticsEventBuilder(
                                "Archived Series");
                        seriesEventBuilder.addParam(
                                "location", "MyBooks_gridview");
                        analytics.logEvent(
                                seriesEventBuilder.build());
                    }
                }
            }.execute();
        }
    };

    /** Change the content displayed */
    private void applyDisplay(MyBooksMenuView.DisplayConfig displayConfig,
                              String filter) {
        // Hiding happens before the request, so a reload shows no stale content while a refresh
        // with reloadPending false keeps it. The cast requires the host activity to be a
        // MyBooksActivity.
        if (reloadPending) hideContent();
        MyBooksActivity parent = ((MyBooksActivity) getActivity());
        parent.showDisplay(displayConfig, filter);
    }

    /**
     * Actions for changeReceiver; onStart and onResume register with this filter.
     */
    private IntentFilter buildActionFilter() {
        IntentFilter filter = new IntentFilter("BookItemView.ChangeEvent");
        filter.addAction("ACTION_SERIES_OPTION_SELECTED");
        filter.addAction("notifyGroupItemClicked");
        filter.addAction("notifySeriesItemClicked");
        filter.addAction("requestSeriesAction");
        filter.addAction("requestSetMenuVisibility");
        filter.addAction("requestReload");
        return filter;
    }

    /**
     * Create a new instance of a {@link MyBooksDisplayFragment}
     * to display the catalog.
     */
    public static MyBooksDisplayFragment newInstance() {
        // Without arguments, onActivityCreated uses the saved user display configuration as it is.
        return new MyBooksDisplayFragment();
    }

    /**
     * Create a new instance of a {@link MyBooksDisplayFragment}
     * with the given display configuration and initial selection.
     *
     * @param displayConfig display configuration to apply
     * @param groupKey group to be displayed after loading
     * @param index index of selected item
     */
    public static MyBooksDisplayFragment newInstance(MyBooksMenuView
                                                             .DisplayConfig displayConfig, String groupKey, int index) {
        // No cached groups key and no filter; the selection is applied once groups are shown.
        return newInstanceWithArgs(null, displayConfig, null, groupKey, index);
    }

    /**
     * Create a new instance of a {@link MyBooksDisplayFragment}
     * with the given sort mode.
     */
    public static MyBooksDisplayFragment newInstanceForSortMode(SortMode
                                                                        sortMode) {
        // Only the sort mode is passed. onActivityCreated combines it with the saved sort order,
        // view mode and content type.
        MyBooksDisplayFragment fragment = newInstance();
        Bundle args = new Bundle();
        args.putSerializable("sortMode", sortMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create fragment with the specified configuration to display specific results.
     *
     * @param itemsKey source groups to load into display
     * @param displayConfig display configuration to apply
     * @param filterQuery query filter
     * @param groupKey group to be displayed after loading
     */
    public static MyBooksDisplayFragment newInstanceWithArgs
    (String itemsKey,
     MyBooksMenuView.DisplayConfig displayConfig,
     String filterQuery, String groupKey, int bookIndex) {
        // The items key is stored with putSerializable but read back with getString, which works
        // because the stored value is a String. The presence of menuDisplayConfig makes
        // onActivityCreated use these arguments in full.
        MyBooksDisplayFragment fragment = newInstance();
        Bundle args = new Bundle();
        args.putSerializable("itemGroupsKey", itemsKey);
        args.putParcelable("menuDisplayConfig", displayConfig);
        args.putString("filterQuery", filterQuery);
        args.putString("groupIndex", groupKey);
        args.putInt("bookIndex", bookIndex);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Broadcast a request notifying that sign in is required.
     */
    private void sendSignInRequired() {
        // Sent asynchronously through the local broadcast manager; showEmptyState calls this when
        // offline with no purchases.
        Intent intent = new Intent("BaseMyBooksFragment_signInRequired");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Returns whether a grid or list child was found. When it returns true, currentFragment is
     * non-null, which onActivityCreated relies on before calling restoreSelection on it.
     */
    private boolean restoreFragments(Bundle savedState) {
        FragmentManager manager = getChildFragmentManager();
        MyBooksGridFragment gridFragment = null;
        MyBooksListFragment listFragment = null;
        if (savedState != null) {
            // Fragments saved with putFragment in onSaveInstanceState come first; a lookup by tag
            // in the child manager is the fallback.
            gridFragment = (MyBooksGridFragment) manager.getFragment
                    (savedState, "tag_grid");
            listFragment = (MyBooksListFragment) manager.getFragment(savedState, "tag_list");
        }

        if (gridFragment == null) {
            gridFragment = (MyBooksGridFragment) manager
                    .findFragmentByTag("tag_grid");
        }

        if (listFragment == null) {
            listFragment = (MyBooksListFragment)
                    manager.findFragmentByTag("tag_list");
        }

        // A grid child wins over a list child when both exist. A pending group key is forwarded so
        // the restored child opens on it.
        if (gridFragment != null) {
            if (groupIndex != null) gridFragment.setGroupKey(groupIndex);
            currentFragment = gridFragment;
        } else if (listFragment != null) {
            if (groupIndex != null) listFragment.setGroupKey(groupIndex);
            currentFragment = listFragment;
        }

        // Sort mode visibility depends on which child is current, so it is recomputed once
        // restoration has settled it.
        updateSortModeVisibility();

        return gridFragment != null || listFragment != null;
    }

    private void showGroups(Map<String, List<SortableList<String, String>>> groups,
                            MyBooksMenuView.DisplayConfig displayConfig) {
        itemGroups = groups;
        // Any later applyDisplay hides content unless a caller clears this first.
        reloadPending = true;

        if (itemGroups == null || itemGroups.isEmpty()) {
            showEmptyState(displayConfig);
        } else {
            // A pending bookIndex of -1 or less falls back to the current child's position; this
            // value is only passed to a newly created list.
            int bookIndex = this.bookIndex < 0 ? getBookIndex() : this.bookIndex;

            if (displayConfig.viewMode == DisplayMode.GRID) {
                // An existing child of the matching kind is updated in place, so its fragment
                // instance stays the same.
                if (currentFragment != null && currentFragment instanceof MyBooksGridFragment) {
                    ((MyBooksGridFragment) currentFragment).restoreGroups(
                            displayConfig.contentType, itemGroups,
                            displayConfig.sortMode, displayConfig.sortOrder, groupIndex);
                } else {
                    showGridGroups(itemGroups, displayConfig, groupIndex);
                }
            } else {
                if (currentFragment != null && currentFragment instanceof MyBooksListFragment) {
                    ((MyBooksListFragment) currentFragment).updateItems(
                            itemGroups, displayConfig.sortMode, displayConfig.sortOrder,
                            displayConfig.contentType, filterQuery, groupIndex
                    );
                } else {
                    showListGroups(itemGroups, displayConfig.sortMode,
                            displayConfig.sortOrder, displayConfig.contentType,
                            filterQuery, groupIndex, bookIndex);
                }
            }
            // The pending selection is used once; clearing it keeps later displays from jumping
            // back to it.
            groupIndex = null;
            this.bookIndex = -1;
            updateContentVisibility();
            setOptionsVisible(true);
        }
    }

    private void showGridGroups(Map<String, List<SortableList<String, String>>> groups,
                                MyBooksMenuView.DisplayConfig displayConfig,
                                String displayGroup) {

        // The groups are cached under the same key that is handed to the grid fragment, before
        // that fragment is created or reused.
        libraryStore.getCache().putGroupedLists(
                "itemGroupsKey", groups
        );
        MyBooksGridFragment gridFragment = (MyBooksGridFragment)
                getChildFragmentManager().findFragmentByTag(
                        "tag_grid");

        // A grid found by tag is reused as it is; only a newly created one receives the current
        // sort and content arguments.
        if (gridFragment == null) {
            gridFragment = MyBooksGridFragment.newInstance(
                    "itemGroupsKey",
                    displayConfig.sortMode, displayConfig.sortOrder,
                    displayConfig.contentType, displayGroup
            );
        }
        if (currentFragment != null) {
            // The previous child is removed in its own transaction before the replace puts the
            // grid in the container under its tag.
            getChildFragmentManager().beginTransaction().remove(currentFragment).commit();
        }

        currentFragment = gridFragment;

        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.contentContainer, gridFragment, "tag_grid")
                .commit();
    }

    private void showListGroups(Map<String, List<SortableList<String, String>>> groups,
                                SortMode sortMode, SortOrder sortOrder,
                                ContentType contentType, String query,
                                String displayGroup, int position) {

        // Same caching rule as the grid path: the list gets only the key, so the groups are stored
        // under it first.
        libraryStore.getCache().putGroupedLists(
                "itemGroupsKey", groups
        );
        MyBooksListFragment listFragment = (MyBooksListFragment)
                getChildFragmentManager().findFragmentByTag(
                        "tag_list");

        // A list found by tag is reused; only a new one gets the query, group and position
        // arguments.
        if (listFragment == null) {
            listFragment = MyBooksListFragment.newInstance(
                    "itemGroupsKey",
                    sortMode, sortOrder, contentType, query, displayGroup,
                    position
            );
        }
        if (currentFragment != null) {
            getChildFragmentManager().beginTransaction().remove(currentFragment).commit();
        }

        currentFragment = listFragment;

        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.contentContainer,
                        listFragment,
                        "tag_list")
                .commit();
    }

    private void showEmptyState(MyBooksMenuView.DisplayConfig displayConfig) {
        // Checks run in order: offline with no purchases requests sign-in; a non-empty filter
        // shows a no-match message; device-only content shows the no-downloads message; anything
        // else shows the empty-library message.
        if (!AppServices.getConnectivityMonitor(getContext()).isConnected() && !purchaseManager.hasPurchases()) {
            sendSignInRequired();
        } else if (!TextUtils.isEmpty(filterQuery)) {
            // Query has produced no matching results
            if (displayConfig.sortMode == SortMode.SERIES) {
                // The message matches the sort mode: series wording for SERIES, issue wording
                // otherwise.
                showMessage(StringResources2.purchases_no_matching_series);
            } else {
                showMessage(StringResources2.purchases_no_matching_issues);
            }
        } else if (menuView.getDisplayConfig().contentType == ContentType.DEVICE) {
            // Device filter has produced no matching results
            showEmptyMessage(StringResources2.my_books_no_downloads_title,
                    StringResources2.my_books_no_downloads_subtitle);
        } else {
            // User has no items to display
            showEmptyMessage(StringResources2.empty_library_title,
                    StringResources2.empty_library_subtitle);
        }

        // Options are hidden in every empty case, including the sign-in request.
        setOptionsVisible(false);
    }

    private void onViewModeChanged(DisplayMode viewMode) {
        // Uses the menu's current config, whose view mode may already differ from the child's.
        MyBooksMenuView.DisplayConfig displayConfig = menuView.getDisplayConfig();
        if (itemGroups == null || itemGroups.isEmpty()) {
            showEmptyState(displayConfig);
        } else {
            Map<String, List<SortableList<String, String>>> groups = this.itemGroups;
            // Position and group are read from the outgoing child before it is replaced, so the
            // new view opens at the same place.
            String groupIndex = getGroupIndex();
            int bookIndex = getBookIndex();
            switch (viewMode) {
                case GRID:
                    showGridGroups(groups, displayConfig, groupIndex);
                    break;
                case LIST:
                    showListGroups(groups, displayConfig.sortMode,
                            displayConfig.sortOrder, displayConfig.contentType,
                            filterQuery, groupIndex, bookIndex);
                    break;
            }
            setOptionsVisible(true);
        }
    }

    private void updateSortModeVisibility() {
        // The sort mode control is hidden whenever an issues grid or list is current, and shown
        // for any other child or for none.
        final boolean visible = !(currentFragment instanceof MyBooksIssuesGridFragment) &&
                !(currentFragment instanceof MyBooksIssuesListFragment);
        menuView.setShowSortMode(visible);
    }

    @Override protected void onLoadEmpty() {
        // The progress bar is requested only when nothing is shown yet and the content type is
        // ALL.
        if (itemGroups == null || itemGroups.isEmpty()) {
            if (menuView.getDisplayConfig().contentType == ContentType.ALL) {
                requestShowProgressBar();
            }
        }
    }

    @Override public void reloadItems() {
        // A selection already pending, for example from arguments or restoreSelection, is kept;
        // otherwise the current child's group is captured.
        if (TextUtils.isEmpty(groupIndex)) {
            groupIndex = getGroupIndex();
        }
        // A full reload hides the content and makes the menu visible again before requesting data.
        reloadPending = true;
        menuView.setVisibility(View.VISIBLE);
        applyDisplay(menuView.getDisplayConfig(), filterQuery);
    }

    /** {@inheritDoc} */
    @Override
    public void onIssueDownloaded(ComicFileIssueIdentifier identifier) {
        // Refreshes without hiding content, keeping the selected group.
        reloadPending = false;
        groupIndex = getGroupIndex();
        applyDisplay(menuView.getDisplayConfig(), filterQuery);
    }

    /**
     * Update fragment to point to specific group and issue when displayed.
     * If the fragment hasn't been created yet, record the target selection and
     * apply the selection when it is ready.
     *
     * @param key Key of group to be displayed.
     * @param position Position of issue to display
     * @param group Group passed on to the displayed fragment
     */
    @Override public void restoreSelection(String key, int position,
                                           SortableList<String, String> group) {
        // The target is stored even when a child exists, so the next showGroups reapplies it.
        groupIndex = key;
        bookIndex = position;

        if (currentFragment != null) {
            currentFragment.restoreSelection(key, position, group);
        } else {
            // With no child yet, onActivityCreated applies the stored selection once fragments are
            // restored.
            pendingSelection = true;
        }
    }

    @Override public void setFilterQuery(String query) {
        // Null and empty count the same. Example: "bat" to "" sets reloadPending so content hides;
        // "" to "bat" keeps content visible; "" to null changes nothing.
        boolean clearFilter = TextUtils.isEmpty(query);
        boolean isFilterUnchanged = TextUtils.isEmpty(filterQuery)
                && TextUtils.isEmpty(query);
        if (!isFilterUnchanged && !TextUtils.equals(filterQuery, query)) {
            filterQuery = query;
            reloadPending = clearFilter;
            // Before onCreateView runs there is no menu, so only the query is stored and it is
            // applied on a later display.
            if (menuView != null) {
                applyDisplay(menuView.getDisplayConfig(), filterQuery);
            }
        }
    }

    @Override public String getFilterQuery() {
        return filterQuery;
    }

    /** {@inheritDoc} */
    @Override public String getTitle() {
        return null;
    }

    /** {@inheritDoc} */
    @Override public int getBookIndex() {
        // Without a child these default to position 0 and no group.
        return (currentFragment != null) ? currentFragment.getBookIndex() : 0;
    }

    /** {@inheritDoc} */
    @Override public String getGroupIndex() {
        return (currentFragment != null) ? currentFragment.getGroupIndex() : null;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Services are fetched here, so onStart and the receiver rely on onActivityCreated having
        // run first.
        libraryManager = AppServices.getLibraryStore(getContext());
        purchaseManager = AppServices.getPurchaseManager(getContext());
        // Use configured sort order as the base display configuration
        UserSettings settings = new UserSettings(getActivity());
        MyBooksMenuView.DisplayConfig displayConfig = settings
                .getMyBooksDisplayConfig();
        // The saved user configuration is the baseline; arguments below may replace it.
        menuView.setDisplayConfig(displayConfig);

        // Attempt to restore previously active fragments.
        boolean restoredSavedState = restoreFragments(savedInstanceState);

        // If no fragments were restored, read target attributes from arguments
        if (!restoredSavedState) {
            Bundle args = getArguments();
            if (args != null && args.containsKey("menuDisplayConfig")) {
                // A full display config in the arguments replaces the saved one, along with the
                // target group and position.
                displayConfig = args.getParcelable("menuDisplayConfig");
                groupIndex = args.getString("groupIndex");
                bookIndex = args.getInt("bookIndex");
            } else if (args != null && args.containsKey("sortMode")) {
                SortMode sortMode = (SortMode) args.getSerializable
                        ("sortMode");
                // A sort mode alone changes only that field and keeps the saved order, view mode
                // and content type.
                displayConfig = new MyBooksMenuView.DisplayConfig(
                        sortMode, displayConfig.sortOrder,
                        displayConfig.viewMode, displayConfig.contentType);

            }

            menuView.setDisplayConfig(displayConfig);
            if (args != null && args.containsKey("itemGroupsKey")) {
                String itemsKey = args.getString("itemGroupsKey");
                // Groups handed over through the cache are shown at once instead of being loaded
                // again.
                itemGroups = libraryStore.getCache().getGroupedLists(itemsKey);
            }

            if (itemGroups != null) {
                showGroups(itemGroups, menuView.getDisplayConfig());
            } else {
                // Need load if this is a new display
                needsLoad |= !contentLoaded;
            }

            ConnectivityMonitor connectivityMonitor = AppServices
                    .getConnectivityMonitor(getContext());
            // When offline, the menu is switched to device content. This happens after any groups
            // above were shown with the previous config.
            if (!connectivityMonitor.isConnected()) {
                displayConfig = new MyBooksMenuView.DisplayConfig(
                        displayConfig.sortMode, displayConfig.sortOrder,
                        displayConfig.viewMode, ContentType.DEVICE);
                menuView.setDisplayConfig(displayConfig);
            }
        } else {
            // Sync up contents with savedState
            if (pendingSelection) currentFragment.restoreSelection
                    (groupIndex, bookIndex, null);
            // Restored children have their groups; only the visibility of the content needs
            // refreshing.
            if (itemGroups != null && !itemGroups.isEmpty()) {
                updateContentVisibility();
            }
            // Need load if this is restored display but has no saved state
            needsLoad |= !(contentLoaded || itemGroups != null && savedInstanceState != null);
        }
    }

    /** {@inheritDoc} */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceLastAccess = null;
        bookIndex = -1;
        groupIndex = null;
        reloadPending = true;
        filterQuery = "";
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            // This may be null when no filter was saved, because onSaveInstanceState writes it
            // only when non-empty; the TextUtils checks treat null as empty.
            filterQuery = savedInstanceState.getString("filterQuery");
            if (savedInstanceState.containsKey("deviceLastAccess")) {
                deviceLastAccess = savedInstanceState.getLong("deviceLastAccess");
            }
            if (savedInstanceState.containsKey("itemGroupsKey")) {
                // The marker key shows that onSaveInstanceState cached the groups under the fixed
                // key.
                itemGroups = libraryStore.getCache().getGroupedLists("itemGroupsKey");
            }
            // Borrow timestamps are read and saved only when the unlimited visibility resource
            // flag is on.
            if (getResources().getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled)) {
                if (savedInstanceState.containsKey("borrowLastAccess")) {
                    borrowLastAccess = savedInstanceState.getLong("borrowLastAccess");
                }
            }
        } else if (args != null) {
            filterQuery = args.getString("filterQuery");
        }

        // A fragment created while back stack entries exist starts out needing a load.
        needsLoad = getFragmentManager().getBackStackEntryCount() > 0;
    }

    /** {@inheritDoc} */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_my_books_display, container, false);
        menuView = (MyBooksMenuView) view.findViewById(ViewIds.mybooks_menu);
        // Each menu change updates this fragment; the menu's getDisplayConfig already reflects the
        // new choice when a callback reads it.
        menuView.setListener(new MyBooksMenuView.MenuListener() {
            /** {@inheritDoc} */
            @Override public void onViewModeChanged(DisplayMode viewMode) {
                Analytics analytics = ((ComicsApp) getActivity().getApplicationContext()).getAnalytics();
                AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsEvent.AnalyticsEventBuilder("Did switch view");
                eventBuilder.addParam("value", viewMode.label);
                analytics.logEvent(eventBuilder.build());
                // The view switches only when groups were loaded; the event is logged either way.
                if (itemGroups != null) {
                    MyBooksDisplayFragment.this.onViewModeChanged(viewMode);
                }
            }

            /** {@inheritDoc} */
            @Override public void onSortOrderChanged(SortOrder sortOrder) {
                // Capture the current position so it is restored after reordering.
                groupIndex = getGroupIndex();
                bookIndex = getBookIndex();
                applyDisplay(menuView.getDisplayConfig(), filterQuery);
            }

            /** {@inheritDoc} */
            @Override public void onContentTypeChanged(final ContentType
                                                               contentType) {
                groupIndex = getGroupIndex();
                bookIndex = getBookIndex();
                MyBooksMenuView.DisplayConfig displayConfig =
                        menuView.getDisplayConfig();
                applyDisplay(displayConfig, filterQuery);
                Analytics analytics =
                        ((ComicsApp) getActivity().getApplicationContext()).getAnalytics();

                AnalyticsEvent.AnalyticsEventBuilder eventBuilder =
                        new AnalyticsEvent.AnalyticsEventBuilder("Did " +
                                "Toggle All_Device");
                eventBuilder.addParam("value", contentType.label);
                eventBuilder.addParam("location", "MyBooks_" + displayConfig
                        .viewMode.label);
                analytics.logEvent(eventBuilder.build());
            }

            /** {@inheritDoc} */
            @Override public void onSortModeChanged(SortMode sortMode) {
                // A new sort mode regroups the items, so the old groups and selection are dropped
                // and selection starts at the top.
                bookIndex = 0;
                groupIndex = null;
                itemGroups = null;

                MyBooksMenuView.DisplayConfig displayConfig = menuView.getDisplayConfig();
                applyDisplay(displayConfig, filterQuery);

                Analytics analytics = ((ComicsApp) getActivity().getApplicationContext()).getAnalytics();
                AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsEvent.AnalyticsEventBuilder("Did change My Books sort");
                eventBuilder.addParam("value", sortMode.label);
                eventBuilder.addParam("view", displayConfig.viewMode.label);
                analytics.logEvent(eventBuilder.build());
            }
        });

        return view;
    }

    /** {@inheritDoc} */
    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Options are shown only when there are groups to act on.
        setOptionsVisible(itemGroups != null && !itemGroups.isEmpty());
    }

    /** {@inheritDoc} */
    @Override public void onResume() {
        super.onResume();

        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(getActivity());
        // Unregistering first keeps the receiver registered once, since onStart already registered
        // it with the same filter.
        localBroadcastManager.unregisterReceiver(changeReceiver);
        localBroadcastManager.registerReceiver(changeReceiver, buildActionFilter());
    }

    /** {@inheritDoc} */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(filterQuery)) {
            outState.putString("filterQuery", filterQuery);
        }

        if (itemGroups != null) {
            // Only a marker goes into the bundle; the groups themselves go into the cache under
            // the fixed key that onCreate reads back.
            outState.putString("itemGroupsKey", "itemGroupsKey");
            libraryStore.getCache().putGroupedLists("itemGroupsKey", itemGroups);
        }

        if (deviceLastAccess != null)
            outState.putLong("deviceLastAccess", deviceLastAccess);

        if (getResources().getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled)) {
            if (borrowLastAccess != null)
                outState.putLong("borrowLastAccess", borrowLastAccess);
        }


        // The current child is saved by reference under its tag so restoreFragments can get it
        // back; a child that is not added is skipped.
        if (currentFragment != null && currentFragment.isAdded()) {
            if (currentFragment instanceof MyBooksGridFragment) {
                getChildFragmentManager().putFragment(outState,
                        "tag_grid", currentFragment);
            } else if (currentFragment instanceof MyBooksListFragment) {
                getChildFragmentManager().putFragment(outState,
                        "tag_list", currentFragment);
            }
        }
    }

    /** {@inheritDoc} */
    @Override public void onStart() {
        super.onStart();

        // Library events are delivered on the shared task executor until onStop removes the
        // listener.
        libraryManager.addListener(this, TaskExecutors.getExecutor());

        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(changeReceiver, buildActionFilter());

        ((NavigationActivity) getActivity()).setNavigationEnabled(true);

        if (!TextUtils.isEmpty(filterQuery)) {
            applyFilter();
        }

        // A reload is needed whenever groups or a child are missing.
        needsLoad |= itemGroups == null || currentFragment == null;

        if (menuView.getDisplayConfig().contentType == ContentType.DEVICE) {
            // Device content reloads when it was never loaded or the library changed since.
            // Example: last access 100 with library modified at 150 triggers a reload.
            needsLoad |= deviceLastAccess == null ||
                    deviceLastAccess < libraryManager.getLastModified();
        }

        if (isVisibleToUser() && !needsLoad) {
            // The borrow check runs only while visible and when nothing else requires a load, so
            // plain assignment here cannot undo an earlier true.
            Long lastInventorySync = inventoryCache.getLastAccess();
            if (lastInventorySync != null && borrowLastAccess != null) {
                needsLoad = borrowLastAccess < lastInventorySync;
            }
        }

        if (needsLoad) {
            reloadItems();
            // Cleared after the reload so a later onStart decides again.
            needsLoad = false;
        }
    }

    /** {@inheritDoc} */
    @Override public void onStop() {
        // Listener and receiver are removed before the display config is saved, so no broadcast
        // changes it afterwards.
        libraryManager.removeListener(this);

        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(changeReceiver);

        // Save display settings
        UserSettings settings = new UserSettings(getActivity());
        MyBooksMenuView.DisplayConfig displayConfig =
                menuView.getDisplayConfig();
        // Saved config becomes the baseline in the next onActivityCreated.
        settings.saveMyBooksDisplayConfig(displayConfig);

        super.onStop();
    }

    /** {@inheritDoc} */
    @Override public void setItemGroups(Map<String, List<SortableList<String,
            String>>> groups) {
        // Groups always arrive with the menu's current config; showGroups decides between update,
        // new child and empty state.
        showGroups(groups, menuView.getDisplayConfig());
    }

    /** {@inheritDoc} */
    @Override public void onIssueRemoved(ComicFileIssueIdentifier identifier) {
        MyBooksMenuView.DisplayConfig displayConfig =
                menuView.getDisplayConfig();

        // Reload device content
        if (displayConfig.contentType == ContentType.DEVICE) {
            reloadPending = false;
            groupIndex = getGroupIndex();
            applyDisplay(displayConfig, filterQuery);
        }
    }
}
