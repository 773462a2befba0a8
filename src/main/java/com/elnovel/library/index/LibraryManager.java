package com.elnovel.library.index;

import android.content.Context;
import android.support.annotation.NonNull;

import app.auth.CredentialsManager;
import app.network2.AppServices;
import app.util.TitleFormatter;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.purchase.PurchaseManager;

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
    private final LibraryBookMapper mapper = new LibraryBookMapper();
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
        return new ArrayList<>(books(status).keySet());
    }

    /** The archived books whose title holds the query, ignoring case, in title order. */
    public List<CatalogId> searchArchivedBooks(@NonNull String query) {
        String needle = query.toLowerCase(Locale.getDefault());
        List<CatalogId> found = new ArrayList<>();
        for (Map.Entry<CatalogId, SortableItem<String>> book : books(ArchiveStatus.ARCHIVED).entrySet()) {
            if (book.getValue().title.toLowerCase(Locale.getDefault()).contains(needle)) {
                found.add(book.getKey());
            }
        }
        return found;
    }

    private Map<CatalogId, SortableItem<String>> books(ArchiveStatus status) {
        return status == ArchiveStatus.ARCHIVED
                ? mapper.archivedBooks(purchaseManager, credentialsManager, titleFormatter)
                : mapper.unarchivedBooks(purchaseManager, credentialsManager, titleFormatter);
    }
}
