/*
 * Builds the user's smart lists, each a typed, titled list of book ids, and hands them to the
 * application's smart-list holder. When the device is online, it first performs any requested
 * reset, sync or refresh. It then fetches list definitions with "getLists", requests the items of
 * the type-1 lists with "getListItems", and pairs each definition with its ids; lists without a
 * server id are filled from device data instead. When the device is offline, not signed in, or any
 * step throws, a fixed set of device-only lists is built instead and the exception is kept in the
 * params. The ListParams passed in is also the result, carrying lists and error to onPostExecute.
 */
package app.task;

import android.content.Context;

import app.resources.BoolRes;
import app.resources.StringResources2;
import app.account.RequestManager;
import app.account.ServerResponse;
import app.subscription.SubscriptionManager;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.async.BackgroundTask;
import app.util.AppLog;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.protobuf.network.UserListProto;
import com.elnovel.protobuf.network.UserListsProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.smartlists.models.BookList;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loads the smart lists for the given context.
 *
 * @see app.task.LoadSmartListsTask.ListParams
 */
public class LoadSmartListsTask
        extends BackgroundTask<LoadSmartListsTask.ListParams, Void, LoadSmartListsTask.ListParams> {
    private static String TAG = "LoadSmartListsTask";

    /**
     * Maps a list type value to a device-side source of ids. Any other type, or BORROWED when
     * unlimited visibility is off, yields the empty list created on the first line.
     */
    private static List<String> getListItemIds(int type, ListParams p) {
        List<String> organizedList = Lists.newArrayList();

        if (type == BookList.BookListType.IN_PROGRESS.value) {
            organizedList = p.purchaseManager.readingStatus.getInProgressIds(p.credentials, null);
        } else if (type == BookList.BookListType.UNREAD.value) {
            organizedList = p.purchaseManager.readingStatus.getUnreadIds(p.credentials);
        } else if (type == BookList.BookListType.RECENTLY_DOWNLOADED.value) {
            List<String> purchases =
                    p.purchaseManager.getIdsByArchiveStatus(null,
                                                            p.credentials,
                                                            ArchiveStatus.UNARCHIVED);
            // addAll changes the list returned by getIdsByArchiveStatus, so that list must be
            // mutable.
            if (p.unlimitedVisible) {
                List<String> borrows =
                        p.purchaseManager.getBorrowedIds(p.credentials);
                purchases.addAll(borrows);
            }
            // retainAll keeps the downloaded order and filters in place. For example, downloaded
            // [a, b, c] and purchases [c, a] give [a, c]. Books downloaded but neither
            // purchased-unarchived nor borrowed are dropped.
            organizedList = p.library.getDownloadedIds();
            organizedList.retainAll(purchases);
        } else if (type == BookList.BookListType.RECENTLY_PURCHASED.value) {
            organizedList =
                    p.purchaseManager.getIdsByArchiveStatus(null,
                                                            p.credentials,
                                                            ArchiveStatus.UNARCHIVED);
        } else if (p.unlimitedVisible &&
                type == BookList.BookListType.BORROWED.value) {
            // CU-specific
            organizedList = p.purchaseManager.getBorrowedIds(p.credentials);
        }

        return organizedList;
    }

    /**
     * Builds the lists in a fixed order: in progress, recently downloaded, recently purchased and
     * unread. A borrowed list is added only when unlimited visibility is on and the subscription
     * manager reports premium. Each list's size argument is its id count.
     */
    private static ArrayList<BookList> getDeviceOnlyLists(ListParams p) {
        ArrayList<BookList> lists = Lists.newArrayList();
        BookList.BookListType inProgressType = BookList.BookListType.IN_PROGRESS;
        List<String> inProgressIds = getListItemIds(inProgressType.value, p);
        lists.add(new BookList(inProgressIds, inProgressType,
                               p.app.getString(StringResources2.in_progress),
                               inProgressIds.size(), 150, 0));

        BookList.BookListType downloadedType = BookList.BookListType.RECENTLY_DOWNLOADED;
        List<String> downloadedIds = getListItemIds(downloadedType.value, p);
        lists.add(new BookList(downloadedIds, downloadedType,
                               p.app.getString(StringResources2.recently_downloaded),
                               downloadedIds.size(), 150, 0));

        BookList.BookListType purchasedType = BookList.BookListType.RECENTLY_PURCHASED;
        List<String> purchasedIds = getListItemIds(purchasedType.value, p);
        lists.add(new BookList(purchasedIds, purchasedType,
                               p.app.getString(StringResources2.recently_purchased),
                               purchasedIds.size(), 500, 0));

        BookList.BookListType unreadType = BookList.BookListType.UNREAD;
        List<String> unreadIds = getListItemIds(unreadType.value, p);
        lists.add(new BookList(unreadIds, unreadType,
                               p.app.getString(StringResources2.unread),
                               unreadIds.size(), 150, 0));

        if (p.unlimitedVisible && SubscriptionManager.getInstance(p.app).isPremium()) {
            BookList.BookListType borrowType = BookList.BookListType.BORROWED;
            List<String> borrowedIds = getListItemIds(borrowType.value, p);
            lists.add(new BookList(borrowedIds, borrowType,
                                   p.app.getString(StringResources2.borrowed_books),
                                   borrowedIds.size(), 150, 0));
        }

        return lists;
    }

    /**
     * Get all smart lists for current user
     */
    @Override
    protected ListParams doInBackground(ListParams... params) {
        ListParams p = params[0];
        ComicsApp app = p.app;
        ArrayList<BookList> lists = new ArrayList<>();
        try {
            // Null credentials throw here so that the catch below records the error and still
            // builds the device-only lists.
            if (p.credentials != null) {
                if (p.connectivityMonitor.isConnected()) {
                    // Process flags and perform any requested library management actions.
                    // The management actions are performed in the following order:
                    // resetLibrary -> syncLibrary -> refreshPurchases.

                    if (p.resetLibrary) {
                        p.purchaseManager.resetLibrary();
                    }
                    if (p.syncLibrary) {
                        p.purchaseManager.syncLibrary(p.connectivityMonitor);
                    }
                    if (p.refreshPurchases) {
                        app.getSyncManager().refresh(p.credentials, p.connectivityMonitor);
                    }

                    // Fetch list info from server.
                    final RequestManager api = app.getSessionManager().getRequestManager();
                    final ServerResponse response;
                    okio.ByteString body = null;
                    response = api.postWithAuth(p.credentials, "getLists",
                                                                          null, true, 60 * 1000);
                    body = response.getBody();
                    if (body == null || body.size() <= 0) {
                        throw new Exception("Server response was empty");
                    }

                    // collect the ids of all lists of type 1
                    UserListsProto temp =
                            UserListsProto.ADAPTER.decode(body);
                    UserListProto ul;
                    LinkedHashMap<String, String> listmap = Maps.newLinkedHashMap();
                    // Keys are numbered only over type-1 lists, so the indices stay contiguous.
                    // For example, types [2, 1, 1] give id[0] and id[1] for the second and third
                    // lists. LinkedHashMap keeps that order in the request.
                    int listcount = 0;
                    for (int j = 0; j < temp.user_list.size(); j++) {
                        ul = temp.user_list.get(j);
                        int type = Wire.get(ul.type, UserListProto.DEFAULT_TYPE);
                        if (type == 1) {
                            String key = "id[" + listcount + "]";
                            listmap.put(key, ul.id);
                            listcount++;
                        }
                    }

                    // A decode failure on this second response also reaches the outer catch,
                    // replacing every server list with the device-only set.
                    body =
                            api.postWithAuth(p.credentials, "getListItems",
                                                               listmap, true, 12 * 1000).getBody();
                    UserListsProto listsWithItems = UserListsProto.ADAPTER.decode(body);

                    if (listsWithItems != null) {
                        //separate lists from items
                        List<String> list_items = new ArrayList<>();
                        // The loop walks the original definitions, so the result keeps the
                        // getLists order and includes lists of every type, not only type 1.
                        for (int i = 0; i < temp.user_list.size(); i++) {
                            ul = temp.user_list.get(i);
                            list_items.clear();

                            // lists without an id get their contents from the device
                            if (ul.id == null) {
                                int type = Wire.get(ul.type, UserListProto.DEFAULT_TYPE);
                                list_items = getListItemIds(type, p);
                            } else {
                                UserListProto list2;
                                for (int k = 0; k < listsWithItems.user_list.size(); k++) {
                                    list2 = listsWithItems.user_list.get(k);
                                    // Items are matched by list id. Every matching entry in the
                                    // items response is appended, with each integer item converted
                                    // to a string id.
                                    if (ul.id.equals(list2.id)) {
                                        for (Integer mCmxId : list2.user_list.item) {
                                            list_items.add(String.valueOf(mCmxId));
                                        }
                                    }
                                }
                            }

                            // A list that BookList.fromUserList rejects is logged and left out,
                            // while the remaining lists are still built.
                            try {
                                lists.add(BookList.fromUserList(ul, list_items));
                            } catch (Exception e) {
                                AppLog.debugWithThrowable(TAG, e.getMessage(), e);
                            }
                        }
                    }
                    // If the items response decoded to null, the lists stay empty rather than
                    // falling back to device-only lists.
                    p.lists = lists;
                } else {
                    AppLog.debug(TAG, "device is offline, displaying device only lists");
                    p.lists = getDeviceOnlyLists(p);
                }
            } else {
                throw new Exception("App is not signed in");
            }
        } catch (Exception e) {
            // Logging is skipped after cancellation, but the error and the fallback lists are set
            // either way.
            if (!isCancelled()) {
                AppLog.debugWithThrowable(TAG, "error loading lists from api", e);
            }
            p.error = e;
            p.lists = getDeviceOnlyLists(p);
        }

        return p;
    }

    @Override
    protected void onPostExecute(ListParams p) {
        super.onPostExecute(p);

        // Cancelled runs and null lists leave the previously shown lists unchanged.
        if (p != null && !isCancelled() && p.lists != null) {
            p.app.getSmartLists().setBookLists(p.lists);
        }
    }

    public static class ListParams extends BaseParams {
        public ArrayList<BookList> lists;
        private final boolean resetLibrary;
        private final boolean syncLibrary;
        private final boolean refreshPurchases;
        private final ConnectivityMonitor connectivityMonitor;

        /**
         * Each action code only sets its flag. Repeated or unknown codes have no extra effect, and
         * the order in which codes are passed does not matter, because doInBackground always runs
         * reset, then sync, then refresh.
         */
        public ListParams(Context context,
                          ConnectivityMonitor connectivityMonitor,
                          int... actions) {
            super(context);

            this.connectivityMonitor = connectivityMonitor;

            boolean resetLibraryParam = false, syncLibraryParam = false;
            boolean refreshPurchasesParam = false;

            // Set the params based on the actions passed in:
            // 1 = reset library, 2 = sync library, 3 = refresh purchases.
            for (int action : actions) {
                if (action == 1) {
                    resetLibraryParam = true;
                }
                if (action == 2) {
                    syncLibraryParam = true;
                }
                if (action == 3) {
                    refreshPurchasesParam = true;
                }
            }
            this.resetLibrary = resetLibraryParam;
            this.syncLibrary = syncLibraryParam;
            this.refreshPurchases = refreshPurchasesParam;
        }
    }

    private static class BaseParams {
        public final TokenCredentials credentials;
        final PurchaseManager purchaseManager;
        final LibraryStore library;
        final ComicsApp app;
        public Exception error;
        final boolean unlimitedVisible;

        /**
         * Credentials are read once, when the params are built. If nobody is signed in at that
         * point, the task fails over to device-only lists even if a login happens later.
         */
        BaseParams(Context context) {
            this.app = (ComicsApp) context.getApplicationContext();
            this.credentials = AppServices.getCredentialsManager(app).getCredentials();
            this.purchaseManager = app.getPurchaseManager();
            this.library = app.getLibraryStore();
            this.unlimitedVisible =
                    app.getResources()
                            .getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled);
        }
    }
}
