package com.elnovel.ui.mybooks.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import app.LayoutIds;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.comics.DownloadError;
import app.comics.DownloadState;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.task.CacheUserInventoryTask;
import app.util.ViewUtil;
import com.google.common.base.Preconditions;

import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.BaseMyBooksFragment;
import com.elnovel.ui.mybooks.SortMode;
import com.elnovel.ui.widget.MultiSwipeRefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * A fragment presenting the items in a user's library as a list of groups.
 */
public class MyBooksGroupsListFragment extends BaseMyBooksFragment implements ImageCacheManager.DownloadListener {

    static final String DOWNLOADS_HEADER_NAME = HeaderType.DOWNLOADS.name();

    interface GroupsLoadedListener {
        void onGroupsLoaded();
    }

    public enum HeaderType implements Parcelable {
        DOWNLOADS(StringResources2.purchases_item_downloads);

        public final int labelRes;

        HeaderType(int labelRes) {
            this.labelRes = labelRes;
        }

        public static final Creator<HeaderType> CREATOR = new Creator<HeaderType>() {
            @Override
            public HeaderType createFromParcel(Parcel in) {
                // Parcels carry only the ordinal, so reordering or inserting constants changes
                // what an already written parcel reads back as. An ordinal past the end throws
                // ArrayIndexOutOfBoundsException.
                return HeaderType.values()[in.readInt()];
            }

            @Override
            public HeaderType[] newArray(int size) {
                return new HeaderType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    private Integer choiceMode;
    private MyBooksGroupsListHeaderView headerView;
    private GroupsLoadedListener groupsLoadedListener;
    private boolean autoSelect;
    /**
     * Whether this fragment is visible to the user.
     */
    private boolean userVisible;

    private boolean showDownloadsHeader;
    private String filterGroups;
    private String groupIndex;
    private boolean useSelectionTitle;
    private ListView listView;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private ConnectivityMonitor connectivityMonitor;

    private Map<String, List<SortableList<String, String>>> groups;
    private SortMode sortMode;
    private OnItemClickListener itemClickListener;

    private final OnItemClickListener defaultItemClickListener = new OnItemClickListener() {
        private void notifyItemClicked(Parcelable itemGroup, int position) {
            Intent intent = new Intent("notifyGroupItemClicked");
            intent.putExtra("itemGroup", itemGroup);
            intent.putExtra("position", position);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every item, the header included, must be Parcelable or this cast throws. The header
            // item is not a SortableList, so only a group click updates the group index. The
            // broadcast is sent either way.
            Parcelable itemGroup = (Parcelable) parent.getItemAtPosition(position);
            if (itemGroup instanceof SortableList) {
                selectGroup((String) ((SortableList) itemGroup).getKey());
            }
            notifyItemClicked(itemGroup, position);
        }
    };

    /**
     * The group at the index will be selected. If this fragment is visible
     * and auto-selection is enabled, then the group will also be clicked.
     *
     * @param groupIndex a specific group index that should be selected, or
     *                   {@code null} to select the top of the list.
     */
    private void selectGroupItem(String groupIndex) {
        // default to the top of the list
        int position = 0;
        if (!TextUtils.isEmpty(groupIndex)) {
            // This cast chain holds only while the adapter is the header wrapper around a
            // MyBooksGroupsAdapter, which is what onCreateView and applyData set up.
            position = ((MyBooksGroupsAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                    .getWrappedAdapter()).getSectionPositionOf(groupIndex);
        }
        // Section positions come from the wrapped adapter, so one is added for the header row at
        // list position 0. A section at position 0 falls through to the branches below.
        if (position > 0) {
            // offset the wrapped adapter position by the header shown on the list
            position++;
        } else if (headerView.isHeaderShown()) {
            // if we have no selection state, but DOWNLOADS is shown,
            // then select that.
            position = 0 ;
        } else {
            // no group selected and DOWNLOADS is hidden
            position = 2;
        }
        if (shouldPerformItemClick()) {
            // Programmatically click the selected group to display it.
            autoSelect = false;
            // performItemClick needs a row view, so one is built fresh from the adapter for this
            // position.
            listView.performItemClick(listView.getAdapter().getView(position, null, listView),
                    position,
                    position);
        } else if (!autoSelect) {
            listView.requestFocusFromTouch();
        }
        listView.setSelection(position);
    }

    /** Returns the index key of the currently selected group, or null if none. */
    private String getSelectedGroupName() {
        // offset by the adapter header count
        int position = listView.getCheckedItemPosition();
        // This shifts past the header row. Checked position 0 (the header) and 1 both come out as
        // 0 and return null.
        if (position > 0) {
            position--;
        }
        // INVALID_POSITION (-1) means nothing is checked. The first visible position is used
        // unshifted.
        if (position < 0) {
            // choiceState is not set, so refer to the first visible group
            position = listView.getFirstVisiblePosition();
        } else if (position == 0) {
            // no group name for the first position
            return null;
        }
        return ((MyBooksGroupsAdapter) ((WrapperListAdapter) listView.getAdapter())
                .getWrappedAdapter()).getSectionName(position);
    }

    private boolean canChildScrollUp(MotionEvent event) {
        return ViewUtil.canScrollUp(listView);
    }

    /** Returns a new instance of this fragment. */
    public static MyBooksGroupsListFragment newInstance(String groupsKey,
                                                        SortMode sortMode,
                                                        String filter,
                                                        String currentGroup) {
        MyBooksGroupsListFragment fragment = new MyBooksGroupsListFragment();

        Bundle args = new Bundle();
        args.putString("itemGroupsKey", groupsKey);
        args.putSerializable("sortMode", sortMode);
        args.putString("filterGroups", filter);
        args.putString("groupIndex", currentGroup);
        fragment.setArguments(args);

        return fragment;
    }

    /** True if this fragment is visible and auto-selection is enabled. */
    private boolean shouldPerformItemClick() {
        return userVisible && autoSelect;
    }

    private void applyData(Map<String, List<SortableList<String, String>>> groups,
                                                   SortMode sortMode,
                                                   String filter,
                                                   String currentGroup,
                                                   boolean autoSelect,
                                                   @NonNull ConnectivityMonitor connectivityMonitor) {
        this.autoSelect = autoSelect;
        groupIndex = currentGroup;
        this.groups = groups;
        this.sortMode = sortMode;
        filterGroups = filter;

        // The header shows only while downloads exist and no filter is applied. onDownloadProgress
        // follows the same rule.
        if (showDownloadsHeader && TextUtils.isEmpty(filter)) {
            headerView.showHeader();
        } else {
            headerView.hideHeader();
        }

        // fast scrolling is off while the adapter data changes
        listView.setFastScrollEnabled(false);

        // apply data to the adapter
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            MyBooksGroupsAdapter mergedPurchasesAdapter =
                    new MyBooksGroupsAdapter(groups, sortMode, libraryStore, connectivityMonitor);
            listView.setAdapter(mergedPurchasesAdapter);
        } else {
            ((MyBooksGroupsAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter())
                    .setData(groups, sortMode);
        }
        // It is turned back on only once the new data is in place, so the scroller works from the
        // current sections.
        listView.setFastScrollEnabled(true);

        refreshEmptyState();

        // Listeners are notified before the selection moves, and before any automatic click.
        if (groupsLoadedListener != null) {
            groupsLoadedListener.onGroupsLoaded();
        }

        // if the list ordering has changed then update our position
        selectGroupItem(currentGroup);
    }

    // BaseMyBooksFragment 

    @Override
    public String getTitleText() {
        // Before onCreateView there is no list to read, so the stored group index is returned.
        if (useSelectionTitle && listView != null) {
            return getSelectedGroupName();
        }
        return groupIndex;
    }

    @Override
    protected void onSyncStopped() {
        // The spinner state is changed only when it differs from what is already shown.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onSyncStarted() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected void requestResync() {
        super.requestResync();
        // The spinner shows right away instead of waiting for the sync to start.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void displayList(String key, int positionOfGroup, SortableList<String, String> list) {
        // remember the displayed group
        groupIndex = key;
    }

    /** Sets whether this fragment is visible to the user. */
    void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * Sets the list choice mode. The mode should be one of
     * {@link ListView#CHOICE_MODE_NONE}, {@link ListView#CHOICE_MODE_SINGLE}
     * or {@link ListView#CHOICE_MODE_MULTIPLE}.
     */
    public void setChoiceMode(int choiceMode) {
        Preconditions.checkArgument(choiceMode == ListView.CHOICE_MODE_SINGLE
                || choiceMode == ListView.CHOICE_MODE_MULTIPLE
                || choiceMode == ListView.CHOICE_MODE_NONE,
                "Cannot set a choice mode that is not SINGLE, MULTIPLE, or NONE.");
        // The mode is kept so onActivityCreated can apply it when it is set before the view
        // exists.
        this.choiceMode = choiceMode;
        if (listView != null) {
            listView.setChoiceMode(choiceMode);
        }
    }

    void selectGroup(String groupIndex) {
        this.groupIndex = groupIndex;
        useSelectionTitle = false;
    }

    // Lifecycle 

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Settings made before the view existed are applied here.
        if (choiceMode != null) {
            listView.setChoiceMode(choiceMode);
        }

        // A listener set earlier replaces the default, and so does one set through
        // setOnItemClickListener. A replacement neither broadcasts nor records the clicked group.
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }

        swipeRefreshLayout.setRefreshing(syncOngoing);

        // A dataset may have been available when onCreate was called.
        if (groups != null) {
            // These are the groups restored in onCreate from the saved state. They take precedence
            // over the arguments.
            applyDataAutoSelect(groups, sortMode, filterGroups, groupIndex);
        } else {
            final Bundle arguments = getArguments();
            // The cache key comes from the arguments. If the key is empty or its entry is gone, a
            // reload is requested and the list stays without an adapter for now.
            if (arguments != null && arguments.containsKey("itemGroupsKey")) {
                final String groupsKey = arguments.getString("itemGroupsKey");

                Map<String, List<SortableList<String, String>>> groups;
                if (!TextUtils.isEmpty(groupsKey)) {
                    groups = libraryStore.getCache().getGroupedLists(groupsKey);
                } else {
                    groups = null;
                }
                if (groups == null) {
                    requestReload();
                    return;
                }

                // A raw Map is passed because the object cache's value type is not checked here.
                applyData((Map) groups,
                        (SortMode) arguments.getSerializable("sortMode"),
                        arguments.getString("filterGroups"),
                        arguments.getString("groupIndex"),
                        true, connectivityMonitor);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connectivityMonitor = AppServices.getConnectivityMonitor(getContext());

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("shouldShowDownloadsHeader")) {
                showDownloadsHeader = savedInstanceState
                        .getBoolean("shouldShowDownloadsHeader");
            }
            if (savedInstanceState.containsKey("itemGroupsKey")) {
                // The bundle entry only marks that data was saved. The map itself lives in the
                // object cache under the fixed key, and this yields null if that entry is gone,
                // which sends onActivityCreated down the arguments path.
                groups = (Map) libraryStore.getCache().getGroupedLists("itemGroupsKey");
                sortMode = (SortMode) savedInstanceState.getSerializable("sortMode");
                filterGroups = savedInstanceState.getString("filterGroups");
                groupIndex = savedInstanceState.getString("groupIndex");
            }
            autoSelect = savedInstanceState.getBoolean("shouldAutoSelect", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                LayoutIds.fragment_my_books_groups_list,
                container,
                false);
        listView = (ListView) view.findViewById(ViewIds.list);

        // create, add the downloads header to the top of the list
        headerView = (MyBooksGroupsListHeaderView) inflater.inflate(
                LayoutIds.list_item_my_books_group_header,
                listView,
                false);
        headerView.setLabel(HeaderType.DOWNLOADS.labelRes);
        // The DOWNLOADS constant is the header's data item, so clicking the header hands a
        // HeaderType, not a SortableList, to the click listener. Because a header is added before
        // setAdapter, the ListView wraps its adapter in a HeaderViewListAdapter, which the casts
        // elsewhere depend on.
        listView.addHeaderView(headerView, HeaderType.DOWNLOADS, true);

        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        } else {
            listView.setOnItemClickListener(defaultItemClickListener);
        }

        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(ViewIds.swipeRefreshLayout);
        // The pull-to-refresh gesture starts only when the list is already scrolled to the top.
        swipeRefreshLayout.setCanChildScrollUpCallback(event -> canChildScrollUp(event));
        swipeRefreshLayout.setOnRefreshListener(MyBooksGroupsListFragment.this::requestResync);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.StoreMenu_reload) {
            // The cache state is reset before the resync so the sync fetches anew.
            CacheUserInventoryTask.resetCacheState(getActivity(), false);
            requestResync();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(ViewIds.StoreMenu_search);
        if (searchItem != null) {
            searchItem.setVisible(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves whether the DOWNLOADS header is visible
        outState.putBoolean("shouldShowDownloadsHeader", showDownloadsHeader);

        // Archives the data set
        if (groups != null) {
            // The groups are kept in the object cache rather than the Bundle. Every instance
            // writes the same key, so the latest save owns that entry.
            outState.putString("itemGroupsKey", "itemGroupsKey");
            libraryStore.getCache().putGroupedLists("itemGroupsKey", groups);
            outState.putSerializable("sortMode", sortMode);
            outState.putString("filterGroups", filterGroups);
            // The saved index is the shown title, so a restore reselects what the user last saw.
            outState.putString("groupIndex", getTitleText());
        }

        outState.putBoolean("shouldAutoSelect", autoSelect);
    }

    @Override
    public void onStart() {
        super.onStart();

        ImageCacheManager cacheManager = AppServices.getImageCacheManager(getActivity());

        // The listener is registered only while the header is still hidden. Once downloads exist,
        // the header stays shown for the rest of this instance.
        if (!showDownloadsHeader) {
            if (cacheManager.getDownloadCount() > 0) {
                // ensure the DOWNLOADS section is displayed, as needed
                showDownloadsHeader = true;
                // onStart can run before the view exists. applyData shows the header later from
                // the flag.
                if (headerView != null) {
                    headerView.showHeader();
                }
            } else {
                cacheManager.addDownloadListener(this);
            }
        }

        // the title follows the selected item of the list
        useSelectionTitle = true;

        // The options menu should be invalidated to refresh the library title.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();

        ImageCacheManager cacheManager = AppServices.getImageCacheManager(getActivity());
        // This pairs with the registration in onStart. Removing the listener also covers the case
        // where it was never added.
        cacheManager.removeDownloadListener(this);
    }

    // ImageCacheManager.DownloadListener 

    @Override
    public void onDownloadProgress(@NonNull String identifier, @NonNull DownloadState state, int count) {
        if (AppServices.getImageCacheManager(getActivity()).getDownloadCount() > 0) {
            // This flag is never reset, so the header reappears after any filter is cleared.
            showDownloadsHeader = true;
            if (TextUtils.isEmpty(filterGroups)) {
                headerView.showHeader();
            }
        }
    }

    @Override
    public void onDownloadFailed(@NonNull String identifier, @NonNull DownloadError downloadError) {
        // download failures do not affect the downloads header
    }

    /**
     * Sets an onClickListener to handle list item clicks. When a view is inflated,
     * the item click listener will be set on its listview.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
        if (listView != null) {
            listView.setOnItemClickListener(onItemClickListener);
        }
    }

    /** Sets a listener to notify when groups have been loaded. */
    void setGroupsLoadedListener(GroupsLoadedListener groupsLoadedListener) {
        this.groupsLoadedListener = groupsLoadedListener;
    }

    /**
     * Applies data to this fragment with auto-selection enabled, so that
     * the selected group is clicked and displayed when possible.
     */
    void applyDataAutoSelect(
            Map<String, List<SortableList<String, String>>> groups,
            SortMode sortMode,
            String filterGroups,
            String currentGroup) {
        applyData(groups, sortMode, filterGroups, currentGroup, true, connectivityMonitor);
    }

    @Override
    public int getEmptyStateResId() {
        return 0;
    }

    @Override
    public String getScreenName() {
        return "My Books - List";
    }
}
