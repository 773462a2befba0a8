/*
 * Reads and writes reading markers through the purchase database, always under the credentials the
 * manager holds at the moment of the call. Each public write builds new markers stamped with the
 * current time and the default time zone, then passes them to saveMarkers in one call. Reads take
 * a book's latest marker. Progress combines that marker with the book's page count, which is
 * looked up in the issue summaries kept in the same database.
 */
package com.elnovel.client.bookmarks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.auth.CredentialsManager;
import app.auth.TokenCredentials;
import app.purchase.db.PurchaseDatabase;

import com.elnovel.comics.reader.ComicReaderDataSource;
import com.elnovel.reader.BookReaderView;

import com.elnovel.client.catalog.IssueSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The signed-in user's reading markers (the markers table): where a book was left, and whether it
 * was finished or marked unread. Nothing is stored or found while signed out.
 */
public class BookmarkStore {
    private final PurchaseDatabase database;
    private final CredentialsManager credentialsManager;

    public BookmarkStore(@NonNull PurchaseDatabase database,
                         @NonNull CredentialsManager credentialsManager) {
        this.database = database;
        this.credentialsManager = credentialsManager;
    }

    /** The book's latest marker, or null. */
    @Nullable
    public Marker getMarker(String bookId) {
        TokenCredentials credentials = credentialsManager.getCredentials();
        // Without credentials no account is known, so the lookup is skipped and null is returned.
        return credentials == null ? null : database.getLatestMarker(credentials, bookId);
    }

    /** Stores a marker of the given type at the page and panel. */
    public boolean setMarker(String bookId, int page, int panel, BookmarkType type, boolean syncing) {
        TokenCredentials credentials = credentialsManager.getCredentials();
        // Returns false at once when signed out; otherwise the result is whatever saveMarkers
        // reports. The syncing flag goes to the database unchanged.
        return credentials != null && database.saveMarkers(credentials,
                Collections.singletonList(newMarker(credentials, bookId, page, panel, type)), syncing);
    }

    /** How far the book has been read, 0 to 100. */
    public int getProgress(String bookId) {
        Marker marker = getMarker(bookId);
        // A book with no marker, or with an unread marker, counts as not started.
        if (marker == null || marker.type == BookmarkType.UNREAD) {
            return 0;
        }
        if (marker.type == BookmarkType.COMPLETE) {
            return 100;
        }
        int pages = getPageCount(bookId);
        // The page number is zero-based, so it is shifted by one before scaling: page 9 of 20
        // pages gives (9 + 1) * 100 / 20 = 50. Integer division rounds down, min caps a page past
        // the end at 100, and an unknown count of 0 gives 0 instead of dividing by zero.
        return pages > 0 ? Math.min(100, (marker.pageNumber + 1) * 100 / pages) : 0;
    }

    /** Marks each book finished, on its last page. */
    public boolean markAsRead(Collection<String> bookIds) {
        return saveAll(bookIds, BookmarkType.COMPLETE);
    }

    /** Marks each book unread, back on its first page. */
    public boolean markAsUnread(Collection<String> bookIds) {
        return saveAll(bookIds, BookmarkType.UNREAD);
    }

    private boolean saveAll(Collection<String> bookIds, BookmarkType type) {
        TokenCredentials credentials = credentialsManager.getCredentials();
        if (credentials == null) {
            return false;
        }
        List<Marker> markers = new ArrayList<>();
        for (String bookId : bookIds) {
            // A finished book is marked on its last zero-based page, so 20 pages give page 19. An
            // unknown count gives max(0, -1) = 0. Unread books always go to page 0.
            int page = type == BookmarkType.COMPLETE ? Math.max(0, getPageCount(bookId) - 1) : 0;
            markers.add(newMarker(credentials, bookId, page, -1, type));
        }
        // One database call saves the whole batch with syncing false, and its result is this
        // method's result.
        return database.saveMarkers(credentials, markers, false);
    }

    private int getPageCount(String bookId) {
        List<IssueSummary> summaries =
                database.getIssueSummariesInOrder(Collections.singletonList(bookId));
        // A book missing from the database, or one whose summary has no page count, gives 0, which
        // the callers here treat as unknown.
        Integer pages = summaries.isEmpty() ? null : summaries.get(0).getPageCount();
        return pages == null ? 0 : pages;
    }

    private static Marker newMarker(TokenCredentials credentials, String bookId, int page,
                                    int panel, BookmarkType type) {
        // The new marker has id 0 and null status, quality and book version. Only the account,
        // book, place, type, current time and default time-zone ID are set.
        return new Marker(0, credentials.getAccountId(), bookId, null, System.currentTimeMillis(),
                TimeZone.getDefault().getID(), page, panel, null, type, null, false);
    }

    /** Stores the reader's place in the book as a marker of the given type. */
    public boolean updateBookmark(String bookId, int page, int panel, BookmarkType type,
                                  String source) {
        // Always saves with syncing false.
        return setMarker(bookId, page, panel, type, false);
    }

    /** The marker of the book the reader shows, as stored. */
    @Nullable
    public Marker loadBookmark(String bookId, ComicReaderDataSource dataSource,
                               BookReaderView view) {
        return getMarker(bookId);
    }
}
