/*
 * Answers library questions for the UI by combining PurchaseManager's purchases, the signed-in
 * credentials, the device records in LibraryStore and a title formatter. Purchased books come from
 * LibraryBookMapper as maps from catalog id to sortable item, split by archive status, and
 * books(status) asks the mapper again on every call. The inner Index wraps the same collaborators
 * for the My Books screens. It always uses the merchant account and narrows to device ids only for
 * the DEVICE content type.
 */
package com.elnovel.library.index;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.auth.CredentialsManager;
import app.auth.TokenCredentials;
import app.comics.DownloadState;
import app.network2.AppServices;
import app.util.TitleFormatter;

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.CatalogItem;
import com.elnovel.catalog.model.Image;
import com.elnovel.catalog.model.Price;
import com.elnovel.catalog.model.Status;
import com.elnovel.catalog.model.Type;
import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.PriceData;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.list.SortOrder;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.mybooks.ContentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's library: the purchased books, archived or not, in title order, the books on the
 * device, and the cache of grouped lists the My Books screens share.
 */
public class LibraryManager {
    private final PurchaseManager purchaseManager;
    private final CredentialsManager credentialsManager;
    private final LibraryStore libraryStore;
    private final TitleFormatter titleFormatter;
    /**
     * Builds the archived and unarchived maps each time books is called; this class keeps no copy
     * of them.
     */
    private final LibraryBookMapper mapper = new LibraryBookMapper();
    /**
     * Handed out through getCache for screens to share; nothing in this class reads or writes it.
     */
    private final LibraryCache cache = new LibraryCache();

    public LibraryManager(@NonNull PurchaseManager purchaseManager,
                          @NonNull CredentialsManager credentialsManager,
                          @NonNull LibraryStore libraryStore,
                          @NonNull TitleFormatter titleFormatter) {
        this.purchaseManager = purchaseManager;
        this.credentialsManager = credentialsManager;
        this.libraryStore = libraryStore;
        this.titleFormatter = titleFormatter;
    }

    public static LibraryManager getInstance(@NonNull Context context) {
        return AppServices.getLibraryManager(context);
    }

    public LibraryCache getCache() {
        return cache;
    }

    /** Whether the book is on the device. */
    public boolean contains(String bookId) {
        return libraryStore.contains(bookId);
    }

    /** The purchased books with the given status; archived ones in title order. */
    public Collection<CatalogId> getBookIds(@NonNull ArchiveStatus status) {
        // Copies the keys into a new list, so callers can change the list without touching the
        // mapper's map.
        return new ArrayList<>(books(status).keySet());
    }

    /** The archived books whose title holds the query, ignoring case, in title order. */
    public List<CatalogId> searchArchivedBooks(@NonNull String query) {
        // The query and each title are lowercased with the default locale, so the match ignores
        // case as that locale defines it.
        String needle = query.toLowerCase(Locale.getDefault());
        List<CatalogId> found = new ArrayList<>();
        for (Map.Entry<CatalogId, SortableItem<String>> book : books(ArchiveStatus.ARCHIVED).entrySet()) {
            // The item's sort key is the book's full title; its "title" holds the series id.
            if (book.getValue().sortKey.toLowerCase(Locale.getDefault()).contains(needle)) {
                found.add(book.getKey());
            }
        }
        return found;
    }

    /** The unarchived purchases, of the signed-in user and the given account, in time order. */
    public List<Purchase> getPurchases(@Nullable Account account, @NonNull SortOrder order,
                                       @NonNull ContentType type) {
        TokenCredentials credentials = credentialsManager.getCredentials();
        // Gets the ids of all unarchived purchases first; the list is narrowed below before the
        // purchases are loaded.
        List<String> ids = purchaseManager.getIdsByArchiveStatus(account, credentials,
                ArchiveStatus.UNARCHIVED);
        if (type == ContentType.DEVICE) {
            // For DEVICE, keeps only ids that are also downloaded. Purchases A, B and C with only
            // B downloaded leave just B. Other types keep every unarchived id.
            ids.retainAll(libraryStore.getDownloadedIds());
        }
        return purchaseManager.getPurchases(ids, account, credentials, "", order, false);
    }

    /**
     * The books among the ids, made from their cached summaries: empty unless each id is a book
     * of the library whose summary is cached.
     */
    @SuppressWarnings("unchecked")
    public <T extends CatalogItem> Collection<T> getCatalogItems(@NonNull Collection<CatalogId> ids) {
        // Ownership covers both unarchived and archived books, so an archived book still counts as
        // owned.
        Map<CatalogId, SortableItem<String>> owned = books(ArchiveStatus.UNARCHIVED);
        owned.putAll(books(ArchiveStatus.ARCHIVED));
        List<String> bookIds = new ArrayList<>();
        for (CatalogId id : ids) {
            if (id.type != Type.BOOK || !owned.containsKey(id)) {
                // A single id that is not an owned book empties the whole answer; it does not just
                // drop that id.
                return new ArrayList<>();
            }
            bookIds.add(id.id);
        }
        List<T> items = new ArrayList<>();
        for (IssueSummary issue : purchaseManager.getCachedIssueSummaries(bookIds)) {
            PriceData price = issue.getPriceData();
            // Integer.parseInt throws NumberFormatException if an issue id is not numeric. A
            // rating of 4 stars becomes 80, and no rating becomes 0.
            items.add((T) new Book(Integer.parseInt(issue.getId()), issue.getTitle(),
                    issue.getCover() != null ? new Image(issue.getCover().getUri()) : null,
                    issue.getIssueNumber(), issue.getVolumeNumber(), issue.getVolumeTitle(),
                    // The catalog rates out of 100: stars (1 to 5) times 20.
                    new Status(issue.getStarRating() != null ? issue.getStarRating() * 20 : 0,
                            (int) issue.getStarRatingCount()),
                    issue.isUnlimitedEligible(),
                    price != null ? new Price(price.getDisplayListPrice(), price.getDisplayPrice(),
                            price.getCuMemberDisplayPrice(), price.getCuMemberPercentSaved(),
                            price.getSalePrice()) : null,
                    issue.getSku()));
        }
        // All or nothing: if a summary was not cached, say two ids were asked for and one summary
        // was found, the sizes differ (1 vs 2) and an empty list is returned.
        return items.size() == bookIds.size() ? items : new ArrayList<T>();
    }

    private Map<CatalogId, SortableItem<String>> books(ArchiveStatus status) {
        // Any status other than ARCHIVED takes the unarchived branch.
        return status == ArchiveStatus.ARCHIVED
                ? mapper.archivedBooks(purchaseManager, credentialsManager, titleFormatter)
                : mapper.unarchivedBooks(purchaseManager, credentialsManager, titleFormatter);
    }

    /**
     * Takes the books out of the archive, back into the library: the ids unarchived. Throws
     * IllegalStateException when the library could not change them all.
     */
    public Collection<CatalogId> unarchiveBooks(@NonNull Collection<CatalogId> ids) {
        List<String> bookIds = new ArrayList<>();
        for (CatalogId id : ids) {
            // Only the id strings are sent; the types of the catalog ids are not checked.
            bookIds.add(id.id);
        }
        if (!purchaseManager.unarchiveBooks(bookIds.toArray(new String[0]))) {
            // The exception does not say which books, if any, changed; its message lists every id
            // asked for.
            throw new IllegalStateException("Could not unarchive " + bookIds);
        }
        // On success, returns the same collection it was given.
        return ids;
    }

    /** The index the My Books screens group and sort the library by. */
    public Index getIndex() {
        // getIndex, getDatabase and getIssueCache all return this one Index object.
        return index;
    }

    /**
     * Set with the other field initializers when a LibraryManager is constructed, though it is
     * declared after the methods. Index is an inner class, so it reaches this manager's
     * collaborators.
     */
    private final Index index = new Index();

    /** The library database's summaries, which the index reads. */
    public Index getDatabase() {
        return index;
    }

    /** The cached issue summaries, which the index holds. */
    public Index getIssueCache() {
        return index;
    }

    /**
     * The purchased books of the signed-in user and of the device account, unarchived, as the My
     * Books screens list them; {@link ContentType#DEVICE} keeps only what is on the device.
     */
    public class Index {
        public TitleFormatter getTitleFormat() {
            return titleFormatter;
        }

        /** The purchases in time order; the key the grouping task passes does not narrow them. */
        public List<Purchase> getPurchases(String key, SortOrder order, ContentType type) {
            // Uses the merchant account rather than one from the caller, and goes through the
            // outer getPurchases, so the DEVICE narrowing there still applies.
            return LibraryManager.this.getPurchases(purchaseManager.getMerchantAccount(), order,
                    type);
        }

        /** The issues, by title, under the index letter (all when null) whose title holds the filter. */
        public List<com.elnovel.ui.mybooks.tasks.SortableItem> getSortableItems(SortOrder order,
                ContentType type, String letter, String filter) {
            // For DEVICE the downloaded ids are passed; for other types, downloaded gives null.
            return purchaseManager.getMyBooksItems(downloaded(type, libraryStore.getDownloadedIds()),
                    purchaseManager.getMerchantAccount(), credentialsManager.getCredentials(), order,
                    letter, filter);
        }

        /** Of the given issues, those under the letter whose title holds the filter, by title. */
        public List<com.elnovel.ui.mybooks.tasks.SortableItem> getSortedItems(List<String> ids,
                SortOrder order, String letter, String filter) {
            return purchaseManager.getMyBooksItems(ids, purchaseManager.getMerchantAccount(),
                    credentialsManager.getCredentials(), order, letter, filter);
        }

        /** The purchased series whose title holds the filter, by title. */
        public List<PurchasedSeriesSummary> getPurchasedSeries(SortOrder order, ContentType type,
                String filter) {
            // For DEVICE this passes the catalog store's pending ids, not the downloaded ids the
            // other queries use.
            return purchaseManager.getPurchasedSeries(
                    downloaded(type, libraryStore.getDatabase().getPendingIds()),
                    purchaseManager.getMerchantAccount(), credentialsManager.getCredentials(), order,
                    filter);
        }

        public List<SeriesSummary> getSeriesSummaries(List<String> seriesIds) {
            return purchaseManager.getSeriesSummaries(seriesIds);
        }

        /** The purchased issues of the series whose title holds the filter. */
        public List<IssueSummary> getSeriesIssues(String seriesId, SortOrder order, ContentType type,
                String filter) {
            return purchaseManager.getSeriesIssues(seriesId,
                    downloaded(type, libraryStore.getDownloadedIds()),
                    purchaseManager.getMerchantAccount(), credentialsManager.getCredentials(), order,
                    filter);
        }

        /** The cached summaries of the issues, in the order of the ids. */
        public List<IssueSummary> getIssueSummaries(List<String> ids) {
            return purchaseManager.getIssueSummaries(ids);
        }

        /** How many books of the series are on the device. */
        public int countDownloadedBooks(List<String> seriesIds) {
            // Counts the catalog store's finished downloads for all the given series ids in one
            // call.
            return libraryStore.getDatabase().countItems(seriesIds, DownloadState.FINISHED);
        }

        /** Whether any purchase is left to archive. */
        public boolean hasArchivableBooks() {
            // Asks only whether any purchases exist; no archive status is passed.
            return purchaseManager.hasPurchases();
        }

        @Nullable
        private List<String> downloaded(ContentType type, List<String> ids) {
            // Returns the list for DEVICE and null for every other type, so outside the device
            // view the queries above pass null instead of an id list.
            return type == ContentType.DEVICE ? ids : null;
        }
    }
}
