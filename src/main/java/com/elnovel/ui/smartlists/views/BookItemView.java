/*
 * Shows one book in a list: it resolves the book model by ID from the local library, then the
 * purchase manager, then the store network, and fills in the title, cover, download control and
 * reading-progress bar. Item clicks open the reader or the detail screen. Long clicks and the
 * overflow button build a popup menu whose visible actions depend on ownership, download,
 * wishlist, cart and sign-in state. A chosen action runs in PopupActionTask; when it succeeds,
 * lists are reloaded and a local "BookItemView.ChangeEvent" intent is broadcast to registered
 * receivers. The bookId and bookItem fields are shared by every task, and switching to a new ID
 * cancels the load and progress tasks.
 */
package com.elnovel.ui.smartlists.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.BoolRes;
import app.resources.IdResources;
import app.resources.StringResources2;
import app.core.StyleableResources;
import app.resources.ViewIds;
import app.account.ClientException;
import app.account.SessionManager;
import app.lists.ListsClient;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.auth.TokenCredentials;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.async.BackgroundTask;
import app.util.AppLog;
import app.util.DeviceUtils;
import app.util.DialogHelper;
import app.util.StateAttrs;
import app.util.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import com.elnovel.client.bookmarks.BookmarkStore;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.client.bookmarks.Marker;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortOrder;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.smartlists.models.BookItem;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.elnovel.ui.widget.CheckedLinearLayout;
import com.elnovel.ui.widget.IssueBadgesView;
import com.elnovel.ui.widget.SmartCoverNetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A view showing a single book. Loads the book and waits for the result,
 * shows its reading progress and handles clicks and the overflow menu.
 */
public class BookItemView extends CheckedLinearLayout {

    /**
     * Resolves the BookItem for bookId and hands any hit to onProgressUpdate through
     * publishProgress, so the view is bound as soon as a model is found. Its own return value
     * carries only a locally found model.
     */
    private class BookItemLoadTask extends BackgroundTask<String, BookItem, BookItem> {

        @Override
        protected BookItem doInBackground(String... ids ) {
            ComicsApp app = (ComicsApp) getContext().getApplicationContext();

            LibraryStore libStore = app.getLibraryStore();

            BookItem item;

            // Lookup order matters: a book in the library store is a local copy and wins over the
            // purchase manager's record for the same ID.
            if (libStore.contains(bookId)) {
                // first check LibraryStore; this could be a local book
                item = libStore.getBookItem(bookId, app.getResources());
            } else {
                // otherwise ask the purchase manager
                item = app.getPurchaseManager().getBookItem(bookId, getResources());
            }

            // A locally resolved item is published at once and skips the network. When neither
            // source knows the ID, the network branch below runs, and item stays null in the
            // returned value even if that fetch succeeds.
            if (item != null) {
                publishProgress(item);
            } else {
                // if that fails, fetch from the network
                try {

                    // The requested ID is captured because setBookId can replace bookId while this
                    // fetch is in progress.
                    String requestedId = ids[0];

                    List<IssueSummary> itemsList = app.getSessionManager().getStoreClient()
                            .getIssueSummaries(Lists.newArrayList(ids), 12000);
                    // An empty result makes get(0) throw, and the catch below logs that like any
                    // other failure.
                    IssueSummary issueSummary = itemsList.get(0);

                    // Make sure the requested ID is still the current one
                    if (requestedId.equals(bookId)) {
                        // The fetched summary is bound only when the view still shows the same ID.
                        // If setBookId("B") ran while "A" was being fetched, A's data is dropped
                        // here.
                        publishProgress(new BookItem(issueSummary, 0,
                                getResources(), false));
                    }

                    // The summaries are cached even when the result was dropped for a stale ID.
                    app.getPurchaseManager().cacheIssueSummaries(itemsList);

                } catch (Exception exc) {
                    // Something went wrong (cancelled, no connectivity, etc)
                    AppLog.debugWithThrowable(TAG, "Failed to fetch issue summary for ID. [issueId=" +
                            bookId + "]", exc);
                }
            }
            // This is null when the model came from the network path, because that model was only
            // published.
            return item;
        }

        @Override
        protected void onProgressUpdate(BookItem... items) {
            super.onProgressUpdate(items);
            if (items != null && items.length > 0) {
                // setData stores the model and updates the child views, or only stores it when the
                // view is not inflated yet.
                setData(items[0]);

                IssueBadgesView issueBadgesView;
                // The badges view may be missing from the layout, so it is looked up and checked
                // before the ID is set.
                if ((issueBadgesView = (IssueBadgesView) findViewById(ViewIds.issueBadges)) != null) {
                    issueBadgesView.setIssueId(items[0].comicId);
                }
            }
        }
    }

    /**
     * Runs one popup menu action for params.comicId. It reports the outcome by rewriting
     * params.actionType: -1 means failure, 0 means success with no change broadcast, and any other
     * value means success that gets broadcast.
     */
    private class PopupActionTask extends BackgroundTask<PopupActionParams, Void, PopupActionParams> {

        @Override
        protected PopupActionParams doInBackground(PopupActionParams... paramTasks) {
            // Only the first params object is used.
            PopupActionParams params = paramTasks[0];

            try {
                ComicsApp app = (ComicsApp) params.context.getApplicationContext();
                ListsClient listsClient = app.getListsClient();
                PurchaseManager purchaseManager = app.getPurchaseManager();
                SessionManager client = app.getSessionManager();
                final Analytics analytics = app.getAnalytics();

                LibraryManager libraryProvider = LibraryManager.getInstance(params.context);

                // The local issue cache is tried first. Any exception, including get(0) on an
                // empty result, falls through to the store network.
                try {
                    params.issueSummary = (IssueSummary) libraryProvider.getIssueCache()
                            .getIssueSummaries(Lists.newArrayList(params.comicId)).get(0);
                } catch (Exception exc) {
                    //try fetching from network
                    List<IssueSummary> itemsList = client.getStoreClient()
                            .getIssueSummaries(Lists.newArrayList(params.comicId), 12000);

                    // When the network has no summary either, the task returns before running any
                    // action, with actionType left as it was.
                    if (itemsList == null || itemsList.isEmpty()) {
                        AppLog.warn(TAG, "Issue Summary Cache Miss for id=" + params.comicId);
                        return params;
                    } else {
                        params.issueSummary = itemsList.get(0);
                        purchaseManager.cacheIssueSummaries(itemsList);
                    }
                }

                // The credentials may be null when signed out. Only the return branch checks for
                // null before using them.
                TokenCredentials authCredentials =
                        AppServices.getAuthStore(params.context).getCredentials();

                // A download is only requested here. Setting 0 makes onPostExecute reload and
                // refresh, but it sends no change broadcast.
                if (params.actionType == BookAction.MARK_DOWNLOADED.id) {
                    DeviceUtils.requestBookDownload(params.context, params.comicId, true, false);
                    params.actionType = 0;
                } else if (params.actionType == BookAction.REMOVE_FROM_WISHLIST.id) {
                    client.getStoreClient().removeFromWishlist(Lists.newArrayList(params.comicId), authCredentials,
                            params.location);
                } else if (params.actionType == BookAction.ADD_TO_WISHLIST.id) {
                    // A false result from the wishlist call is turned into the failure flag.
                    if (!client.getStoreClient().addToWishlist(params.comicId, authCredentials, params.location)) {
                        params.actionType = -1;
                    }
                } else if (params.actionType == BookAction.REMOVE_FROM_CART.id) {
                    purchaseManager.removeFromCart(params.issueSummary, purchaseManager.getCartCredentials());

                } else if (params.actionType == BookAction.ADD_TO_CART.id) {
                    purchaseManager.addToCart((Activity)params.context, Lists.newArrayList(
                            params.issueSummary), purchaseManager.getCartCredentials(), params.location);

                } else if (params.actionType == BookAction.MARK_READ.id) {
                    AnalyticsEvent.AnalyticsEventBuilder b = new AnalyticsEvent.AnalyticsEventBuilder("Marked Book as Finished");
                    b.addAttribute("location", params.location);
                    analytics.logEvent(b.build());
                    // The marker is placed on the last page index, so a 24-page issue is marked
                    // COMPLETE at page 23.
                    bookmarkManager.setMarker(
                            params.comicId,
                            params.issueSummary.getPageCount() - 1,
                            -1,
                            BookmarkType.COMPLETE,
                            false);

                    // Reload lists
                    listsClient.loadLists(3);
                } else if (params.actionType == BookAction.MARK_UNREAD.id) {
                    AnalyticsEvent.AnalyticsEventBuilder b = new AnalyticsEvent.AnalyticsEventBuilder("Marked Book as Unread");
                    b.addAttribute("location", params.location);
                    analytics.logEvent(b.build());
                    // Marking unread resets the marker to the first page, index 0.
                    bookmarkManager.setMarker(params.comicId, 0, -1, BookmarkType.UNREAD, false);

                    // Reload lists
                    listsClient.loadLists(3);
                } else if (params.actionType == BookAction.REMOVE.id || params.actionType == BookAction.ARCHIVE.id) {
                    // Remove and archive share this branch. Archive goes through the purchase
                    // manager, and Remove only deletes the local library copy.
                    if (params.actionType == BookAction.ARCHIVE.id) {
                        // archive reports success as a boolean. A false result sets the failure
                        // flag below.
                        if(app.getPurchaseManager().archive(params.comicId))
                        {
                            //Analytics is only when it succeeds
                            AnalyticsEvent.AnalyticsEventBuilder b = new AnalyticsEvent.AnalyticsEventBuilder("Marked as Archive");
                            b.addAttribute("location", params.location);
                            analytics.logEvent(b.build());
                        }
                        else {
                            AppLog.warn(TAG, "PopupTask failed action=[" + params.itemTitle + "]"
                                    + " comicId=[" + params.comicId + "]");
                            params.actionType = -1;
                        }
                    } else {
                        LibraryStore libStore = app.getLibraryStore();
                        // This only removes the local library entry. No server call is made.
                        libStore.remove(new ComicFileIssueIdentifier(params.comicId));
                    }
                } else if (params.actionType == BookAction.RETURNBOOK.id) {
                    if (authCredentials != null) {
                        ImageCacheManager comicImageManager = AppServices.getImageCacheManager(app);
                        // The cached images for this view's bookId are evicted before the return
                        // request is sent, so they are gone even if the request fails.
                        comicImageManager.evict(bookId);

                        try {
                            int result = client.getStoreClient().returnBook(
                                    authCredentials,
                                    params.comicId);
                            // Result codes: 0 and 2 count as success, 1 sets the failure flag, and
                            // any other value leaves actionType untouched, so it is treated as
                            // success.
                            if (result == 0 || result == 2) {
                                // 2 is treated as a success as well
                                purchaseManager
                                        .onBookReturned(authCredentials, params.comicId);

                                LibraryStore library = app.getLibraryStore();
                                library.remove(new ComicFileIssueIdentifier(params.comicId));

                                // Stamping the library's modified time after the removal marks the
                                // library as changed.
                                library
                                        .setLastModified(System.currentTimeMillis());

                            } else if (result == 1) {
                                AppLog.warn(TAG, "PopupTask failed action=[" + params.itemTitle + "]"
                                        + " comicId=[" + params.comicId + "]");
                                params.actionType = -1;
                            }
                        } catch (ClientException e) {
                            // The username is masked before it goes into the log.
                            AppLog.debugWithThrowable(TAG, "Return Book failed, comicId=[" + params.comicId +
                                    "], creds = " + StringUtils.maskEmail(authCredentials.getUsername()), e);
                            params.actionType = -1;
                        }
                    } else {
                        // User needs to sign in to return a book
                        params.actionType = -1;
                    }
                }
            } catch (Exception exc) {
                // Any unexpected exception from the lookups or actions above turns into the
                // failure flag.
                AppLog.debugWithThrowable(TAG, "Exception", exc);
                params.actionType = -1;
            }

            return params;
        }

        /**
         * Runs with the params object from doInBackground and either shows an error toast or
         * refreshes the row and notifies other views.
         */
        @Override
        protected void onPostExecute(PopupActionParams r) {
            if (r == null || r.actionType == -1) {
                String message;
                // Falls back to a literal English message when no Resources object is available.
                if (getResources() != null) {
                    message = getResources().getString(StringResources2.general_error);
                } else {
                    message = "An error has occurred";
                }

                // The toast uses the context captured in params when the action was chosen.
                Toast.makeText(r.context, message, Toast.LENGTH_SHORT).show();
            } else {
                // The download control is refreshed from this view's current bookItem, then the
                // lists are reloaded.
                downloadControl.setComic(bookItem.comicId, bookItem.title);
                ((ComicsApp)r.context.getApplicationContext())
                        .getListsClient().loadLists(1, 2, 3);

                // A 0 action (download) is not broadcast. Every other successful action is sent
                // synchronously, so registered receivers handle it before this method returns.
                if (r.actionType != 0) {
                    Intent intent = createActionIntent(r.comicId, r.actionType);
                    LocalBroadcastManager.getInstance(r.context).sendBroadcastSync(intent);
                }
            }
        }
    }

    /**
     * A plain data holder passed from onPopupItemClicked to PopupActionTask. actionType goes in as
     * the chosen menu item ID and may come back as 0 or -1.
     */
    private static class PopupActionParams {
        int actionType;
        String itemTitle;
        String comicId;
        Context context;
        IssueSummary issueSummary;
        String location;
    }

    /**
     * Builds the popup menu through buildPopupMenu and shows it only if the task was not cancelled
     * meanwhile.
     */
    private class PopupMenuTask extends BackgroundTask<Void, Void, PopupMenu> {
        private final ConnectivityMonitor accountState;

        PopupMenuTask(@NonNull ConnectivityMonitor accountState) {
            this.accountState = accountState;
        }

        @Override
        protected PopupMenu doInBackground(Void... params) {
            return buildPopupMenu(accountState);
        }

        @Override
        protected void onPostExecute(PopupMenu menu) {
            // A null menu means there was no model or ID, so nothing is shown.
            if (menu != null && !isCancelled()) {
                popupMenu = menu;
                popupMenu.show();
                // menuShowing drives onCreateDrawableState, so the row takes on the popup state
                // while the menu is open.
                refreshDrawableState();
                menuShowing = true;
            }
        }
    }

    /**
     * Loads the reading progress for bookId from the bookmark store and applies it to the progress
     * bar.
     */
    private class ProgressLoadTask extends BackgroundTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return bookmarkManager.getProgress(bookId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A value of 0 makes the bar INVISIBLE, which keeps its layout space, and any other
            // value shows it. For example, 45 gives a visible bar at 45; buildPopupMenu treats 100
            // as fully read.
            progressBar.setVisibility(result == 0 ? View.INVISIBLE : View.VISIBLE);
            progressBar.setProgress(result);
        }
    }

    private static final String TAG = "BookItemView";

    /**
     * Set when a built menu is shown. Cleared on dismiss, on item click and on detach.
     */
    private PopupMenu popupMenu;

    /**
     * The task currently resolving bookId, or null. cancelTasks cancels it before a new ID is
     * loaded.
     */
    private BookItemLoadTask bookLoadTask;

    /**
     * The latest progress lookup. startProgressUpdate replaces it, and cancelTasks clears it.
     */
    private ProgressLoadTask progressTask;

    /**
     * The pending menu build. loadPopupMenu cancels it when a new build starts, and detaching
     * cancels it too.
     */
    private PopupMenuTask popupMenuTask;

    /**
     * Assigned in initViews even in edit mode. Used for the cover image, the offline checks and
     * the archive warning.
     */
    private ConnectivityMonitor accountState;

    // Whether we are showing a menu via popupMenu or not.
    private boolean menuShowing = false;

    //the location the BookItemView was selected from
    private String location;

    // The book's ID
    private String bookId;

    // The model object for this view
    private BookItem bookItem;

    // This View's title
    private TextView titleView;

    // Item cover
    private SmartCoverNetworkImageView coverView;

    // Download control
    private DownloadControlView downloadControl;

    // Progress bar
    private ProgressBar progressBar;

    /**
     * Comes from the showReadButton XML attribute and defaults to false. When true, initViews adds
     * a read button to the download control.
     */
    private boolean showReadButton;

    /**
     * Supplies markers and progress for the menu and the tasks. It stays null in edit mode,
     * because initViews returns before assigning it.
     */
    private BookmarkStore bookmarkManager;

    /**
     * Only the XML constructor exists, and the child views are looked up later in onFinishInflate.
     */
    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            final TypedArray styledAttrs
                    = context.obtainStyledAttributes(attrs, StyleableResources.BookItemView);

            showReadButton = styledAttrs.getBoolean(
                    StyleableResources.BookItemView_showReadButton,
                    false);

            // The styled attributes must be recycled once the flag has been read.
            styledAttrs.recycle();
        }
    }

    /**
     * Returns a long click listener that opens the popup menu of a BookItemView.
     */
    public static AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        // Returning true consumes the long press, so no item click follows it. The cast requires
        // every adapter row to be a BookItemView.
        return (parent, view, position, id) -> {
            ((BookItemView)view).loadPopupMenu();
            return true;
        };
    }

    /**
     * Returns a click listener that opens the book of a BookItemView.
     */
    public static AdapterView.OnItemClickListener getOnItemClickListener() {
        // A tap opens the reader or the detail screen through openBook. It does nothing until the
        // model is loaded.
        return (parent, view, position, id) -> ((BookItemView)view).openBook();
    }

    /**
     * Registers {@link BroadcastReceiver} {@code receiver} to orchestrate updates with other BookItemView's
     */
    public static void registerChangeReceiver(Context context, BroadcastReceiver receiver) {
        // The filter matches the same action string that the create*Intent methods use, so the
        // receiver gets every change broadcast from PopupActionTask.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                getOnChangeReceiverIntentFilter());
    }

    //region Intent Creation----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a change intent for the specified ID and action type.
     *
     * @param id The id for the book
     * @param actionType The type corresponding to the action
     */
    public static Intent createActionIntent(String id, int actionType) {
        // Single-book events carry one ID under "comicId" plus the action ID under "actionType".
        Intent intent = new Intent("BookItemView.ChangeEvent");
        intent.putExtra("comicId", id);
        intent.putExtra("actionType", actionType);
        return intent;
    }

    /**
     * Creates a change intent announcing that the given comics were archived.
     */
    public static Intent createArchiveIntent(String... comicIds) {
        final Intent intent = new Intent("BookItemView.ChangeEvent");

        // Archive events use the list extra "comicIds" instead of "comicId", so one broadcast can
        // cover several books.
        intent.putStringArrayListExtra("comicIds", Lists.newArrayList(comicIds));
        intent.putExtra("actionType", BookAction.ARCHIVE.id);
        return intent;
    }

    /**
     * Creates a change intent announcing that the given comics were returned.
     */
    public static Intent createReturnIntent(String... comicIds) {
        final Intent intent = new Intent("BookItemView.ChangeEvent");

        // Same shape as the archive intent, but tagged with the return action ID.
        intent.putStringArrayListExtra("comicIds", Lists.newArrayList(comicIds));
        intent.putExtra("actionType", BookAction.RETURNBOOK.id);
        return intent;
    }

    //endregion


    //region Layout Event Handlers------------------------------------------------------------------------------------------------------

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so there is room to merge the popup state below.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (menuShowing) {
            // statePopup is merged only while menuShowing is true. Changing the flag takes effect
            // when refreshDrawableState is called.
            mergeDrawableStates(drawableState, StateAttrs.statePopup);
        }

        return drawableState;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // refresh the reading progress
        if (bookItem != null) {
            // Progress may have changed while the view was detached, so it is reloaded, but only
            // if a model exists.
            startProgressUpdate();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Progress is re-read each time the view becomes visible again, for the same reason.
        if (visibility == VISIBLE && bookItem != null) {
            startProgressUpdate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing the open menu and cancelling a pending build keeps a menu from appearing for
        // a detached row.
        if(popupMenu!=null) {
            popupMenu.dismiss();
            popupMenu=null;
        }
        if(popupMenuTask!=null) {
            popupMenuTask.cancel(true);
            popupMenuTask=null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // initViews must run before updateViews, which relies on the child views. The model may
        // already be set from before inflation, because setData only stores it until then.
        initViews();

        // Update views if the model object has been set
        if (bookItem != null) {
            updateViews();
        }
    }

    //endregion


    //region Public Inteface Methods-----------------------------------------------------------------------------------------------------

    /**
     * Sets the book ID on this view.  This will show a loading indicator until
     * {@link BookItemView#setData(BookItem)} is called with the associated {@link BookItem}
     */
    public void setBookId(String id) {
        // An empty ID or the same ID does not reload the model. For example, a second
        // setBookId("A") keeps the existing bookItem and only refreshes the download control and
        // the progress.
        if (TextUtils.isEmpty(id) || (this.bookId != null && this.bookId.equals(id))) {
            downloadControl.setComic(id, bookItem != null ? bookItem.title : null);
            startProgressUpdate();
            return;
        }

        // Pending load and progress work for the old ID is cancelled before the ID changes.
        cancelTasks();

        if (!TextUtils.isEmpty(id) && !id.equals(bookId)) {
            // Placeholders are shown while the new model loads.
            showLoading();
        }

        // bookId is assigned before the task starts, so the task's stale-ID check compares against
        // the new value.
        bookId = id;
        bookLoadTask = new BookItemLoadTask();

        bookLoadTask.execute(id);
    }

    // Package scoped
    void setData(BookItem data) {
        // A null model is ignored, and the previously bound data stays.
        if (data == null) {
            return;
        }

        bookItem = data;

        // Need to make sure this View has been inflated since the data
        // can be bound before the inflation process completes
        if (titleView == null) {
            // A null titleView means the view is not inflated yet. onFinishInflate calls
            // updateViews later with the stored model.
            return;
        }

        updateViews();
    }

    /**
     * Sets the specified location on this View
     *
     * @param location The location of this View
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Hides or shows the download control and the overflow menu button.
     *
     * @param isHidden Whether to hide the controls
     */
    public void setControlsHidden(boolean isHidden) {
        // GONE removes the controls from the layout instead of just hiding them.
        final int visibility = isHidden ? View.GONE : View.VISIBLE;

        downloadControl.setVisibility(visibility);
        findViewById(ViewIds.menu).setVisibility(visibility);
    }

    //endregion


    //region BookItemView Business Logic----------------------------------------------------------------------------------------------------

    /**
     * Cancels any lingering tasks
     */
    private void cancelTasks() {
        // Both tasks are cancelled and cleared so that results for an old ID cannot overwrite the
        // new one. The menu task is handled separately.
        if (bookLoadTask != null) {
            bookLoadTask.cancel(true);
            bookLoadTask = null;
        }

        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    /**
     * The same action string is used by every intent creator above.
     */
    private static IntentFilter getOnChangeReceiverIntentFilter() {
        return new IntentFilter("BookItemView.ChangeEvent");
    }

    /**
     * Called when the user clicks the overflow button
     */
    private void onMenuButtonClicked(View v) {
        // Same path as a long press on the row.
        loadPopupMenu();
    }

    private void loadPopupMenu() {
        // A build already in progress is cancelled, so only the latest menu is shown.
        if (popupMenuTask != null) {
            popupMenuTask.cancel(true);
        }

        popupMenuTask = new PopupMenuTask(accountState);
        popupMenuTask.execute();
    }

    /**
     * Decides which menu actions are visible. A purchase that can be returned enables Return, and
     * any other purchase counts as owned (cmxActive). Wishlist, cart, download and archive
     * visibility are then derived from those two flags, library membership, image cache entries
     * and sign-in state. Returns null when no model or ID is bound.
     */
    private PopupMenu buildPopupMenu(@NonNull ConnectivityMonitor accountState) {
        if (bookItem == null || TextUtils.isEmpty(bookItem.comicId)) {
            AppLog.verbose(TAG, "loadPopupMenu called without an ID");
            return null;
        }

        Marker bookmark = bookmarkManager.getMarker(bookItem.comicId);
        final ComicsApp app = (ComicsApp) getContext().getApplicationContext();
        final ListsClient client = app.getListsClient();
        final PurchaseManager purchaseManager = app.getPurchaseManager();

        purchaseManager.getCartCredentials();

        Purchase purchase = null;
        final TokenCredentials creds =
                AppServices.getAuthStore(app).getCredentials();

        final Resources resources = app.getResources();

        // Return is possible only when this configuration flag is on.
        boolean cmxVisActive =
                resources.getBoolean(
                        BoolRes.app_config_comics_unlimited_visibility_enabled);

        List<Purchase> purchases = purchaseManager.getPurchases(
                Lists.newArrayList(bookItem.comicId),
                null,
                creds,
                "",
                SortOrder.ASCENDING,
                true);

        // The purchase is matched against the bookId field, and the first match wins.
        for(Purchase compIter : purchases) {
            if(bookId.equals(compIter.getComicId())) {
                purchase = compIter;
                break;
            }
        }

        boolean returnAvailable = false;
        boolean cmxActive = false;

        // returnAvailable and cmxActive exclude each other, and both stay false when there is no
        // purchase. For example, a purchase with the flag off becomes cmxActive.
        if (purchase != null) {
            boolean cmxRestricted = !cmxVisActive || !purchaseManager.canReturn(creds, bookId);
            if(!cmxRestricted) {
                returnAvailable = true;
            } else {
                cmxActive = true;
            }
        }

        final boolean isDownloaded = AppServices.getLibraryStore(app).contains(bookItem.comicId);
        PopupMenu menu = new PopupMenu(getContext(), findViewById(ViewIds.menu));
        Menu menuItems = menu.getMenu();
        menu.inflate(IdResources.bookitem);

        // The "Mark" options only apply to books the user owns
        final boolean isReadableState = returnAvailable || cmxActive;
        // The mark and download options require one of the two purchase states.
        final boolean showMarkOptions = isReadableState;

        // Configure the "Mark as Read" button. We should show it if we have a read button,
        // and if we aren't already marked completed.
        final boolean showMarkAsRead = showMarkOptions
                && (bookmark == null
                || bookmark.type != BookmarkType.COMPLETE
                || progressBar.getProgress() != 100);

        // Mark as Read is hidden only when the marker is COMPLETE and the bar reads exactly 100. A
        // COMPLETE marker with the bar at 80 still shows it.
        menuItems.findItem(BookAction.MARK_READ.id).setVisible(showMarkAsRead);

        // Configure the "Mark as Unread" button. We should show it if we have a read button,
        // and if we aren't already marked unread.
        final boolean showMarkAsUnread = showMarkOptions
                && bookmark != null
                && bookmark.type != BookmarkType.UNREAD;

        // Mark as Unread needs an existing marker that is not already UNREAD.
        menuItems.findItem(BookAction.MARK_UNREAD.id).setVisible(showMarkAsUnread);

        // Show Remove only for downloaded books
        menuItems.findItem(BookAction.REMOVE.id).setVisible(isDownloaded);

        final ImageCacheManager imageCacheManager = AppServices.getImageCacheManager(app);

        // Show download option when we are not downloaded
        final boolean showDownload = showMarkOptions
                && !isDownloaded
                && imageCacheManager.getEntry(bookItem.comicId) == null;
        // Download is offered only when the book is owned, not in the library and has no image
        // cache entry.
        menuItems.findItem(BookAction.MARK_DOWNLOADED.id).setVisible(showDownload);

        // Show Archive for owned books while signed in
        boolean isAnyDownloaded = imageCacheManager.getEntryCount() > 0;
        // Archive is hidden while any download is queued (the manager's entries), not only one for
        // this book, as in the select modes.
        menuItems.findItem(BookAction.ARCHIVE.id).setVisible(!isAnyDownloaded && cmxActive && creds != null);

        // Show Return button for returnable books
        menuItems.findItem(BookAction.RETURNBOOK.id).setVisible(returnAvailable);

        // A null or empty wishlist leaves the set empty, so isWishlist is false.
        Set<String> wishlistResult =  Sets.newHashSet();
        ArrayList<String> wishlistIds = client.findList(BookList.BookListType.WISHLIST);

        if (wishlistIds != null && wishlistIds.size() > 0) {
            wishlistResult.addAll(wishlistIds);
        }

        // Show Add to wishlist button for in-store book which is not already in wishlist
        final boolean isWishlist = wishlistResult.contains(bookItem.comicId);
        // Adding to the wishlist requires sign-in and a book that is not in the cmxActive state,
        // and the book must not already be on the wishlist.
        final boolean showAddToWishlist = creds != null && !cmxActive && !isWishlist;
        menuItems.findItem(BookAction.ADD_TO_WISHLIST.id).setVisible(showAddToWishlist);

        // Show Remove from wishlist button for in-store book which is already in wishlist
        menuItems.findItem(BookAction.REMOVE_FROM_WISHLIST.id).setVisible(isWishlist);

        final boolean isCmxEnabled = getResources().getBoolean(
                BoolRes.app_config_cmx_purchasing_enabled);
        // When purchasing is enabled and the book is not cmxActive, exactly one of Add to Cart and
        // Remove from Cart is visible, depending on isInCart.
        final boolean inCart = purchaseManager.isInCart(bookItem.comicId);
        final boolean showAddToCart = isCmxEnabled && !cmxActive && !inCart;
        final boolean showRemoveFromCart = isCmxEnabled && !cmxActive && inCart;

        //show add to cart button for in-store book which not already in cart
        menuItems.findItem(BookAction.ADD_TO_CART.id).setVisible(showAddToCart);

        //show remove from cart button for in-store book which is already in cart
        menuItems.findItem(BookAction.REMOVE_FROM_CART.id).setVisible(showRemoveFromCart);

        // The dismiss handler resets the popup state. Clicks are routed with the same connectivity
        // monitor the menu was built with.
        menu.setOnDismissListener(this::onPopupDismissed);
        menu.setOnMenuItemClickListener(item -> onPopupItemClicked(accountState, item));

        return menu;
    }

    private void onPopupDismissed(PopupMenu menu) {
        // Clearing menuShowing and refreshing removes the popup drawable state from the row.
        popupMenu = null;
        menuShowing = false;
        refreshDrawableState();
    }

    private boolean onPopupItemClicked(@NonNull ConnectivityMonitor accountState,
                                       MenuItem menuItem) {
        // Only the menu reference is cleared here. menuShowing is reset by the dismiss handler.
        popupMenu = null;
        final int itemId = menuItem.getItemId();

        // The params take the book ID, location, menu item ID and title at click time. The menu
        // item ID doubles as the action type.
        final PopupActionParams params = new PopupActionParams();
        params.context = getContext();
        params.comicId = bookItem.comicId;
        params.location = location;
        params.actionType = itemId;
        params.itemTitle = menuItem.getTitle().toString();

        DialogInterface.OnClickListener dialogOnClick =
                (dialog, which) -> runPopupAction(params, dialog, which);

        // Detail is handled right here, without a task or a connectivity check.
        if(itemId == BookAction.DETAIL.id)
        {
            Analytics analytics = ((ComicsApp)getContext().getApplicationContext()).getAnalytics();
            AnalyticsEvent.AnalyticsEventBuilder b = new AnalyticsEvent.AnalyticsEventBuilder("Viewed Book Detail");
            b.addAttribute("location", location);
            analytics.logEvent(b.build());
            IssueDetailActivity.launch(params.context, bookItem.comicId);
        } else if ((itemId != BookAction.MARK_DOWNLOADED.id && itemId != BookAction.RETURNBOOK.id) ||
                accountState.isConnected()) {

            // Download and Return reach this block only when connected, and every other action
            // always reaches it. A download chosen from this menu is requested directly and never
            // goes through PopupActionTask.
            if (itemId == BookAction.MARK_DOWNLOADED.id && accountState.isConnected()) {
                DeviceUtils.requestBookDownload(getContext(), bookItem.comicId, true, false);

            } else if (itemId != BookAction.ARCHIVE.id ||
                    !DialogHelper.showArchiveWarning(getContext(),
                            1, accountState, dialogOnClick)) {

                // For Archive, the task runs here only when showArchiveWarning returns false.
                // Otherwise it runs from dialogOnClick. All other actions run straight away.
                new PopupActionTask().execute(params);
            }

        } else {
            // Reached only for Download or Return while offline.
            DialogHelper.showOfflineMessage(getContext());
        }

        // Returning true marks the menu click as handled.
        return true;
    }

    private void runPopupAction(PopupActionParams params,
                                DialogInterface dialog,
                                int which) {
        // The dialog and button arguments are not used; calling this listener runs the prepared
        // action.
        new PopupActionTask().execute(params);
    }

    /**
     * Opens the book represented by this view
     */
    private void openBook() {
        // Taps that arrive before the model loads are ignored.
        if (bookItem == null) {
            return;
        }

        Context context = getContext();
        final ComicsApp app = (ComicsApp) context.getApplicationContext();

        // If the book is downloaded, start reading it
        if (AppServices.getLibraryStore(context).contains(bookItem.comicId)) {
            // A book in the library store opens in the reader. Any other book opens its detail
            // screen.
            ComicReaderActivity.launch(context, bookItem.comicId, location);
        } else {
            IssueDetailActivity.launch(context, bookItem.comicId);

            final Analytics analytics = app.getAnalytics();

            // Only track taps from the recommended and wish lists
            if (!TextUtils.isEmpty(location)) {
                // Only tracked when location ends with one of these suffixes. Other locations and
                // empty ones log nothing.
                if (location.endsWith("Recommended")) {
                    AnalyticsEvent.AnalyticsEventBuilder b = new AnalyticsEvent.AnalyticsEventBuilder("Did tap Recommended List item");
                    b.addAttribute("ID", bookItem.comicId);
                    b.addAttribute("location", location);
                    analytics.logEvent(b.build());
                } else if (location.endsWith("WishList")) {
                    AnalyticsEvent.AnalyticsEventBuilder b = new AnalyticsEvent.AnalyticsEventBuilder("Did tap Wish List item");
                    b.addAttribute("ID", bookItem.comicId);
                    b.addAttribute("location", location);
                    analytics.logEvent(b.build());
                }
            }
        }
    }

    /**
     * Shows loading UI elements on the View; most often ProgressBars and
     * the "Loading" text in the title TextView
     */
    private void showLoading() {

        // We need to check the title view because
        // the showLoading method can be called before the View has been inflated
        if (titleView != null) {
            // Resets the cover, shows child 0 of the download control and hides the progress bar
            // until the new model arrives.
            coverView.reset();
            downloadControl.setDisplayedChild(0);
            progressBar.setVisibility(INVISIBLE);

            titleView.setText(StringResources2.loading_indeterminate);
        }
    }

    /**
     * Opens the reader for the bound book with the current location.
     */
    private void onReadButtonClicked(View v) {
        // Guard against clicks before the book has loaded
        if (bookItem == null || TextUtils.isEmpty(bookItem.comicId)) {
            return;
        }

        final Context context = v.getContext();
        ComicReaderActivity.launch(context, bookItem.comicId, location);
    }

    private void initViews() {
        // Assigned before the edit-mode return, so it is set even in the layout preview.
        accountState = AppServices.getConnectivityMonitor(getContext());

        if(isInEditMode()) {
            // In edit mode the app-dependent lookups are skipped, and the child view fields stay
            // null.
            return;
        }

        bookmarkManager = ((ComicsApp)getContext().getApplicationContext()).getBookmarkStore();
        coverView = (SmartCoverNetworkImageView) findViewById(ViewIds.coverImage);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        downloadControl = (DownloadControlView) findViewById(ViewIds.download_control);

        // The download control is initialized before the optional read button is added to it.
        downloadControl.initialize();
        if (showReadButton) {
            downloadControl.setReadButton(true, this::onReadButtonClicked);
        }

        // titleView is assigned last, and setData and showLoading use it to detect that the child
        // views exist.
        titleView = ((TextView) findViewById(ViewIds.title));
    }

    /**
     * A running progress task is cancelled before a new one starts, so an older result cannot land
     * after a newer one.
     */
    private void startProgressUpdate() {
        if (progressTask != null) {
            progressTask.cancel(true);
        }

        progressTask = new ProgressLoadTask();
        progressTask.execute();
    }

    private void updateViews() {

        // If there's no bookItem here, the display for the default values
        // should just stand
        if (bookItem == null) {
            return;
        }

        // The title and download control always follow the stored model, even when it belongs to
        // an older ID.
        downloadControl.setComic(bookItem.comicId, bookItem.title);

        // Set the title
        titleView.setText(bookItem.title);

        // Set the cover only if the data still belongs to the current ID
        if (bookItem.comicId.equals(bookId)) {
            // The cover, the progress refresh and the menu listener are applied only when the
            // model's comicId equals bookId. With bookId "B" and a model for "A", A's title is
            // shown but the cover stays untouched.
            coverView.setCover(
                    bookItem.comicId,
                    bookItem.cover,
                    accountState);

            startProgressUpdate();
            findViewById(ViewIds.menu).setOnClickListener(this::onMenuButtonClicked);
        }
    }

    //endregion
}
