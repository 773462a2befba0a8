/*
 * Returns borrowed books in two checked steps. Only requested ids that are currently borrowed
 * locally are processed: their cached images are dropped and they are sent through
 * fetchBookStatuses. The server's borrowed list is then re-read, and only ids missing from it
 * count as removed; those are deleted from the purchase manager and the library store.
 * onPostExecute broadcasts the removed ids, may show a count toast, and always reloads the smart
 * lists.
 */
package app.task;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.resources.StringResources;
import app.account.ApiClient;
import app.subscription.SubscriptionManager;
import app.auth.TokenCredentials;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.async.BackgroundTask;
import app.util.AppLog;
import com.google.common.collect.Sets;

import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Removes the given books from the user's list of borrowed books and the
 * collection in the DB.
 */
public class ReturnBorrowedBooksTask extends
        BackgroundTask<ReturnBorrowedBooksTask.Params, Void, ReturnBorrowedBooksTask.Params> {
    @Override
    protected Params doInBackground(Params... params) {
        Params p = params[0];
        // Without ids or credentials the task returns immediately and removedIds stays null;
        // onPostExecute then skips the broadcast but still reloads the lists.
        if (p.bookIds.length <= 0 || p.credentials == null) {
            return p;
        }

        final ApiClient api = p.app.getSessionManager().getStoreClient();
        final PurchaseManager pm = p.app.getPurchaseManager();
        final ImageCacheManager imageCache =
                AppServices.getImageCacheManager(p.app);
        try {
            // For example, requested {a, b} with local borrows {b, c} gives {b}; ids that are not
            // borrowed are ignored.
            Set<String> idsToReturn =
                    Sets.intersection(Sets.newHashSet(p.bookIds),
                                      Sets.newHashSet(pm.getBorrowedIds(p.credentials)));

            if (idsToReturn.size() > 0) {
                // Drop the cached images of the books to return.
                imageCache.removeCachedImages(idsToReturn);

                String[] ids = idsToReturn.toArray(new String[idsToReturn.size()]);
                api.fetchBookStatuses(p.credentials, ids);
            }

            // Get the books that are still borrowed on the server.
            final JSONArray books = api.getBorrowedBooks(p.credentials);
            Set<String> borrowedBookIds = Sets.newHashSet();
            // Entries that are not objects, or that have an empty bookId, are skipped.
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.optJSONObject(i);
                if (book != null) {
                    String bookId = book.optString("bookId");
                    if (!TextUtils.isEmpty(bookId)) {
                        borrowedBookIds.add(bookId);
                    }
                }
            }

            // For example, if b is still in the server's list, removedIds is empty and nothing
            // local is deleted.
            idsToReturn = Sets.difference(idsToReturn, borrowedBookIds);

            p.removedIds = idsToReturn.toArray(new String[idsToReturn.size()]);
            if (p.removedIds.length > 0) {
                pm.removeBorrowedBooks(p.credentials, p.removedIds);

                // Remove the returned issues from the library store.
                Set<ComicFileIssueIdentifier> issueIdentifiers = Sets.newHashSet();
                for (String bookId : p.removedIds) {
                    issueIdentifiers.add(new ComicFileIssueIdentifier(bookId));
                }

                p.app.getLibraryStore().
                        remove(issueIdentifiers);
            }
            // The refresh time is stamped even when nothing was returned.
            SubscriptionManager.getInstance(p.app).getSubscription()
                    .setLastRefreshTime(System.currentTimeMillis());

        } catch (Exception e) {
            AppLog.debugWithThrowable("ReturnBorrowedBooksTask", e.getMessage(), e);
        }

        return p;
    }

    @Override
    protected void onPostExecute(Params p) {
        super.onPostExecute(p);

        Context context = p.app;

        if (!isCancelled() && p.removedIds != null &&
                p.removedIds.length > 0) {
            // Broadcast intent for views to remove the given IDs from their
            // adapters.
            LocalBroadcastManager.getInstance(context).
                    sendBroadcastSync(BookItemView.createReturnIntent(p.removedIds));

            // Show toast for returned books if the flag is true.
            if (p.showToast) {
                int amountReturned = p.removedIds.length;
                String toastText = context.getResources().
                        getQuantityString(
                                StringResources.returned_toast,
                                amountReturned,
                                amountReturned);

                Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
            }
        }
        // Update the status of the smart lists.
        p.app.getSmartLists().loadLists(3);
    }

    /**
     * The shorter constructor always shows the toast; the other lets the caller turn it off.
     */
    public static class Params {
        public final String[] bookIds;
        public final TokenCredentials credentials;
        public final ComicsApp app;

        String[] removedIds;
        final boolean showToast;

        public Params(Context context,
                      TokenCredentials credentials,
                      String... bookIds) {
            this.app = (ComicsApp) context.getApplicationContext();
            this.bookIds = bookIds;
            this.credentials = credentials;
            this.showToast = true;
        }

        public Params(Context context,
                      TokenCredentials credentials,
                      boolean showToast,
                      String... bookIds) {
            this.app = (ComicsApp) context.getApplicationContext();
            this.bookIds = bookIds;
            this.credentials = credentials;
            this.showToast = showToast;
        }
    }
}
