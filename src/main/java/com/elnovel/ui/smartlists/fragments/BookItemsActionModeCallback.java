/*
 * Runs a contextual action mode for selecting many books in a list at once. It switches the list
 * to multiple-choice mode and keeps the title and a Select All/None item in step with the checked
 * rows. Each click or select-all change starts a MenuUpdateTask: it hides the actions behind a
 * loading item, rebuilds selectedIds from the checked positions in the background, sums them up in
 * a MenuState and then sets which actions are visible. A chosen action runs a
 * MultiselectActionTask, a return task or a download request against the shared selectedIds,
 * usually shows a count toast and finishes the mode. onDestroyActionMode restores the list's
 * listeners and choice mode, then hands lastActionId and resultCount to the ModeFinishListener.
 */
package com.elnovel.ui.smartlists.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.resources.IdResources;
import app.resources.StringResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.account.SessionManager;
import app.lists.ListsClient;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.auth.TokenCredentials;
import app.async.BackgroundTask;
import app.task.ReturnBorrowedBooksTask;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.util.AppLog;
import app.util.DeviceUtils;
import app.util.DialogHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import com.elnovel.client.bookmarks.BookmarkStore;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.smartlists.models.BookList.BookListType;
import com.elnovel.ui.smartlists.views.BookItemView;
import com.elnovel.ui.widget.CXSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts both as the ActionMode callback and as the list's item click listener while selection is
 * active. onDestroyActionMode nulls the list and swipe layout references, so an instance is not
 * set up for a second mode.
 */
@TargetApi(11)
public class BookItemsActionModeCallback implements
        ActionMode.Callback,
        AdapterView.OnItemClickListener {

    /**
     * Runs after the action mode closes. onDestroyActionMode copies this callback's lastActionId
     * and resultCount into these fields just before run(), so run() can read which menu item was
     * last clicked and how many books the action affected, which is 0 when no batch task reported
     * a count.
     */
    public abstract static class ModeFinishListener implements Runnable {
        protected int lastActionId;
        int resultCount;
    }

    /**
     * Log tag used by both background tasks when they report failures.
     */
    private static String TAG = "BookItemsActionModeCallback";

    /**
     * Nulled by a runnable that onDestroyActionMode posts, so code that runs after the mode closes
     * cannot rely on it; MultiselectActionTask keeps its own reference to the list.
     */
    protected AbsListView listView;
    protected CXSwipeRefreshLayout swipeRefreshLayout;

    protected final Context context;
    /**
     * Its source (SERVER or DEVICE) and its specific type decide which actions MenuUpdateTask can
     * show.
     */
    private final BookList.BookListType listType;
    private ModeFinishListener finishListener;

    protected ActionMode actionMode;
    protected MenuItem selectItem;

    private MenuItem loadingItem;
    private MenuItem markAsReadItem;
    private MenuItem markAsUnreadItem;
    private MenuItem downloadItem;
    private MenuItem removeFromDeviceItem;
    private MenuItem archiveItem;
    private MenuItem addToCartItem;
    private MenuItem removeFromCartItem;
    private MenuItem returnBookItem;
    private MenuItem addToWishlistItem;
    private MenuItem removeFromWishlistItem;

    /**
     * Ids of the checked books. Each MenuUpdateTask rebuilds this set unless selectionRestored is
     * set, and the action handlers read it, so an action works on whatever the most recent refresh
     * collected.
     */
    protected Set<String> selectedIds;
    /**
     * Location value sent with every analytics event from this mode.
     */
    private final String location;
    /**
     * When non-empty, this is the fixed mode title and the selection count goes in the subtitle;
     * when empty, the count is the title.
     */
    protected String listTitle;

    private final BookmarkStore bookmarkStore;
    private final LibraryStore localLibrary;
    private final PurchaseManager purchaseManager;
    private final TokenCredentials account;
    private final SessionManager wishlistManager;
    private final Analytics analyticsTracker;
    /**
     * Checked for connectivity before a return, and passed to the archive warning dialog.
     */
    private final ConnectivityMonitor returnPolicy;

    /**
     * Id of the last clicked menu item; it is forwarded to the finish listener whichever branch
     * handled it.
     */
    private int lastActionId;
    /**
     * Copied from a finished MultiselectActionTask in its onProgressUpdate; stays 0 after a
     * download, a return or a failed action.
     */
    private int resultCount;
    /**
     * When true, menu refreshes keep the existing selectedIds instead of reading checked
     * positions, and onDestroyActionMode leaves the list's click handlers and checks as they are.
     */
    protected boolean selectionRestored = false;
    /**
     * Choice mode the list had before this callback changed it; onDestroyActionMode puts it back.
     */
    private int originalChoiceMode;

    /**
     * Menu refresh that may still be running; it is cancelled when a newer refresh starts or the
     * mode is destroyed.
     */
    private BackgroundTask currentTask;

    /**
     * Must run before the mode starts. It puts the list into multiple-choice mode, routes item
     * clicks here, drops long clicks and disables pull-to-refresh; onDestroyActionMode undoes
     * these. The final updateSelectionTitle call does nothing here because actionMode is still
     * null.
     */
    public BookItemsActionModeCallback(AbsListView listView,
                                       CXSwipeRefreshLayout swipeRefreshLayout,
                                       ModeFinishListener finishListener,
                                       BookList list,
                                       String location,
                                       @NonNull ConnectivityMonitor returnPolicy) {
        this.listView = listView;
        context = listView.getContext();
        originalChoiceMode = listView.getChoiceMode();
        if (originalChoiceMode != ListView.CHOICE_MODE_MULTIPLE) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(null);
        this.swipeRefreshLayout = swipeRefreshLayout;
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setEnabled(false);
        }
        this.finishListener = finishListener;
        listType = list.type;
        // A null or empty location becomes "SeeAll_" followed by the list type's value, so
        // analytics events always carry a location.
        this.location = TextUtils.isEmpty(location) ? "SeeAll_" + list.type.value : location;
        listTitle = list.title;

        purchaseManager = AppServices.getPurchaseManager(context);
        wishlistManager = AppServices.getSessionManager(context);
        // Credentials are captured once here and used for every wishlist call this instance makes.
        account = AppServices.getSessionManager(context).getCredentials();
        bookmarkStore = AppServices.getBookmarkStore(context);
        localLibrary = AppServices.getLibraryStore(context);
        analyticsTracker = AppServices.getAnalyticsTracker(context);
        this.returnPolicy = returnPolicy;
        updateSelectionTitle();
    }

    /**
     * Hands the whole selection to the download request and closes the mode at once. No
     * MultiselectActionTask runs, so resultCount keeps its value and no count toast appears. The
     * analytics quantity is read after finish(), which works because selectedIds is never cleared
     * on destroy.
     */
    private void downloadSelected(ActionMode mode) {
        DeviceUtils.requestBooksDownload(context, selectedIds, true);
        mode.finish();
        analyticsTracker.track(
                new AnalyticsEvent.AnalyticsEventBuilder("Multiselect Download")
                        .put("quantity", String.valueOf(selectedIds.size()))
                        .put("location", location)
                        .put("type", "book")
                        .build()
        );
    }

    /**
     * Applies only to device-sourced lists with a non-empty selection. It replaces the count text
     * from updateSelectionTitle with a storage occupancy line built from the count and a size
     * label. Like updateSelectionTitle, it writes the title when there is no listTitle and the
     * subtitle otherwise, and falls back to the plain count if the formatted string is empty.
     */
    private void updateDeviceTitle() {
        if (listType.source != BookList.BookListSource.DEVICE || selectedIds.isEmpty()) {
            return;
        }

        int count = selectedIds.size();
        // The size label covers all selected ids; an empty label leaves the count text from
        // updateSelectionTitle in place.
        String sizeString = AppServices.getBookStorage(context).calculateSizeLabel(selectedIds);
        if (TextUtils.isEmpty(sizeString)) {
            // No occupancy text available.
            return;
        }

        String title = context.getString(StringResources2.storage_occupancy, count, sizeString);
        if (TextUtils.isEmpty(listTitle)) {
            if (!TextUtils.isEmpty(title)) {
                actionMode.setTitle(title);
            } else {
                actionMode.setTitle(listView.getResources().
                        getQuantityString(StringResources.n_selected, count, count));
            }
            actionMode.setSubtitle(null);
        } else {
            if (!TextUtils.isEmpty(title)) {
                actionMode.setSubtitle(title);
            } else {
                actionMode.setSubtitle(listView.getResources().
                        getQuantityString(StringResources.n_selected, count, count));
            }
        }
    }

    /**
     * Starts a new menu refresh and records it as currentTask, so a later refresh (through
     * MenuUpdateTask.onPreExecute) or onDestroyActionMode can cancel it.
     */
    protected void refreshMenuItems() {
        MenuUpdateTask task = new MenuUpdateTask();
        task.execute();
        currentTask = task;
    }

    /**
     * Does nothing until onCreateActionMode has stored the mode. The count comes from the list's
     * checked items rather than selectedIds, so the text is correct before the next background
     * refresh finishes.
     */
    public void updateSelectionTitle() {
        if (actionMode != null) {
            int count = listView.getCheckedItemCount();
            if (TextUtils.isEmpty(listTitle)) {
                actionMode.setTitle(listView.getResources().
                        getQuantityString(StringResources.n_selected, count, count));
                actionMode.setSubtitle(null);
            } else {
                actionMode.setSubtitle(listView.getResources().
                        getQuantityString(StringResources.n_selected, count, count));
            }

            // Update the item text for Select All / Select None based on the selection count.
            int totalCount = listView.getCount();
            // Example: with 4 rows and all 4 checked the item reads Select None; with 3 checked it
            // reads Select All. An empty list (0 of 0) also reads Select None.
            selectItem.setTitle(count == totalCount
                    ? StringResources2.option_select_none
                    : StringResources2.option_select_all);
        }
    }

    /**
     * Records the item id first so it reaches the finish listener whichever branch runs. Download
     * runs directly, the batch actions share one MultiselectActionTask built from the current
     * selection, and Select toggles every row. Every path reports the click as handled.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem menuItem) {
        lastActionId = menuItem.getItemId();
        if (lastActionId == ViewIds.download) {
            downloadSelected(mode);
            return true;
        } else if (lastActionId == ViewIds.mark_as_read ||
                lastActionId == ViewIds.mark_as_unread ||
                lastActionId == ViewIds.remove_from_device ||
                lastActionId == ViewIds.add_to_cart ||
                lastActionId == ViewIds.remove_from_cart ||
                lastActionId == ViewIds.add_to_wishlist ||
                lastActionId == ViewIds.remove_from_wishlist ||
                lastActionId == ViewIds.archive ||
                lastActionId == ViewIds.return_book) {
            // Built for every batch action, but it runs immediately for most of them, only after
            // the archive dialog's positive button for archive, and not at all for return_book.
            final MultiselectActionTask task =
                    new MultiselectActionTask(
                            listView,
                            mode,
                            selectedIds.size(),
                            context,
                            location,
                            lastActionId,
                            selectedIds);
            DialogInterface.OnClickListener posListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.execute();
                        }
                    };
            // Returning books bypasses MultiselectActionTask. When offline, only a message is
            // shown and the mode stays open. When online, the ids go to ReturnBorrowedBooksTask,
            // whose onPostExecute closes the mode and leaves resultCount unchanged.
            if (lastActionId == ViewIds.return_book) {
                if (!returnPolicy.isConnected()) {
                    DialogHelper.showOfflineMessage(context);
                } else {
                    ComicsApp comicsApp = (ComicsApp) context.getApplicationContext();
                    TokenCredentials credentials =
                            AppServices.getSessionManager(comicsApp).getCredentials();
                    ReturnBorrowedBooksTask returnBooksTask =
                            // Finish the ActionMode once the return completes.
                            new ReturnBorrowedBooksTask() {
                                @Override
                                protected void onPostExecute(Params params) {
                                    mode.finish();
                                    super.onPostExecute(params);
                                }
                            };
                    // The return task takes its ids as a String array, so the set is copied into
                    // one.
                    String[] ids = new String[selectedIds.size()];
                    selectedIds.toArray(ids);
                    returnBooksTask.execute(new ReturnBorrowedBooksTask.Params(comicsApp, credentials, ids));
                }
            } else if (lastActionId == ViewIds.archive) {
                // Archiving waits for the user to accept the warning; declining leaves the mode
                // open and runs nothing.
                DialogHelper.showArchiveWarning(context, selectedIds.size(),
                        returnPolicy, posListener);
            } else {
                task.execute();
            }
            return true;
        } else if (lastActionId == ViewIds.select) {
            // Whether to select all or none is read from the item's current title, so the title
            // that updateSelectionTitle sets doubles as the toggle state.
            Resources resources = listView.getResources();
            boolean shouldSelectAll = menuItem.getTitle()
                    .equals(resources.getString(StringResources2.option_select_all));
            // setItemChecked does not go through onItemClick, so the title and menu are refreshed
            // explicitly below.
            for (int i = 0; i < listView.getCount(); i++) {
                listView.setItemChecked(i, shouldSelectAll);
            }
            selectItem.setTitle(shouldSelectAll
                    ? StringResources2.option_select_none
                    : StringResources2.option_select_all);
            updateSelectionTitle();
            refreshMenuItems();
        }

        return true;
    }

    /**
     * Caches every menu item so MenuUpdateTask can show and hide them. The first refresh is posted
     * to the list rather than run now, so it starts after this callback returns.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate the menu from resource
        mode.getMenuInflater().inflate(IdResources.bookitems, menu);
        loadingItem = menu.findItem(ViewIds.loading);
        selectItem = menu.findItem(ViewIds.select);
        markAsReadItem = menu.findItem(ViewIds.mark_as_read);
        markAsUnreadItem = menu.findItem(ViewIds.mark_as_unread);
        downloadItem = menu.findItem(ViewIds.download);
        removeFromDeviceItem = menu.findItem(ViewIds.remove_from_device);
        archiveItem = menu.findItem(ViewIds.archive);
        addToCartItem = menu.findItem(ViewIds.add_to_cart);
        removeFromCartItem = menu.findItem(ViewIds.remove_from_cart);
        returnBookItem = menu.findItem(ViewIds.return_book);
        addToWishlistItem = menu.findItem(ViewIds.add_to_wishlist);
        removeFromWishlistItem = menu.findItem(ViewIds.remove_from_wishlist);

        actionMode = mode;
        // listTitle becomes the fixed title here; updateSelectionTitle then puts the count in the
        // subtitle, or replaces the title with the count when there is no listTitle.
        if (!TextUtils.isEmpty(listTitle)) {
            actionMode.setTitle(listTitle);
        }
        updateSelectionTitle();
        listView.post(new Runnable() {
            @Override
            public void run() {
                refreshMenuItems();
            }
        });
        return true;
    }

    /**
     * Cancels any running menu refresh first; its onPostExecute sees the cancellation and returns
     * before it touches menu items that are nulled below.
     */
    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        actionMode = null;
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        if (listView != null) {
            // When selectionRestored is false, the default BookItemView click handlers come back,
            // and checks are cleared if the list originally used no choice or single choice.
            if (!selectionRestored)  {
                listView.setOnItemClickListener(BookItemView.getOnItemClickListener());
                listView.setOnItemLongClickListener(BookItemView.getOnItemLongClickListener());
                if ((originalChoiceMode == ListView.CHOICE_MODE_NONE)
                        || (originalChoiceMode == ListView.CHOICE_MODE_SINGLE)) {
                    listView.clearChoices();
                }
            }
            actionMode = null;
            removeFromWishlistItem = null;
            addToWishlistItem = null;
            removeFromCartItem = null;
            addToCartItem = null;
            removeFromDeviceItem = null;
            downloadItem = null;
            markAsUnreadItem = null;
            markAsReadItem = null;
            selectItem = null;
            // Restores the choice mode saved by the constructor.
            listView.setChoiceMode(originalChoiceMode);
            // The rest waits for the next turn of the list's message queue: pull-to-refresh is
            // re-enabled, the finish listener receives the last action and its count, and only
            // then is listView released.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout = null;
                    }
                    if (finishListener != null) {
                        finishListener.lastActionId = lastActionId;
                        finishListener.resultCount = resultCount;
                        finishListener.run();
                    }
                    listView = null;
                }
            });
        }
    }

    /**
     * In multiple-choice mode the list has already toggled the row's checked state before this
     * listener runs. Here only the view's selected flag is flipped, and the title and menu are
     * recomputed from the new checks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(!view.isSelected());
        updateSelectionTitle();
        refreshMenuItems();
    }

    /**
     * Returning false tells the action mode that nothing in the menu changed here; MenuUpdateTask
     * sets visibility asynchronously instead.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Runs one batch action in the background on the mode, list and selection passed in. On
     * success, onProgressUpdate shows a count toast and finishes the mode. On an exception, the
     * task logs it and shows a general error toast, and the mode stays open.
     */
    private class MultiselectActionTask extends BackgroundTask<Void, Void, Exception> {
        Context context;
        String location;
        int actionId;
        ActionMode actionMode;
        AbsListView listView;
        Set<String> selectedIds;

        /**
         * Starts at the selection size; each action branch overwrites it, and onProgressUpdate
         * copies it to the outer callback.
         */
        int resultCount;

        MultiselectActionTask(AbsListView listView,
                              ActionMode mode,
                              int itemCount,
                              Context context,
                              String location,
                              int actionId,
                              Set<String> items) {
            this.listView = listView;
            actionMode = mode;
            resultCount = itemCount;
            this.context = context;
            this.location = location;
            this.actionId = actionId;
            selectedIds = items;
        }

        @Override
        protected  Exception doInBackground(Void... voids) {
            try {
                // A null or empty selection returns before any progress is published, so no toast
                // appears and the mode stays open.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    return null;
                }

                if (actionId == ViewIds.add_to_cart || actionId == ViewIds.remove_from_cart) {
                    List<IssueSummary> issueSummaries =
                            purchaseManager.getIssueSummaries(Lists.newArrayList(selectedIds));
                    resultCount = selectedIds.size();

                    if (actionId == ViewIds.add_to_cart) {
                        // The outer context is cast to Activity here. If it is not one, the cast
                        // throws and the catch below turns it into the error toast.
                        purchaseManager.addToCart(
                                (Activity) BookItemsActionModeCallback.this.context,
                                issueSummaries,
                                purchaseManager.getCartCredentials(),
                                null);
                        analyticsTracker.track(
                                new AnalyticsEvent.AnalyticsEventBuilder("Multiselect Add to Cart")
                                        .put("quantity", String.valueOf(resultCount))
                                        .put("location", location)
                                        .build()
                        );
                    } else {
                        purchaseManager.removeFromCart(
                                issueSummaries,
                                purchaseManager.getCartCredentials());
                        analyticsTracker.track(
                                new AnalyticsEvent.AnalyticsEventBuilder("Multiselect Remove from Cart")
                                        .put("quantity", String.valueOf(resultCount))
                                        .put("location", location)
                                        .build()
                        );
                    }
                } else if (actionId == ViewIds.mark_as_read || actionId == ViewIds.mark_as_unread) {
                    // Only analytics happens in this branch; the bookmark store is updated in the
                    // shared block after the branch chain, once resultCount is known to be
                    // positive.
                    String eventName = "Multiselect Marked Book as ";
                    eventName += (actionId == ViewIds.mark_as_read) ? "Read" : "Unread";
                    analyticsTracker.track(
                            new AnalyticsEvent.AnalyticsEventBuilder(eventName)
                                    .put("quantity", String.valueOf(selectedIds.size()))
                                    .put("location", location)
                                    .build()
                    );
                    resultCount = selectedIds.size();
                } else if (actionId == ViewIds.archive || actionId == ViewIds.remove_from_device) {
                    int initialSelectionSize = selectedIds.size();
                    String[] selectedItems = new String[initialSelectionSize];
                    Set<ComicFileIssueIdentifier> successfullyDeletedIds = Sets.newHashSet();
                    selectedIds.toArray(selectedItems);

                    if (actionId == ViewIds.archive) {
                        TokenCredentials credentials =
                            AppServices.getSessionManager(context).getCredentials();
                        // Ids returned by getOwnedIds are removed from the selection, so only the
                        // rest are archived, while resultCount still reports the full selection
                        // size. Example: with 5 selected and 2 of them in the owned set, 3 are
                        // archived and the toast shows 5.
                        Set<String> ownedIds = Sets.newHashSet(purchaseManager.getOwnedIds(credentials));
                        Set<String> archiveIds = Sets.difference(Sets.newHashSet(selectedItems), ownedIds);
                        String[] archiveIdArray = new String[archiveIds.size()];
                        archiveIds.toArray(archiveIdArray);

                        boolean archivedSuccessfully = purchaseManager.archiveBooks(archiveIdArray);
                        // A false result zeroes the count and throws, so the catch returns the
                        // exception, and no toast or finish happens.
                        if (!archivedSuccessfully) {
                            resultCount = 0;
                            throw new Exception("Archive failed");
                        }
                        resultCount = initialSelectionSize;
                        analyticsTracker.track(
                                new AnalyticsEvent.AnalyticsEventBuilder(
                                        "Multiselect Marked as Archive")
                                        .put("quantity", String.valueOf(0))
                                        .put("location", location)
                                        .put("type", "book")
                                        .build()
                        );
                    } else {
                        // Each id is wrapped as a ComicFileIssueIdentifier and all are removed
                        // from the local library in a single call; the count is the size of the
                        // identifier set.
                        for (String issueId : selectedItems) {
                            successfullyDeletedIds.add(new ComicFileIssueIdentifier(issueId));
                        }
                        localLibrary.remove(successfullyDeletedIds);
                        resultCount = (successfullyDeletedIds.size());
                        analyticsTracker.track(
                                new AnalyticsEvent.AnalyticsEventBuilder(
                                        "Multiselect Remove from Device")
                                        .put("quantity", String.valueOf(resultCount))
                                        .put("location", location)
                                        .put("type", "book")
                                        .build()
                        );
                    }

                } else if (actionId == ViewIds.add_to_wishlist) {
                    // Ids are added one at a time and only successful adds are counted, so 3
                    // selected with one failure shows 2. If every add fails, the count is 0, but a
                    // toast for 0 still appears and the mode closes.
                    resultCount = 0;
                    for (String id : selectedIds) {
                        if (wishlistManager.getStoreClient().addToWishlist(id, account, null)) {
                            resultCount += 1;
                        }
                    }
                    analyticsTracker.track(
                            new AnalyticsEvent.AnalyticsEventBuilder("Multiselect Add to Wish List")
                                    .put("quantity", String.valueOf(resultCount))
                                    .put("location", location)
                                    .build()
                    );
                } else if (actionId == ViewIds.remove_from_wishlist) {
                    // All ids are removed in one call, and the count is the selection size
                    // whatever that call returns.
                    ArrayList<String> removeIds = Lists.newArrayList(selectedIds);
                    wishlistManager.getStoreClient().removeFromWishlist(removeIds, account, null);
                    resultCount = selectedIds.size();
                    analyticsTracker.track(
                            new AnalyticsEvent.AnalyticsEventBuilder(
                                    "Multiselect Remove from Wish List")
                                    .put("quantity", String.valueOf(resultCount))
                                    .put("location", location)
                                    .build()
                    );
                }

                // A positive count applies read or unread to the bookmark store and reloads the
                // lists before publishing; a zero count publishes without these updates. Both
                // paths publish, so the mode closes either way.
                if (resultCount > 0) {
                    if (actionId == ViewIds.mark_as_unread || actionId == ViewIds.mark_as_read) {
                        if (actionId == ViewIds.mark_as_read) {
                            bookmarkStore.markAsRead(selectedIds);
                        } else if (actionId == ViewIds.mark_as_unread) {
                            bookmarkStore.markAsUnread(selectedIds);
                        }
                    }
                    ComicsApp comicsApp = (ComicsApp) context.getApplicationContext();
                    ListsClient listsClient = comicsApp.getListsClient();
                    listsClient.touch();
                    listsClient.loadLists(1, 2, 3);
                    this.publishProgress();
                } else {
                    this.publishProgress();
                }
            } catch (Exception ex) {
                // Any exception lands here. The count is zeroed and nothing is published, so no
                // count toast appears and the mode stays open. The exception is returned, so
                // onPostExecute shows an error toast.
                resultCount = 0;
                return ex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception ex) {
            if (ex != null) {
                AppLog.debugWithThrowable(TAG, "multiselect failure", ex);
                Toast.makeText(
                        context,
                        context.getResources().getString(StringResources2.general_error),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            int msgId = -1;
            if (actionId == ViewIds.mark_as_read) {
                msgId = StringResources.marked_as_read_toast;
            } else if (actionId == ViewIds.mark_as_unread) {
                msgId = StringResources.marked_as_unread_toast;
            } else if (actionId == ViewIds.download) {
                msgId = StringResources.added_to_download_queue_toast;
            } else if (actionId == ViewIds.remove_from_device) {
                msgId = StringResources.removed_from_device_toast;
            } else if (actionId == ViewIds.archive) {
                msgId = StringResources.archived_toast;
            } else if (actionId == ViewIds.add_to_wishlist) {
                msgId = StringResources.added_to_your_wishlist_toast;
            } else if (actionId == ViewIds.remove_from_wishlist) {
                msgId = StringResources.removed_from_your_wishlist_toast;
            } else if (actionId == ViewIds.add_to_cart) {
                msgId = StringResources.added_to_your_cart_toast;
            } else if (actionId == ViewIds.remove_from_cart) {
                msgId = StringResources.removed_from_your_cart_toast;
            }
            if (msgId != -1) {
                // Uses the task's own listView reference, which stays set after the outer field is
                // released.
                String text = listView.getResources().getQuantityString(
                        msgId, resultCount, resultCount);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
            BookItemsActionModeCallback.this.resultCount = resultCount;
            actionMode.finish();
        }
    }

    /**
     * Recomputes which actions apply to the current selection. Each new instance cancels the
     * previous one, and a cancelled result is dropped in onPostExecute.
     */
    private class MenuUpdateTask extends BackgroundTask<Void, Void, MenuState> {
        @Override
        protected void onPreExecute() {
            // Cancels the previous unfinished refresh so that only the newest one updates the
            // menu.
            if (currentTask != null && !currentTask.isCancelled()) {
                currentTask.cancel(true);
                currentTask = this;
            }
            // Hides every action and shows the loading item until the background check ends; with
            // an empty selection, onPostExecute keeps them hidden.
            markAsReadItem.setVisible(false);
            markAsUnreadItem.setVisible(false);
            addToCartItem.setVisible(false);
            removeFromCartItem.setVisible(false);
            addToWishlistItem.setVisible(false);
            removeFromWishlistItem.setVisible(false);
            returnBookItem.setVisible(false);
            downloadItem.setVisible(false);
            removeFromDeviceItem.setVisible(false);
            archiveItem.setVisible(false);
            loadingItem.setVisible(true);
        }

        @Override
        protected MenuState doInBackground(Void... voids) {
            MenuState state = new MenuState();
            ComicsApp comicsApp = (ComicsApp) context.getApplicationContext();
            PurchaseManager purchaseManager = comicsApp.getPurchaseManager();
            ImageCacheManager cacheManager = AppServices.getImageCacheManager(context);
            ListsClient listService = comicsApp.getListsClient();
            LibraryManager libraryManager = AppServices.getLibraryManager(context);
            TokenCredentials credentials = AppServices.getSessionManager(context).getCredentials();
            final Set<String> ownedIds =
                    Sets.newHashSet(purchaseManager.getOwnedIds(credentials));
            // With selectionRestored set, selectedIds is kept as supplied. Otherwise it is rebuilt
            // in list order from the checked positions, and each adapter item is read as the book
            // id. Only positions whose value is true count, since the sparse array can also hold
            // unchecked entries.
            if (!selectionRestored) {
                selectedIds = Sets.newLinkedHashSet();
                SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
                if (checkedPositions != null && checkedPositions.size() > 0) {
                    Adapter adapter = listView.getAdapter();
                    for (int i = 0; i < checkedPositions.size(); i++) {
                        int position = checkedPositions.keyAt(i);
                        boolean selected = checkedPositions.get(position);
                        if (selected) {
                            String id = (String) adapter.getItem(position);
                            selectedIds.add(id);
                        }
                    }
                }
            }

            // An empty selection returns the default MenuState; onPostExecute then hides all
            // actions.
            if (selectedIds.isEmpty()) {
                return state;
            }

            // Example with A (on device, owned), B (not on device, not owned) and C: A clears
            // noneOnDevice and sets anyBorrowed; B clears allOnDevice and sets anyNotBorrowed; for
            // C both device flags are already false, so the index lookup is skipped and only
            // ownership is checked. The break is reached only on the item that clears the second
            // device flag, when both ownership flags were already set.
            for (String id : selectedIds) {
                // Only look up the index while either device flag can still hold.
                if (state.noneOnDevice || state.allOnDevice) {
                    boolean onDevice = libraryManager.contains(id);
                    if (onDevice) {
                        state.noneOnDevice = false;
                    } else {
                        state.allOnDevice = false;
                    }

                    // Stop once both device flags are disproven and both ownership flags are set.
                    if (!state.noneOnDevice && !state.allOnDevice
                            && state.anyBorrowed && state.anyNotBorrowed) {
                        break;
                    }
                }

                if(ownedIds.contains(id)) {
                    state.anyBorrowed = true;
                } else {
                    state.anyNotBorrowed = true;
                }
            }

            // Server lists and the borrowed list are never restricted.
            if (listType.source == BookList.BookListSource.SERVER) {
                state.restrictedList = false;
            }
            else if(listType == BookListType.BORROWED) {
                state.restrictedList = false;
            }

            // The list type overrides the computed flags: in-progress and recently purchased lists
            // clear both read flags, the unread list marks everything unread, and recently
            // downloaded lists force all on device. Only recommended lists compute cart and
            // wishlist flags; for other types those flags stay false and the actions stay hidden.
            if (listType == BookListType.IN_PROGRESS
                    || listType == BookListType.RECENTLY_PURCHASED) {
                state.allRead = false;
                state.allUnread = false;
            } else if (listType == BookListType.UNREAD) {
                state.allUnread = true;
                state.allRead = false;
            } else if (listType == BookListType.RECENTLY_DOWNLOADED) {
                state.allOnDevice = true;
                state.noneOnDevice = false;
            } else if (listType == BookListType.RECOMMENDED) {
                Set<String> itemsInCart = purchaseManager.getCartIds();
                // Difference and intersection split the selection: any id outside the cart enables
                // Add to Cart, any id inside it enables Remove, so a mixed selection shows both.
                state.anyNotInCart = !Sets.difference(selectedIds, itemsInCart).isEmpty();
                state.anyInCart = !Sets.intersection(selectedIds, itemsInCart).isEmpty();

                Set<String> itemsInWishlist = Sets.newHashSet();
                ArrayList<String> items = listService.findList(BookListType.WISHLIST);
                // A null or empty wishlist leaves the set empty, so every selected id counts as
                // not in the wishlist.
                if (items != null && items.size() > 0) {
                    itemsInWishlist.addAll(items);
                }
                state.anyNotInWishlist = !Sets.difference(selectedIds, itemsInWishlist).isEmpty();
                state.anyInWishlist = !Sets.intersection(selectedIds, itemsInWishlist).isEmpty();
            }

            // Any queued download hides Archive in onPostExecute.
            state.hasQueuedDownloads = cacheManager.getSize() > 0;

            return state;
        }

        @Override
        protected void onPostExecute(MenuState state) {
            // A refresh superseded by a newer one, or cancelled by onDestroyActionMode, stops here
            // without touching the menu.
            if (isCancelled()) {
                currentTask = null;
                return;
            }

            try {
                loadingItem.setVisible(false);
                // With nothing selected, the method ends here, before currentTask is cleared and
                // the device title is updated below; onPreExecute has already hidden the return
                // item.
                if (selectedIds.size() == 0) {
                    markAsReadItem.setVisible(false);
                    markAsUnreadItem.setVisible(false);
                    addToCartItem.setVisible(false);
                    removeFromCartItem.setVisible(false);
                    addToWishlistItem.setVisible(false);
                    removeFromWishlistItem.setVisible(false);
                    downloadItem.setVisible(false);
                    removeFromDeviceItem.setVisible(false);
                    archiveItem.setVisible(false);
                    return;
                }

                if (listType.source == BookList.BookListSource.SERVER) {
                    markAsReadItem.setVisible(false);
                    markAsUnreadItem.setVisible(false);
                } else {
                    // All read offers only Mark as Unread, all unread offers only Mark as Read,
                    // and a mixed or unknown state offers both; allRead is checked first.
                    if (state.allRead || state.allUnread) {
                        if (state.allRead) {
                            markAsReadItem.setVisible(false);
                            markAsUnreadItem.setVisible(true);
                        } else {
                            markAsReadItem.setVisible(true);
                            markAsUnreadItem.setVisible(false);
                        }
                    } else {
                        markAsReadItem.setVisible(true);
                        markAsUnreadItem.setVisible(true);
                    }
                }

                // These items should always be hidden for the server list
                if (listType.source == BookList.BookListSource.SERVER) {
                    markAsReadItem.setVisible(false);
                    markAsUnreadItem.setVisible(false);
                }

                // Cart actions never appear on device-sourced or restricted lists.
                if (state.restrictedList || listType.source == BookList.BookListSource.DEVICE) {
                    removeFromCartItem.setVisible(false);
                    addToCartItem.setVisible(false);
                } else {
                    addToCartItem.setVisible(state.anyNotInCart);
                    removeFromCartItem.setVisible(state.anyInCart);
                }

                if (state.restrictedList || listType.source == BookList.BookListSource.DEVICE) {
                    removeFromWishlistItem.setVisible(false);
                    addToWishlistItem.setVisible(false);
                } else {
                    addToWishlistItem.setVisible(state.anyNotInWishlist);
                    removeFromWishlistItem.setVisible(state.anyInWishlist);
                }

                if (listType.source == BookList.BookListSource.SERVER) {
                    downloadItem.setVisible(false);
                    removeFromDeviceItem.setVisible(false);
                } else {
                    // All on device offers only Remove from Device, none on device offers only
                    // Download, and a mix offers both; noneOnDevice is checked first.
                    if (state.noneOnDevice || state.allOnDevice) {
                        if (state.noneOnDevice) {
                            removeFromDeviceItem.setVisible(false);
                            downloadItem.setVisible(true);
                        } else {
                            removeFromDeviceItem.setVisible(true);
                            downloadItem.setVisible(false);
                        }
                    } else {
                        removeFromDeviceItem.setVisible(true);
                        downloadItem.setVisible(true);
                    }
                }

                // Archive needs an empty download queue plus either a restricted list or at least
                // one selected id outside the owned set; Return needs at least one id inside it.
                // Example: 2 owned and 1 not owned with no queue shows both.
                boolean canArchive = state.restrictedList || state.anyNotBorrowed;
                boolean hasQueuedDownloads = state.hasQueuedDownloads;
                archiveItem.setVisible(!hasQueuedDownloads && canArchive);
                returnBookItem.setVisible(state.anyBorrowed);
            } catch (Exception ex) {
                // A failure while setting visibility is only logged, and items already set keep
                // their state.
                AppLog.debugWithThrowable(TAG, "Failed to update menu items.", ex);
            }

            // Clearing currentTask means onDestroyActionMode has nothing to cancel. The device
            // storage title is applied last, so it overrides the plain count.
            currentTask = null;
            updateDeviceTitle();
        }
    }

    /**
     * Summary of the selection, passed from doInBackground to onPostExecute. The two device flags
     * start true and are disproven item by item; every other flag starts false and is set from the
     * items or the list type.
     */
    private static class MenuState {
        boolean allRead = false;
        boolean allUnread = false;
        boolean allOnDevice = true;
        boolean noneOnDevice = true;
        boolean restrictedList = false;
        boolean hasQueuedDownloads = false;
        boolean anyNotInWishlist = false;
        boolean anyInWishlist = false;
        boolean anyNotInCart = false;
        boolean anyInCart = false;
        boolean anyBorrowed = false;
        boolean anyNotBorrowed = false;
    }
}
