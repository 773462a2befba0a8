/*
 * Connects the download request broadcast, the BookDownloader and whoever follows downloads.
 * Requests arrive through the local broadcast receiver and go to the downloader. The downloader
 * reports back through the StatusListener methods, which forward to the notifier, to per-book
 * MultiSelectCallbacks and to the global DownloadListeners. Counts, states and queued ids come
 * from the downloader, downloaded ids come from the LibraryStore, and removal cancels downloads
 * before it drops library records. Many public methods are aliases that forward to one another.
 */
package app.comics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import app.downloads.notify.DownloadNotifier;

import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.library.LibraryStore;
import com.elnovel.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The download manager: it owns the {@link BookDownloader}, takes the download requests that
 * DeviceUtils broadcasts, tells listeners and the download notification of progress and state,
 * and removes books from the device. Listeners are called on the main thread.
 */
public class ImageCacheManager implements BookDownloader.StatusListener {

    /** Follows the progress of one book, registered under its id. */
    public interface MultiSelectCallback {
        void onDownloadProgress(@NonNull String key, @NonNull DownloadState state, int percent);

        void onDownloadError(@NonNull String key, @NonNull DownloadError code);
    }

    /** Hears of every book's progress, failure and completion (error null when it finished). */
    public interface DownloadListener {
        /**
         * Every method has an empty default, so a listener overrides only the events it needs.
         */
        default void onDownloadProgress(@NonNull String bookId, @NonNull DownloadState state, int percent) {
        }

        default void onDownloadStateChanged(@NonNull String bookId, @NonNull DownloadState state, int percent) {
        }

        default void onDownloadFailed(@NonNull String bookId, @NonNull DownloadError error) {
        }

        default void onDownloadComplete(String bookId, @Nullable DownloadError error) {
        }
    }

    private final BookDownloader downloader;
    /**
     * Used here only for deleteBook before an overwrite download.
     */
    private final com.elnovel.library.MultiSelectCallback files;
    private final LibraryStore library;
    private final DownloadNotifier notifier;
    /**
     * CopyOnWriteArraySet lets listeners be added or removed while a callback loop iterates it,
     * and adding one listener twice keeps a single entry.
     */
    private final Set<DownloadListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Per-book callbacks keyed by book id, guarded by this object's lock.
     */
    private final Map<String, Set<MultiSelectCallback>> progressListeners = new HashMap<>();

    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            Collection<String> bookIds =
                    (Collection<String>) intent.getSerializableExtra("BROADCAST_BOOK_DOWNLOAD_BOOK_ID_SET");
            // A missing or empty id set is ignored, so nothing is deleted or started.
            if (bookIds == null || bookIds.isEmpty()) {
                return;
            }
            // Overwriting drops the stored files first, so every page is fetched again.
            if (intent.getBooleanExtra("BROADCAST_BOOK_DOWNLOAD_OVERWRITE", false)) {
                for (String id : bookIds) {
                    files.deleteBook(id);
                }
            }
            // The downloader receives the whole set in one call.
            downloader.startDownloads(bookIds);
        }
    };

    public ImageCacheManager(@NonNull Context context,
                             @NonNull ComicApi api,
                             @NonNull com.elnovel.library.MultiSelectCallback files,
                             @NonNull LibraryStore library,
                             @NonNull PurchaseManager purchaseManager) {
        // The application context is used for the notifier and the receiver registration, so
        // neither keeps the passed context.
        Context appContext = context.getApplicationContext();
        this.files = files;
        this.library = library;
        this.downloader = new BookDownloader(api, files, library, purchaseManager, this);
        DownloadNotifier.createNotificationChannel(appContext);
        this.notifier = new DownloadNotifier(appContext, library, this);
        LocalBroadcastManager.getInstance(appContext).registerReceiver(requestReceiver,
                new IntentFilter("BROADCAST_BOOK_DOWNLOAD_ACTION"));
        // Stored downloads resume last, once the notifier and receiver are in place, because
        // downloader callbacks on this object use notifier.
        downloader.resumeStoredDownloads();
    }

    // BookDownloader.StatusListener

    @Override
    public void onStateChanged(@Nullable String bookId, @NonNull DownloadState state) {
        // The notifier hears every change, including ones with a null book id; listeners are told
        // only when a known book reaches FINISHED, with a null error.
        notifier.onDownloadStatusChanged(bookId, state);
        if (bookId != null && state == DownloadState.FINISHED) {
            for (DownloadListener l : listeners) {
                l.onDownloadComplete(bookId, null);
            }
        }
    }

    @Override
    public void onProgress(@NonNull String bookId, @NonNull DownloadState state, int percent) {
        // Per-book callbacks run before the global listeners, and each global listener gets both
        // onDownloadProgress and onDownloadStateChanged for the same update.
        for (MultiSelectCallback cb : progressListenersOf(bookId)) {
            cb.onDownloadProgress(bookId, state, percent);
        }
        for (DownloadListener l : listeners) {
            l.onDownloadProgress(bookId, state, percent);
            l.onDownloadStateChanged(bookId, state, percent);
        }
    }

    @Override
    public void onError(@Nullable String bookId, @NonNull DownloadError error) {
        // An error with no book id is dropped, so neither the callbacks nor the listeners hear of
        // it.
        if (bookId == null) {
            return;
        }
        for (MultiSelectCallback cb : progressListenersOf(bookId)) {
            cb.onDownloadError(bookId, error);
        }
        // onDownloadComplete also runs on failure, with the error, so a listener that watches
        // completion alone sees every end.
        for (DownloadListener l : listeners) {
            l.onDownloadFailed(bookId, error);
            l.onDownloadComplete(bookId, error);
        }
    }

    /**
     * Returns a copy taken under the lock, so callbacks can add or remove progress listeners while
     * they are being called.
     */
    private synchronized List<MultiSelectCallback> progressListenersOf(String bookId) {
        Set<MultiSelectCallback> set = progressListeners.get(bookId);
        return set == null ? new ArrayList<MultiSelectCallback>() : new ArrayList<>(set);
    }

    public synchronized void addProgressListener(@NonNull String bookId, @NonNull MultiSelectCallback callback) {
        Set<MultiSelectCallback> set = progressListeners.get(bookId);
        // The set is created on the first registration for a book; LinkedHashSet keeps
        // registration order and ignores duplicates.
        if (set == null) {
            set = new LinkedHashSet<>();
            progressListeners.put(bookId, set);
        }
        set.add(callback);
    }

    public synchronized void removeProgressListener(@NonNull String bookId, @NonNull MultiSelectCallback callback) {
        Set<MultiSelectCallback> set = progressListeners.get(bookId);
        // The book's entry is removed with its last callback, so the map holds only ids that still
        // have callbacks.
        if (set != null && set.remove(callback) && set.isEmpty()) {
            progressListeners.remove(bookId);
        }
    }

    public void addListener(@NonNull DownloadListener listener) {
        listeners.add(listener);
    }

    public void addDownloadListener(@NonNull DownloadListener listener) {
        addListener(listener);
    }

    public void removeListener(@NonNull DownloadListener listener) {
        listeners.remove(listener);
    }

    public void removeDownloadListener(@NonNull DownloadListener listener) {
        removeListener(listener);
    }

    /** PENDING or RUNNING downloads. */
    public int getActiveDownloadCount() {
        return downloader.countActive();
    }

    /** Every queued download, whatever its state. */
    public int getDownloadCount() {
        return downloader.countAll();
    }

    /**
     * getCount, getSize and getEntryCount all return getDownloadCount.
     */
    public int getCount() {
        return getDownloadCount();
    }

    public int getSize() {
        return getDownloadCount();
    }

    public int getEntryCount() {
        return getDownloadCount();
    }

    /** The queued book ids. */
    public Set<String> getItemIds() {
        return downloader.getBookIds();
    }

    /** The book's state in the download queue, null when it is not queued. */
    @Nullable
    public DownloadState getDownloadState(@NonNull String bookId) {
        return downloader.getState(bookId);
    }

    /**
     * find, getEntry and getDownload all forward to getDownloadState.
     */
    @Nullable
    public DownloadState find(@NonNull String bookId) {
        return getDownloadState(bookId);
    }

    @Nullable
    public DownloadState getEntry(@NonNull String bookId) {
        return getDownloadState(bookId);
    }

    @Nullable
    public DownloadState getDownload(@NonNull String bookId) {
        return getDownloadState(bookId);
    }

    /** The books that finished downloading, newest first. */
    public List<String> getDownloadedIds() {
        return library.getDownloadedIds();
    }

    /**
     * Both filters pass straight to LibraryStore.getItemIds.
     */
    public List<String> getDownloadedBookIds(boolean needPdf, Integer read) {
        return library.getItemIds(needPdf, read);
    }

    /** Stops the books' downloads and removes their files and records from the device. */
    public void removeCachedImages(@NonNull Collection<String> bookIds) {
        // Downloads are cancelled first; then every id is wrapped as a ComicFileIssueIdentifier
        // and all of them are removed from the library in one call.
        downloader.cancelDownloads(bookIds);
        List<ComicFileIssueIdentifier> issueIds = new ArrayList<>();
        for (String id : bookIds) {
            issueIds.add(new ComicFileIssueIdentifier(id));
        }
        library.remove(issueIds);
    }

    /**
     * evict and deleteDownload both remove a single book through removeCachedImages.
     */
    public void evict(@NonNull String bookId) {
        removeCachedImages(Collections.singletonList(bookId));
    }

    public void deleteDownload(@NonNull String bookId) {
        evict(bookId);
    }
}
