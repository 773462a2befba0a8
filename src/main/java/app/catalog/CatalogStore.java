package app.catalog;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import app.auth.TokenCredentials;
import app.catalog.model.ComicIssue;
import app.catalog.model.IssueDetails;
import app.comics.DownloadState;
import app.comics.db.ComicsDatabase;
import app.concurrent.ListenerSet;
import app.listeners.ThreadUtils;

import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.library.LibraryStore;
import com.elnovel.list.SortOrder;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.ui.mybooks.tasks.SortableItem;
import com.elnovel.ui.smartlists.models.BookItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Simple catalog storage mechanism.
 */
public class CatalogStore {
    private final ListenerSet<LibraryStore.Observer> observers;
    private final ComicsDatabase store;

    /**
     * Constructor.
     */
    public CatalogStore(final Context context) {
        // Each CatalogStore opens its own database object and has its own observer set. Observers
        // added to one instance are not told about updates sent through another.
        store = new ComicsDatabase(context);
        observers = new ListenerSet<>();
    }

    /**
     * Adds a comic into the storage area.
     *
     * @param comic a comic issue
     */
    public void saveComic(@NonNull final BinaryComicProto comic) {
        store.saveComic(comic);
    }

    /**
     * Add an observer to the collection.
     *
     * @param observer Observer to add
     */
    public void addObserver(final LibraryStore.Observer observer) {
        // Every observer is registered with the main executor, so callbacks from notifyUpdate are
        // handed to that executor.
        observers.add(observer, ThreadUtils.getMainExecutor());
    }

    /**
     * Checks if the given id is in the specified state.
     *
     * @param id       The id to look for
     * @param platform The state to look for the id in.
     * @return true if the id is in the specified state, false otherwise.
     */
    public boolean containsItem(final String id, final DownloadState platform) {
        // The DownloadState argument is passed to the store as the state to match.
        return store.hasComic(id, platform);
    }

    /**
     * Gets the details for a given issue.
     *
     * @param id The id of the comic
     * @return The details, if found.
     */
    public IssueDetails getIssueDetails(final int id) {
        return store.getComic(id);
    }

    /**
     * Gets the issue ids matching the given query values.
     *
     * @param needPdf Flag passed to the store query
     * @param read    Optional value passed to the store query
     * @return The matching ids.
     */
    public List<String> getItemIds(final boolean needPdf, final Integer read) {
        // read may be null and is passed through as is.
        return store.getFinishedBookIds(needPdf, read);
    }

    /**
     * Gets the related items for the given id.
     *
     * @param maxAge Numeric value passed to the store query
     * @param id     The id to get related comics for from the store.
     * @return The related items.
     */
    public List<ComicIssue> getRelatedItems(final int maxAge, final String id) {
        return store.searchDownloadedComics(maxAge, id);
    }

    /**
     * Gets the storage title for the issue
     *
     * @param issueId The issue id
     * @return The storage title
     */
    public String findTitle(final int issueId) {
        return store.getComicTitle(issueId);
    }

    /**
     * Gets the ids of the stored downloads that are pending.
     *
     * @return The item ids.
     */
    public List<String> getStoredDownloads() {
        // Returns the store's pending book ids.
        return store.getPendingBookIds();
    }

    /**
     * Get the user rating.
     *
     * @param dummy Key passed to the store along with the id
     * @param id    The id of the comic for which to get the user rating
     * @return The user rating or null if not found
     */
    public Integer findId(final String dummy, final int id) {
        // Argument order differs from this method's: the store takes the numeric id first and the
        // string key second.
        return store.getUserRating(id, dummy);
    }

    /**
     * Gets a BookItem instance for the specified id.
     *
     * @param key       The key to find the book with
     * @param resources Resource for building strings
     * @return The item or null if not found in the store
     */
    public BookItem getBookItem(final String key, final Resources resources) {
        return store.getBookItem(key, resources);
    }

    /**
     * Gets the purchase dates that are associated with each credential.
     *
     * @param account     Associated Account
     * @param credentials TokenCredentials to find
     * @return A list of tokens and associated date information
     */
    public List<Pair<String, Long>> getPurchaseDates(@Nullable final Account account,
                                                     @Nullable final TokenCredentials credentials) {
        // Not implemented; always returns an empty list.
        return new ArrayList<>();
    }

    /**
     * Gets the series ids from the store.
     *
     * @return The series ids
     */
    public List<String> getPendingIds() {
        // Returns the store's downloaded series ids.
        return store.getDownloadedSeriesIds();
    }

    /**
     * Gets the keys (ids depending on usage) for items in the specified states.
     *
     * @param state State of comics to find
     * @return The keys for the comics in the specified state.
     */
    public List<String> getIdsFor(final DownloadState state) {
        return store.getBookIdsByState(state);
    }

    /**
     * Gets the keys (issue ids usually) for items associated with the specified key by states.
     *
     * @param id    Id of the series
     * @param state State to find
     * @return Issue ids for comics in the specified state within the series
     */
    public List<String> getIdsByKey(final String id, final DownloadState state) {
        return store.getBookIdsInSeries(id, state);
    }

    /**
     * Gets the MyBooks items for the specified ids, sorted by sort order,
     * optionally filtered by the specified textFilter.
     *
     * @param ids        The item ids to look for
     * @param sortOrder  The SortOrder to apply to the result
     * @param textFilter A filter to use when looking for the item (title, etc)
     * @param subTitle   Additional text value passed to the store query
     * @return MyBooks items matching the search results
     */
    public List<SortableItem> getMyBooksItems(final List<String> ids,
                                              final SortOrder sortOrder, final String textFilter,
                                              final String subTitle) {
        // Sorting and filtering are done by the store query.
        return store.getLibraryIssueItems(ids, sortOrder, textFilter, subTitle);
    }

    /**
     * Gets the IssueSummary items for the specified ids, sorted by sort
     * order, optionally filtered by the specified textFilter.
     *
     * @param ids        item ids to find
     * @param sortOrder  sort order to apply to the result
     * @param textFilter text string to use to limit the found items
     * @param grouping   additional text value passed to the store query
     * @return issue summaries for the filtered results
     */
    public List<IssueSummary> getIssueSummaries(final List<String> ids,
                                                final SortOrder sortOrder, final String textFilter,
                                                final String grouping) {
        return store.getLibraryIssues(ids, sortOrder, textFilter, grouping);
    }

    /**
     * Gets the count of items in the specified state.
     *
     * @param ids       The ids whose count should be retrieved
     * @param inclusion The state that should be included in the count
     * @return The count of items with the specified state.
     */
    public int countItems(final List<String> ids, final DownloadState inclusion) {
        // Returns the store's count of downloaded items in the series for the given state.
        return store.countDownloadedInSeries(ids, inclusion);
    }

    /**
     * Gets the series summaries for the given ids
     *
     * @param ids IDs of SeriesSummary to find
     * @return The series summaries for the given ids
     */
    public List<SeriesSummary> getSeriesSummaries(final List<String> ids) {
        return store.getSeriesSummaries(ids);
    }

    /**
     * Gets the purchased series summaries for the given ids.
     *
     * @param ids           Ids to find
     * @param sortOrder     Order of the items in the list
     * @param newPurchasing Text value passed to the store query
     * @return Any items that meet the criteria
     */
    public List<PurchasedSeriesSummary> getPurchasedSeries(final List<String> ids,
                                                           final SortOrder sortOrder, final String newPurchasing) {
        return store.getPurchasedSeriesSummaries(ids, sortOrder, newPurchasing);
    }

    /**
     * Moves the records of one account to another.
     *
     * @param oldAccountId The account the records are under.
     * @param newAccountId The account they move to.
     * @return the result reported by the store.
     */
    public boolean migrateLibrary(final String oldAccountId, final String newAccountId) {
        // The result comes from the store's migrateUser call with the same two ids.
        return store.migrateUser(oldAccountId, newAccountId);
    }

    /**
     * Notify interested parties that the specified id has been updated to the specified state
     *
     * @param id    Item to notify for
     * @param state Updated state of the item
     */
    public void notifyUpdate(@NonNull final String id, @NonNull final DownloadState state) {
        // id and state are captured by the lambda, so each observer sees the values passed to this
        // call.
        observers.notify(o -> o.onStateChanged(id, state));
    }

    /**
     * Deletes the download records of the given ids.
     *
     * @param items items to handle.
     */
    public void deleteDownloads(@NonNull final Collection<String> items) {
        // The ids are handed to the store's removeDownloads.
        store.removeDownloads(items);
    }

    /**
     * Deletes the pending downloads.
     */
    public void deletePendingDownloads() {
        // Clears only the store's pending downloads.
        store.clearPendingDownloads();
    }

    /**
     * Sets the items to have the same state.
     *
     * @param itemIds The items that should be updated.
     * @param intent  The state that the item should be updated to.
     */
    public void setDownloadStates(@NonNull final Collection<String> itemIds,
                             @NonNull final DownloadState intent) {
        // Every id gets the same state through the store's addDownloads.
        store.addDownloads(itemIds, intent);
        for (String id : itemIds) {
            notifyUpdate(id, intent);
        }
    }

    /**
     * Sets the item to have a user rating value.
     *
     * @param dummy   Key passed to the store along with the id
     * @param issueId The identifier of the item
     * @param value   The user rating
     */
    public void updateField(final String dummy, final int issueId, final int value) {
        // As in findId, the store takes the issue id before the string key.
        store.setUserRating(issueId, dummy, value);
    }
}
