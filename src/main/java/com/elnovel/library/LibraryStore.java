/*
 * Joins the catalog store's download records with the book files held by MultiSelectCallback. The
 * constructor subscribes to the catalog store: a FINISHED state stamps lastModified and tells
 * listeners that a book was downloaded. Removal deletes the files, then the records, then stamps
 * the time and tells listeners of each removed book. The other queries pass straight through to
 * the catalog store.
 */
package com.elnovel.library;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import app.auth.TokenCredentials;
import app.catalog.CatalogStore;
import app.comics.DownloadState;
import app.concurrent.ListenerSet;

import com.elnovel.client.account.Account;
import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.comicfile.id.ComicFileSeriesIdentifier;
import com.elnovel.ui.smartlists.models.BookItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The books on this device: their metadata and download states (the {@link CatalogStore}) and
 * their files ({@link MultiSelectCallback}). Listeners hear when a book finishes downloading or
 * leaves the device.
 */
public class LibraryStore {

    /** Told of every download state that is stored. */
    public interface Observer {
        void onStateChanged(@NonNull String id, @NonNull DownloadState state);
    }

    /** Told when a book arrives on or leaves the device. */
    public interface Listener {
        void onIssueDownloaded(ComicFileIssueIdentifier issueId);

        void onIssueRemoved(ComicFileIssueIdentifier issueId);
    }

    private final CatalogStore database;
    private final MultiSelectCallback files;
    /**
     * Each listener is registered with an executor, and its notifications go through that
     * executor.
     */
    private final ListenerSet<Listener> listeners = new ListenerSet<>();
    /**
     * Volatile, so a time written on one thread, by the download observer or by remove, is seen by
     * getLastModified on another.
     */
    private volatile long lastModified;

    public LibraryStore(@NonNull CatalogStore database, @NonNull MultiSelectCallback files) {
        this.database = database;
        this.files = files;
        // Registered once per LibraryStore and never removed here.
        database.addObserver((id, state) -> {
            // Only finished downloads count; other states neither change lastModified nor reach
            // listeners.
            if (state == DownloadState.FINISHED) {
                // Stamped before listeners are told, so a listener that reads getLastModified sees
                // the new time.
                lastModified = System.currentTimeMillis();
                listeners.notifyListeners(l -> l.onIssueDownloaded(new ComicFileIssueIdentifier(id)));
            }
        });
    }

    public CatalogStore getDatabase() {
        return database;
    }

    public void addListener(Listener listener, Executor executor) {
        listeners.add(listener, executor);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** When a book last arrived on or left the device, in milliseconds (0: not since start). */
    public long getLastModified() {
        return lastModified;
    }

    /** Whether the book is downloaded. */
    public boolean contains(String id) {
        // Fetches the whole set of finished ids on every call, then checks membership.
        return database.getIdsFor(DownloadState.FINISHED).contains(id);
    }

    @Nullable
    public BookItem getBookItem(String id, Resources resources) {
        return database.getBookItem(id, resources);
    }

    /** The downloaded book ids, newest first. */
    public List<String> getDownloadedIds() {
        return getItemIds(false, null);
    }

    public List<String> getItemIds(boolean needPdf, Integer read) {
        return database.getItemIds(needPdf, read);
    }

    public Iterable<Pair<String, Long>> getBookPositions(@Nullable Account account,
                                                          @Nullable TokenCredentials credentials) {
        return database.getPurchaseDates(account, credentials);
    }

    /** Moves the device records of one account to another. */
    public boolean migrateLibrary(String oldAccountId, String newAccountId) {
        return database.migrateLibrary(oldAccountId, newAccountId);
    }

    public void remove(ComicFileIssueIdentifier issueId) {
        remove(Collections.singleton(issueId));
    }

    /** Deletes the books' files and download records. */
    public void remove(Collection<ComicFileIssueIdentifier> issueIds) {
        List<String> ids = new ArrayList<>();
        for (ComicFileIssueIdentifier issueId : issueIds) {
            // Files are deleted first, one book at a time. If deleteBook throws, no download
            // records are deleted and no listener hears of any of the books.
            files.deleteBook(issueId.id);
            ids.add(issueId.id);
        }
        // All records are deleted in one call after the files. An empty collection still reaches
        // this line and still updates lastModified, but notifies nobody.
        database.deleteDownloads(ids);
        lastModified = System.currentTimeMillis();
        for (ComicFileIssueIdentifier issueId : issueIds) {
            // One notification per id, in the collection's order; an id given twice is removed and
            // announced twice.
            listeners.notifyListeners(l -> l.onIssueRemoved(issueId));
        }
    }

    /** Removes the downloaded books of the given series; returns how many were removed. */
    public int removeSeries(Set<ComicFileSeriesIdentifier> seriesIds) {
        List<ComicFileIssueIdentifier> issueIds = new ArrayList<>();
        for (ComicFileSeriesIdentifier seriesId : seriesIds) {
            // Gathers only the finished downloads of each series. For example, a series with two
            // finished books and one pending book adds two ids.
            for (String id : database.getIdsByKey(seriesId.id, DownloadState.FINISHED)) {
                issueIds.add(new ComicFileIssueIdentifier(id));
            }
        }
        remove(issueIds);
        // The count of gathered ids, so 0 when no series had a finished book.
        return issueIds.size();
    }

    public void setLastModified(long time) {
        // Sets the time directly, without telling any listener.
        lastModified = time;
    }
}
