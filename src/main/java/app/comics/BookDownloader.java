package app.comics;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import app.util.AppLog;
import app.util.ByteUtils;
import com.google.common.collect.Lists;
import app.concurrent.Worker;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.MultiSelectCallback;
import com.elnovel.library.model.StorageErrorCode;
import com.elnovel.library.model.StorageException;
import com.elnovel.protobuf.common.DigestProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.protobuf.network.PostComicSummaryProto;
import com.elnovel.purchase.PurchaseManager;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the downloading of books.  It is designed such that only one book is
 * downloading at a time.  However, it does contain a queue that it will step through.
 */
public class BookDownloader extends Worker {

    private static final String TAG = "BookDownloader";
    private final DownloadQueue queue = new DownloadQueue();
    private final ComicApi fetcher;
    private final MultiSelectCallback library;
    private final LibraryStore libraryStore;
    private final PurchaseManager purchaseManager;
    /**
     * Set while a book is being processed, so another doWork call returns at once instead of
     * starting a second download. It is cleared in processNextBook's finally block and in
     * isStopRequested.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Listener callbacks are posted here so they run on the main thread, whatever thread the
     * download runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only assigned in the constructor. The dispatch methods rely on the notify methods having
     * checked it for null before posting.
     */
    @Nullable private StatusListener listener;

    /**
     * Provides a listener that is called when bookDownloader state changes.  Callbacks are
     * dispatched on the UI thread.
     */
    interface StatusListener {
        /**
         * Update the download state of a book.
         * @param bookId The id of the book who's state has changed.  Can be null if the global
         *               state has changed.
         * @param state The state to change to
         */
        void onStateChanged(@Nullable String bookId, @NonNull DownloadState state);

        /**
         * Reports a progress change
         * @param bookId Book id who's progress is being reported
         * @param state The current download state, this is sent with progress updates.
         * @param percent A percentage representing the progress (0-100).
         */
        void onProgress(@NonNull String bookId, @NonNull DownloadState state, int percent);

        /**
         * Reports an error while downloading a book
         * @param bookId Book id that is in error, can be null if the error is
         *               not specific to a book.
         * @param error The type of error (for knowing what kind of error to display)
         */
        void onError(@Nullable String bookId, @NonNull DownloadError error);
    }

    /**
     * The worker is not started here; startDownloads starts it on first use.
     */
    BookDownloader(@NonNull ComicApi fetcher,
                   @NonNull MultiSelectCallback library,
                   @NonNull LibraryStore libraryStore,
                   @NonNull PurchaseManager purchaseManager,
                   @Nullable StatusListener listener) {
        super("BookDownloader");
        this.fetcher = fetcher;
        this.library = library;
        this.libraryStore = libraryStore;
        this.purchaseManager = purchaseManager;
        this.listener = listener;
    }

    /**
     * Resumes a paused download by re-enabling it, and notifying listeners.
     * @param bookId The book id to look for in the queue and un-mark as paused.
     */
    void resumeDownload(@NonNull String bookId) {
        final DownloadState state = queue.resumeDownload(bookId);
        setDownloadState(bookId, state);
        notifyProgress(bookId, state, 0);
        // Reports the state against whichever book the queue now treats as current, which may
        // differ from bookId or be null.
        notifyState(queue.getNowDownloadingBookId(), state);
        // Only a PENDING result wakes the worker. Any other returned state is reported but starts
        // no work.
        if (DownloadState.PENDING == state) {
            notifyWork();
        }
    }

    /**
     * Reads the list of stored downloads from the database, and
     * notifies itself to start the download.
     */
    void resumeStoredDownloads() {
        final List<String> storedDownloads =
                libraryStore.getDatabase().getStoredDownloads();
        // A null or empty list returns before startDownloads, so the worker is not started.
        if (storedDownloads == null || storedDownloads.isEmpty()) {
            return;
        }
        startDownloads(storedDownloads);
    }

    @Override
    protected void doWork() {
        processNextBook();
    }

    /**
     * Cancels the downloads. This stops all progress being made in downloading books, and
     * clears all resources associated with the download.
     * @param bookIds the book ids of the downloads to cancel
     */
    void cancelDownloads(@NonNull Collection<String> bookIds) {
        final Set<String> updated = new LinkedHashSet<>();
        for (String id : bookIds) {
            // A null previous state means the id was not queued, so it gets no cleanup and no
            // notification.
            final DownloadState previousState = queue.cancel(id);
            if (previousState == null) {
                continue;
            }

            // A paused book has already been left by the worker, so its partial content is deleted
            // here. A running book is deleted by isStopRequested when the worker next checks its
            // state.
            if (DownloadState.PAUSED == previousState) {
                library.deleteBook(id);
            }
            // Download records are removed for every cancelled id, paused or not.
            removeDownloads(id);
            updated.add(id);
        }
        // Each cancelled id is reported once, in input order, because the set drops duplicates.
        notifyStates(updated, DownloadState.CANCELLED);
        // Use the current queue after removing the downloads to determine current download.
        notifyState(queue.getNowDownloadingBookId(), DownloadState.CANCELLED);
    }

    /**
     * Clears the queue. This removes all downloads and deletes any corresponding resources that
     * were downloading.  This basically cancels all downloads.
     */
    void clearQueue() {
        // Unlike cancelDownloads, this notifies no listener.
        queue.clear();
        clearDownloads();
    }

    /**
     * Starts any pending items in the manager's internal queue and notifies listeners
     * of the change in download state.  This should be called when restarting the bookDownloader.
     * Assumes all started books will be added in the PENDING state.
     * This method is not blocking.
     * @param bookIds the book ids to start downloading.
     */
    synchronized void startDownloads(@NonNull Collection<String> bookIds) {
        // Synchronized so two callers cannot both see the worker not alive and start it twice.
        if (!isAlive()) {
            start();
        }
        // The queue is updated first, then the database, then listeners, and the worker is woken
        // last, so the worker finds the books queued when it runs.
        queue.enqueueDownloads(bookIds);
        setDownloadStates(bookIds, DownloadState.PENDING);
        notifyStates(bookIds, DownloadState.PENDING);
        notifyState(queue.getNowDownloadingBookId(), DownloadState.PENDING);
        notifyWork();
    }

    /**
     * Returns the number of active (PENDING or RUNNING) downloads are stored locally.
     * @return The number of active downloads
     */
    int countActive() {
        return queue.countInStates(DownloadState.PENDING, DownloadState.RUNNING);
    }

    /**
     * Returns the number downloads all downloads, regardless of download state.
     * @return The number of downloads.
     */
    int countAll() {
        return queue.size();
    }

    /**
     * Returns a list of all book ids, regardless of download state.
     * @return A list of book ids.
     */
    Set<String> getBookIds() {
        return queue.getBookIds();
    }

    /**
     * Returns the download state.
     * @param bookId The book id to get state for.  Cannot be null.
     * @return The download state, returns null if the book id is not in the queue.
     */
    @Nullable DownloadState getState(@NonNull String bookId) {
        return queue.getState(bookId);
    }

    /**
     * Performs work off the book queue by downloading the next queued book.  A download that
     * fails with a page digest mismatch is requeued a limited number of times.
     */
    private void processNextBook() {
        // Only one book downloads at a time. A call made while one is running returns, and that
        // download's finally block wakes the worker again.
        if (running.get()) {
            return;
        }

        // A null id means nothing is ready to download.
        final String nextBook = queue.nextBookId();
        if (nextBook == null) {
            return;
        }

        running.set(true);
        notifyState(nextBook, DownloadState.RUNNING);
        try {
            Pair<Account, String> pair = lookupAccount(nextBook, purchaseManager);
            final Account account = pair.first;
            // A null owner skips the download without an exception, so no FAILED state is recorded
            // for the book.
            if (account != null) {
                downloadBook(nextBook, account, pair.second);
            }
        } catch (DownloadException e) {
            // Requeue on a page digest mismatch if the requeue attempts haven't been exceeded
            if (e.errorType == DownloadError.PAGE_DIGEST_MISMATCH &&
                    queue.incrementRequeueCount(nextBook) <= 3) {
                // The count is checked after incrementing, so a book is requeued at most three
                // times and fails on its fourth mismatch. The return still runs the finally block,
                // which wakes the worker for the requeued book.
                queue.requeue(nextBook);
                return;
            }
            // Any other error, or a mismatch past the limit, marks the book FAILED in the database
            // and reports the error type. It leaves the queue first, so a screen that the error
            // refreshes no longer reads it as downloading.
            queue.remove(nextBook);
            setDownloadState(nextBook, DownloadState.FAILED);
            notifyError(nextBook, e.errorType);
        } finally {
            // Always cleared and the worker woken, including after a requeue or an unchecked
            // exception, so the queue keeps moving.
            running.set(false);
            notifyWork();
        }

    }

    private void downloadBook(@NonNull final String bookId,
                              @NonNull Account account,
                              @Nullable String paymentFreeKey)
            throws DownloadException {
        AppLog.info(TAG, "Start of download. [bookId=" + bookId + "]");
        // Progress milestones are 0 here, 4 after metadata arrives, 6 after it is saved and 8
        // after the images. The pages fill the remaining 92 up to 100.
        notifyProgress(bookId, DownloadState.PENDING, 0);

        // Download book metadata
        final BookMetadata metadata = new BookMetadata();
        // One count per request. Each callback counts down on both success and failure, so the
        // await ends once both requests have answered.
        final CountDownLatch metadataLatch = new CountDownLatch(2);
        fetcher.fetchUserPurchase(bookId, account, paymentFreeKey,
                new ComicApi.ResponseCallback<BinaryComicProto>() {
                    @Override
                    public void onSuccess(@NonNull BinaryComicProto binaryComicProto) {
                        AppLog.info(TAG, "Successfully fetched BinaryComicProto. [bookId=" + bookId + "]");
                        metadata.comic = binaryComicProto;
                        metadataLatch.countDown();
                    }

                    @Override
                    public void onFailure(@Nullable Exception e) {
                        AppLog.debugWithThrowable(TAG, "Failed to fetch user purchase [bookId=" + bookId + "]", e);
                        metadataLatch.countDown();

                    }
                });
        fetcher.fetchPostComicSummary(bookId, new ComicApi.ResponseCallback<PostComicSummaryProto>() {
            @Override
            public void onSuccess(@NonNull PostComicSummaryProto postComicSummaryProto) {
                AppLog.info(TAG, "Successfully fetched PostComicSummaryProto. [bookId=" + bookId + "]");
                metadata.summary = postComicSummaryProto;
                metadataLatch.countDown();
            }

            @Override
            public void onFailure(@Nullable Exception e) {
                AppLog.debugWithThrowable(TAG, "Failed to fetch post comic summary.  [bookId=" + bookId + "]", e);
                metadataLatch.countDown();
            }
        });

        try {
            // The await result is ignored. After 30 seconds the code goes on with whatever
            // arrived, and a missing comic is caught just below.
            metadataLatch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            String msg = "Metadata latch has been interrupted, results may be incomplete.  [bookId=" + bookId + "]";
            AppLog.debugWithThrowable(TAG, msg, e);
            throw new DownloadException(msg, DownloadError.UNKNOWN);
        }
        if (metadata.comic == null) { // Fatal: Book metadata is the heart of things
            throw new DownloadException("Failed to fetch binary comic, cannot " +
                    "continue download. [bookId=" + bookId + "]",
                    DownloadError.TRANSIENT_DOWNLOAD_FAILURE);
        }
        if (isStopRequested(bookId)) {
            return;
        }
        notifyProgress(bookId, DownloadState.RUNNING, 4);

        try {
            // The summary is optional. Without it no next issues are queued, and null is passed as
            // the summary.
            if (metadata.summary != null) {
                queueNextIssues(metadata.summary);
            }
            // The comic is stored in the database before the library metadata is saved. A
            // StorageException from either stops the download with an error mapped by
            // fromLibraryError.
            libraryStore.getDatabase().saveComic(metadata.comic);
            library.saveBookMetadata(metadata.comic, metadata.summary, false);
        } catch (StorageException e) {
            String msg = "Failed to save book metadata, cannot continue download. [bookId=" + bookId + "]";
            AppLog.debugWithThrowable(TAG, msg, e);
            throw new DownloadException(msg, e, DownloadError.fromLibraryError(e.code));
        }

        if (isStopRequested(bookId)) {
            return;
        }
        notifyProgress(bookId, DownloadState.RUNNING, 6);

        // Download book/series images
        final BinaryComicProto.ImageDescriptor coverImage = findImageDescriptor(
                metadata.comic.issue_info.cover_image,
                BinaryComicProto.ImageDescriptor.Type.FULL);
        final BinaryComicProto.ImageDescriptor seriesImage = findImageDescriptor(
                metadata.comic.issue_info.series.square_image,
                BinaryComicProto.ImageDescriptor.Type.FULL);
        // Both the cover and the series image need a FULL descriptor. Without one the book fails
        // as MALFORMED_BOOK, which is never requeued.
        if (coverImage == null || seriesImage == null) {
            String msg = "Failed to find a full image for book cover and/or series image, " +
                    "cannot proceed. [bookId=" + bookId + "]";
            AppLog.warn(TAG, msg);
            throw new DownloadException(msg, DownloadError.MALFORMED_BOOK);
        }

        // Each image callback counts down exactly once, whether the fetch or the save failed.
        // errorHolder keeps only the last error written.
        final CountDownLatch imageLatch = new CountDownLatch(2);
        final ErrorHolder errorHolder = new ErrorHolder();
        fetcher.fetchImage(coverImage, new ComicApi.ResponseCallback<byte[]>() {
            @Override
            public void onFailure(@NonNull Exception e) {
                AppLog.debugWithThrowable(TAG, "Failed to fetch cover image. [bookId=" + bookId + "]", e);
                errorHolder.error = e;
                imageLatch.countDown();
            }

            @Override
            public void onSuccess(@NonNull byte[] data) {
                AppLog.info(TAG, "Successfully fetched cover image. [bookId=" + bookId + "]");
                try {
                    library.saveCoverImage(bookId, new ByteArrayInputStream(data));
                } catch (StorageException e) {
                    AppLog.debugWithThrowable(TAG, "Failed to save cover image. [bookId=" + bookId + "]", e);
                    errorHolder.error = e;
                }
                imageLatch.countDown();
            }
        });
        fetcher.fetchImage(seriesImage, new ComicApi.ResponseCallback<byte[]>() {
            @Override
            public void onFailure(@NonNull Exception e) {
                AppLog.debugWithThrowable(TAG, "Failed to fetch series image. [bookId=" + bookId + "]", e);
                errorHolder.error = e;
                imageLatch.countDown();
            }

            @Override
            public void onSuccess(@NonNull byte[] data) {
                AppLog.info(TAG, "Successfully fetched series image. [bookId=" + bookId + "]");
                try {
                    library.saveSeriesImage(metadata.comic.issue_info.series.series_id, new ByteArrayInputStream(data));
                } catch (StorageException e) {
                    AppLog.debugWithThrowable(TAG, "Failed to save series image. [bookId=" + bookId + "]", e);
                    errorHolder.error = e;
                }
                imageLatch.countDown();
            }
        });

        try {
            if (!imageLatch.await(30, TimeUnit.SECONDS)) {
                throw new DownloadException("Cover/series image fetch timed out. [bookId=" + bookId + "]",
                        DownloadError.UNKNOWN);
            }
        } catch (InterruptedException e) {
            String msg = "Cover/series image latch has been interrupted, results may be incomplete. [bookId=" + bookId + "]";
            AppLog.debugWithThrowable(TAG, msg, e);
            throw new DownloadException(msg, DownloadError.UNKNOWN);
        }
        // A failure of either image aborts the download with UNKNOWN, even if the other image was
        // saved.
        if (errorHolder.error != null) {
            String msg = "Failed to get cover and/or series thumbnail, cannot continue download. [bookId=" + bookId + "]";
            AppLog.debugWithThrowable(TAG, msg, errorHolder.error);
            throw new DownloadException(msg, errorHolder.error, DownloadError.UNKNOWN);
        }

        if (isStopRequested(bookId)) {
            return;
        }
        notifyProgress(bookId, DownloadState.RUNNING, 8);

        if (isStopRequested(bookId)) {
            return;
        }

        // Download the page assets. exception will be thrown if page download fails.
        downloadPageBatches(metadata.comic, metadata.comic.book_info.page, 2);

        AppLog.info(TAG, "End of download. [bookId=" + bookId + "]");

        // A stop requested during the last batch returns here, so a cancelled or paused book is
        // never marked FINISHED.
        if (isStopRequested(bookId)) {
            return;
        }

        // book download finished, clean up
        queue.remove(bookId);
        // FINISHED is written only after the book has left the queue.
        setDownloadState(bookId, DownloadState.FINISHED);
        notifyProgress(bookId, DownloadState.FINISHED, 100);
        notifyState(bookId, DownloadState.FINISHED);
    }

    /**
     * Compute the current progress percentage based on the weight of this phase of
     * the download, the current page, and the total pages.
     * @param progressWeight The number of 100, this phase of the process counts for
     * @param pageIndex index of the current page
     * @param totalPages total number of pages
     * @return A percentage representing the total progress.
     */
    private int computeProgress(int progressWeight, int pageIndex, int totalPages) {
        // Maps page progress into the last progressWeight percent. With weight 92 and 10 pages,
        // index 0 gives 8 + 9 = 17 and index 9 gives 8 + 92 = 100. It is called once per existing
        // page, so totalPages is at least 1.
        return (100 - progressWeight) + ((int) ((float) (progressWeight * (pageIndex + 1)) / totalPages));
    }

    /**
     * Downloads all assets of a page, retrying up to three times.
     *
     * @param comic The parent book of this page
     * @param page The page metadata containing the asset descriptor
     * @param pageIndex The index of the page in the context of the entire book
     * @param totalPageCount The total number of pages in the book
     * @param downloadProgressWeight The total number of percentages that the downloading the
     *                               pages accounts for in the entire book download process.
     * @param pageLatch The latch that controls when all pages have been downloaded
     * @throws DownloadException If the page fails to be downloaded
     */
    private void downloadPageWithRetries(@NonNull final BinaryComicProto comic,
                                         @NonNull final BinaryComicProto.BookInfo.Page page,
                                         final int pageIndex,
                                         final int totalPageCount,
                                         final int downloadProgressWeight,
                                         @NonNull CountDownLatch pageLatch)
            throws DownloadException {
        // An encryption value of 1 marks an encrypted book
        final int encryptType = Wire.get(comic.book_info.encryption,
                BinaryComicProto.BookInfo.DEFAULT_ENCRYPTION);
        final boolean encryptedBook = encryptType == 1;

        // Sized to the page's asset count. Each downloadPage call counts it down once, including
        // for assets that were already saved.
        final CountDownLatch nestedLatch = new CountDownLatch(page.descriptor_set.image_descriptor.size());

        int retry;
        // Up to three attempts, with a one-second pause between them. The third failure is
        // rethrown with the last error type, so a digest mismatch still reaches the requeue logic
        // in processNextBook.
        for (retry = 1; retry <= 3; ++retry) {
            try {
                // Download each asset of the page
                for (BinaryComicProto.ImageDescriptor descriptor : page.descriptor_set.image_descriptor) {
                    downloadPage(comic, descriptor, pageIndex, encryptedBook, nestedLatch);
                }
                try {
                    nestedLatch.await(30, TimeUnit.SECONDS);
                    break; // Success
                } catch (InterruptedException e) {
                    String msg = "Page descriptor latch has been interrupted, results may " +
                            "be incomplete. [bookId=" + comic.comic_id + "]";
                    AppLog.debugWithThrowable(TAG, msg, e);
                    throw new DownloadException(msg, DownloadError.UNKNOWN);
                }
            } catch (DownloadException e) {
                final String msg = "Failed to fetch all pages assets. [bookId=" + comic.comic_id + ", attempt=" + retry + "]";
                AppLog.debugWithThrowable(TAG, msg,  e);
                if (retry == 3) {
                    throw new DownloadException(msg, e.errorType);
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        String interruptMsg = "Retry waiting was interrupted. [bookId=" + comic.comic_id +
                                ", attempt=" + retry + "]";
                        AppLog.debugWithThrowable(TAG, interruptMsg, ie);
                        throw new DownloadException(interruptMsg, DownloadError.TRANSIENT_DOWNLOAD_FAILURE);
                    }
                }
            }
        }

        // All the page assets have been downloaded, update state
        final int progress = computeProgress(downloadProgressWeight, pageIndex, totalPageCount);
        notifyProgress(comic.comic_id, DownloadState.RUNNING, progress);
        // Reached only after the page's assets succeed. A thrown DownloadException skips this
        // count down.
        pageLatch.countDown();
    }

    /**
     * Performs the individual pull down of a page asset.  An asset that is already saved
     * is skipped.
     * @param comic the comic the page is part of
     * @param descriptor the url and other information about the image request
     * @param pageIndex the index of the page in the book information
     * @param encryptedBook if the book is encrypted
     * @param latch the latch to signal when the page is completed downloading
     * @throws DownloadException if the page fails to download
     */
    private void downloadPage(@NonNull final BinaryComicProto comic,
                              @NonNull final BinaryComicProto.ImageDescriptor descriptor,
                              final int pageIndex,
                              final boolean encryptedBook,
                              @NonNull final CountDownLatch latch)
            throws DownloadException {
        final BinaryComicProto.ImageDescriptor.Type type = Wire.get(descriptor.type,
                BinaryComicProto.ImageDescriptor.DEFAULT_TYPE);
        // An asset already in the library is skipped, but the latch is still counted down so the
        // page's count can reach zero. This lets a retried or requeued book skip what it already
        // has.
        if (library.hasPageAsset(comic.comic_id, pageIndex, type)) {
            AppLog.info(TAG, "Page asset already downloaded, skipping. [bookId=" +
                    comic.comic_id + ", pageNumber="+ pageIndex + ", type=" + type.name() + "]");
            latch.countDown();
            return;
        }
        // This method blocks on its own one-count latch, so each asset is fetched and saved before
        // the next one starts.
        final ErrorHolder errorHolder = new ErrorHolder();
        final CountDownLatch nestedLatch = new CountDownLatch(1);
        fetcher.fetchImage(descriptor, new ComicApi.ResponseCallback<byte[]>() {
            @Override
            public void onSuccess(@NonNull byte[] imageData) {
                AppLog.info(TAG, "Successfully fetched page image. [bookId=" + comic.comic_id +
                        ", pageNumber=" + pageIndex + ", type=" + type.name() + "]");
                try {
                    // A missing or empty expected digest passes. A mismatch is raised as a
                    // StorageException so it is recorded the same way as a save failure.
                    if (verifyDigest(imageData, descriptor.encrypted_digest)) {
                        library.savePage(comic, pageIndex, descriptor,
                                new ByteArrayInputStream(imageData), encryptedBook);
                    } else {
                        logDigestMismatch(imageData, descriptor.encrypted_digest);
                        throw new StorageException(StorageErrorCode.PAGE_DIGEST_MISMATCH);
                    }
                } catch (StorageException e) {
                    AppLog.debugWithThrowable(TAG, "Failed to save page asset. [bookId=" + comic.comic_id + "]", e);
                    errorHolder.error = e;
                }
                nestedLatch.countDown();
            }

            @Override
            public void onFailure(@Nullable Exception e) {
                AppLog.debugWithThrowable(TAG, "Failed to fetch page image. [bookId=" + comic.comic_id +
                        ", pageNumber=" + pageIndex + ", type=" + type + "]", e);
                errorHolder.error = e;
                nestedLatch.countDown();
            }

            /**
             * While the digest did not match, debugging will provide useful information
             * @param imageData the bytes of the page image
             * @param expectedDigest the expected digest of the page image
             */
            private void logDigestMismatch(@NonNull byte[] imageData,
                                           @NonNull DigestProto expectedDigest) {
                String expetedDigestHex = ByteUtils.getDigestHex(expectedDigest);
                // An empty hex string is logged as the text null.
                expetedDigestHex = TextUtils.isEmpty(expetedDigestHex) ? "null" : expetedDigestHex;
                String actualDigest;
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    byte[] digest = md.digest(imageData);
                    actualDigest = ByteUtils.toHexString(digest);
                } catch (NoSuchAlgorithmException nsae) {
                    actualDigest = "null";
                }
                AppLog.warn(TAG, "Invalid MD5 check while saving page. [bookId=" +
                        comic.comic_id + ", pageIndex="+ pageIndex + ", type=" + type.name() +
                        ", expected=" + expetedDigestHex + ", actual=" + actualDigest + "]");
            }
        });
        try {
            if (!nestedLatch.await(30, TimeUnit.SECONDS)) {
                throw new DownloadException("Page asset fetch timed out. [bookId=" + comic.comic_id +
                        ", pageNumber=" + pageIndex + ", type=" + type.name() + "]",
                        DownloadError.TRANSIENT_DOWNLOAD_FAILURE);
            }
        } catch (InterruptedException e) {
            AppLog.debugWithThrowable(TAG, "Page asset latch interrupted, page asset may not have downloaded.", e);
            throw new DownloadException("Page asset latch interrupted, page asset may not have downloaded.",
                    DownloadError.TRANSIENT_DOWNLOAD_FAILURE);
        }
        if (errorHolder.error != null) {
            String errorMessage = "Failed to fetch page asset. [bookId=" + comic.comic_id +
                    ", pageNumber=" + pageIndex + ", type=" + type.name() + "]";
            AppLog.debugWithThrowable(TAG, errorMessage, errorHolder.error);
            // Only a digest mismatch keeps its own error type, which processNextBook requeues.
            // Every other fetch or save failure becomes TRANSIENT_DOWNLOAD_FAILURE.
            boolean digestMismatch = errorHolder.error instanceof StorageException &&
                    ((StorageException) errorHolder.error).code ==
                            StorageErrorCode.PAGE_DIGEST_MISMATCH;
            if (digestMismatch) {
                throw new DownloadException(errorMessage, DownloadError.PAGE_DIGEST_MISMATCH);
            }
            throw new DownloadException(errorMessage, DownloadError.TRANSIENT_DOWNLOAD_FAILURE);
        }
        latch.countDown();
    }

    /**
     * Downloads all the page assets in batches of the given size.
     * @param comic The parent book the page is part of
     * @param pages The list of pages to download
     * @param batchSize The number of pages downloaded per batch.
     * @throws DownloadException If any page fails to download
     */
    private void downloadPageBatches(@NonNull final BinaryComicProto comic,
                                     @NonNull List<BinaryComicProto.BookInfo.Page> pages,
                                     int batchSize)
            throws DownloadException {
        final int pageCount = pages.size();
        final List<List<BinaryComicProto.BookInfo.Page>> batches = Lists.partition(pages, batchSize);
        // Loop through each batch, awaiting success or failure of the pages of the batch
        // before starting the next one.
        for (List<BinaryComicProto.BookInfo.Page> batch : batches) {
            // The stop check runs before each batch and before each page, so a cancel or pause
            // takes effect between pages.
            if (isStopRequested(comic.comic_id)) {
                return;
            }
            // One count per page in the batch. downloadPageWithRetries counts it down after that
            // page's assets succeed.
            final CountDownLatch pageLatch = new CountDownLatch(batch.size());
            for (BinaryComicProto.BookInfo.Page page : batch) {
                if (isStopRequested(comic.comic_id)) {
                    return;
                }
                // We need to know were the page is in the overall book (0-index).
                downloadPageWithRetries(comic, page, pages.indexOf(page), pageCount,
                        92, pageLatch);
            }
            try {
                pageLatch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                String msg = "Page latch has been interrupted, results may be incomplete. [bookId="
                        + comic.comic_id + "]";
                AppLog.debugWithThrowable(TAG, msg, e);
                throw new DownloadException(msg, DownloadError.UNKNOWN);
            }
        }
    }

    /**
     * Deletes any content related to the specified bookId that was previously
     * downloaded.
     * @param bookId The id of the book who's downloads should be removed.  Cannot be null.
     */
    private void removeDownloads(@NonNull String bookId) {
        libraryStore.getDatabase().deleteDownloads(Collections.singletonList(bookId));
    }

    /**
     * Delete all downloaded content for pending downloads.
     */
    private void clearDownloads() {
        libraryStore.getDatabase().deletePendingDownloads();
    }

    /**
     * Sets the download state of the specified book in the database.  This does not update
     * any synchronous copies of the state in memory.
     * @param bookId The book id to set state to.  Cannot be null.
     * @param state The state to set
     */
    private void setDownloadState(@NonNull String bookId, @NonNull DownloadState state) {
        libraryStore.getDatabase().setDownloadStates(Collections.singletonList(bookId), state);
    }

    /**
     * Sets the download state in the database for all the specified book ids.
     * This does not update any synchronous copies of the state in memory.
     * @param bookIds A collection of book ids to set state for
     * @param state The state to set
     */
    private void setDownloadStates(@NonNull Collection<String> bookIds, @NonNull DownloadState state) {
        libraryStore.getDatabase().setDownloadStates(bookIds, state);
    }

    /**
     * Verify digest for given data and corresponding digest.
     * @param rawData Data that needs to be verified.
     * @param expected Digest information to validate against.
     * @return True or false depending on the result of the digest validation. If digest is equal
     *      to null or zero length then assume true.
     */
    private boolean verifyDigest(@NonNull byte[] rawData, @Nullable DigestProto expected) {
        byte[] digest = null;
        if (expected != null && expected.data != null) {
            // digest stays null when there is no expected digest or it has no data, and that case
            // passes below.
            digest = expected.data.toByteArray();
        }
        // A null or empty expected digest is treated as a match, so such assets are saved without
        // any check.
        if (digest == null || digest.length == 0) {
            AppLog.verbose(TAG, "Attempted to verify a null or empty expected digest, skipping digest verification.");
            return true;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] actualDigest = md.digest(rawData);
            // Compares the MD5 of the bytes as received against the expected bytes.
            boolean result = Arrays.equals(actualDigest, digest);
            return result;
        } catch (NoSuchAlgorithmException e) {
            AppLog.debugWithThrowable(TAG, "MD5 algorithm, not found, cannot compute digests.", e);
            // The page callback catches this StorageException and records it as that page's error.
            throw new StorageException(StorageErrorCode.UNKNOWN);
        }
    }

    /**
     * Hands the next issue in series and in storyline from the summary to the
     * purchase manager.
     */
    private void queueNextIssues(@NonNull PostComicSummaryProto summary) {
        // Both next issues are optional. The list is still passed when neither is present, even if
        // it is empty.
        final List<IssueSummary> issues = Lists.newArrayList();
        if (summary.next_in_series != null) {
            issues.add(new IssueSummary(summary.next_in_series));
        }
        if (summary.next_in_storyline != null) {
            issues.add(new IssueSummary(summary.next_in_storyline));
        }
        purchaseManager.addIssueSummaries(issues);
    }

    /**
     * Finds the first image for the specified request type within the descriptor set.
     *
     * Returns null, if an a descriptor for the type could not be found.
     */
    @Nullable
    private BinaryComicProto.ImageDescriptor findImageDescriptor(
            @NonNull BinaryComicProto.ImageDescriptorSet imageSet,
            @NonNull BinaryComicProto.ImageDescriptor.Type type) {
        // A descriptor with no type set is compared as DEFAULT_TYPE, and the first match wins.
        for (BinaryComicProto.ImageDescriptor imageDescriptor : imageSet.image_descriptor) {
            BinaryComicProto.ImageDescriptor.Type descriptorType =
                    Wire.get(imageDescriptor.type, BinaryComicProto.ImageDescriptor.DEFAULT_TYPE);
            if (type == descriptorType) {
                return imageDescriptor;
            }
        }
        return null;
    }

    /**
     * Looks up the account who owns the specified comic, along with a receipt for
     * Amazon accounts.
     */
    private Pair<Account, String> lookupAccount(@NonNull String comicId,
                                                @NonNull PurchaseManager purchaseManager) {
        final Account owner = purchaseManager.getOwningAccount(comicId);
        final String receiptData;
        // Only a comic owned through an Amazon merchant account gets a receipt. A null owner or
        // any other merchant gets null.
        if (owner == null || owner.getMerchantAccount().getMerchantType() != MerchantAccount.MerchantType.AMAZON) {
            receiptData = null;
        } else {
            receiptData = purchaseManager.getReceipt(comicId, owner);
        }
        return Pair.create(owner, receiptData);
    }

    // It is important that this method be non-blocking.
    private void notifyProgress(@NonNull final String bookId,
                                @NonNull final DownloadState state,
                                final int percent) {
        // Posting keeps listener code off the download thread. With no listener, nothing is
        // posted.
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchProgress(bookId, state, percent);
                }
            });
        }
    }

    private void notifyError(@Nullable final String bookId,
                             @NonNull final DownloadError error) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchError(bookId, error);
                }
            });
        }
    }

    private void notifyStates(@NonNull final Collection<String> bookIds,
                              @NonNull final DownloadState state) {
        for (String bookId : bookIds) {
            // Each book gets a progress update of 0 carrying the state, not an onStateChanged
            // call.
            notifyProgress(bookId, state, 0);
        }
    }

    private void notifyState(@Nullable final String bookId,
                             @NonNull final DownloadState state) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchState(bookId, state);
                }
            });
        }
    }

    private void dispatchError(String bookId, DownloadError downloadError) {
        // listener is not checked here. This runs only from a post made after a non-null check,
        // and the field is only set in the constructor.
        listener.onError(bookId, downloadError);
    }

    private void dispatchProgress(String bookId, DownloadState state, int percent) {
        listener.onProgress(bookId, state, percent);
    }

    private void dispatchState(String bookId, DownloadState state) {
        listener.onStateChanged(bookId, state);
    }

    /**
     * Returns if a stop was already requested for downloading
     * of this book, this should be called periodically while
     * downloading to determine if the download should be cancelled.
     * @param bookId The book the calling method is trying to download.
     * @return True if an stop download request was already submitted for this book.
     */
    private boolean isStopRequested(@NonNull String bookId) {
        // CANCELLED and PAUSED both stop the download. Only CANCELLED deletes the book, so a
        // paused book keeps its saved assets for resumeDownload.
        DownloadState state = queue.getState(bookId);
        if (DownloadState.CANCELLED == state
                || DownloadState.PAUSED == state) {
            if (DownloadState.CANCELLED == state) {
                library.deleteBook(bookId);
            }

            AppLog.info(TAG, "Cancelled download. [bookId=" + bookId
                    + ", state=" + state + "]");
            notifyProgress(bookId, state, 0);
            // Cleared here as well as in processNextBook, so the worker can pick the next book as
            // soon as this one stops.
            running.set(false);
            notifyWork();
            return true;
        }
        return false;
    }

    /**
     * Holds an error reported by a callback.
     */
    private static class ErrorHolder {
        /**
         * Written from fetch callbacks and read after the latch await. A later failure overwrites
         * an earlier one.
         */
        @Nullable Exception error;
    }

    /**
     * Data container for each part of downloading a book.
     */
    private static class BookMetadata {
        /**
         * Both start null. comic is required to continue, while summary is optional.
         */
        @Nullable BinaryComicProto comic;
        @Nullable PostComicSummaryProto summary;
    }
}
