/*
 * Runs catalog item requests on a background worker thread and hands results to callbacks on the
 * main thread. enqueue records a request in the RequestTracker, adds its number to a pending set
 * and signals the worker; onSignal then starts a fetch pass unless one is already running. Each
 * pass serves what it can from the cache or the library according to the request's FetchPolicy,
 * groups the remaining IDs into single-type batches of at most 200, calls the matching CatalogApi
 * method per batch and waits up to 30 seconds for them. Fetched items are cached, and any request
 * whose IDs are all present is notified and dropped from the tracker.
 */
package com.elnovel.catalog.repository;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import app.concurrent.Worker;
import app.util.AppLog;

import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.model.Batch;
import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.CatalogItem;
import com.elnovel.catalog.model.Creator_;
import com.elnovel.catalog.model.Genre;
import com.elnovel.catalog.model.Publisher;
import com.elnovel.catalog.model.Series;
import com.elnovel.catalog.model.StoryArc;
import com.elnovel.catalog.model.Type;
import com.elnovel.library.index.LibraryManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class CatalogDispatcher extends Worker {

    private final CatalogApi catalogApi;
    private final CatalogCache cache;
    private final LibraryManager libraryService;
    // Note, callbacks are executed on the main thread.
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each request number to its IDs, policy and callbacks; an entry stays until
     * notifyCallbacks removes it.
     */
    private final RequestTracker requests;
    /*
     * We use a concurrent map as the "backing store" for this request queue set. This is because data mutations may occur on either the
     * dispatcher thread or the main thread, so having a thread-safe data store for them is required.
     */
    private final Set<Integer> requestIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    /**
     * True while a fetch pass runs, so signals that arrive during a pass do not start a second
     * one; it is cleared in fetchPending's finally block.
     */
    private final AtomicBoolean fetching = new AtomicBoolean(false);

    CatalogDispatcher(@NonNull CatalogApi catalogApi, @NonNull CatalogCache cache, @NonNull LibraryManager libraryService) {
        super("CatalogRepositoryDispatcher");
        this.catalogApi = catalogApi;
        this.cache = cache;
        this.libraryService = libraryService;
        requests = new RequestTracker();
    }

    /**
     * Items are cached first, then every tracked request is checked against the batcher, which
     * holds only items from this pass. A request whose IDs span several batches is notified by
     * whichever callback completes its set, and notifyCallbacks removes it so later callbacks skip
     * it.
     */
    private <T extends CatalogItem> void cacheAndNotify(@NonNull Iterable<T> items, @NonNull CatalogBatcher batcher) {
        // Cache the items first.
        this.cache.putItems(items);
        // Next, get the IDs of all of the current requests.
        Set<Integer> requestIds = requests.getRequestIds();
        // For each request ID, see if all the items for it are available in the batcher, if so,
        // call callbacks.
        for (int requestId : requestIds) {
            Collection<CatalogItem> requestedItems = batcher.getItems(requests.getIds(requestId));
            if (requestedItems != null) {
                requests.notifyCallbacks(requestId, requestedItems, this.handler);
            }
        }
    }

    /**
     * Starts a pass only when pending request numbers exist and no pass is running.
     */
    private void dispatchIfIdle() {
        if (!this.requestIds.isEmpty() && !this.fetching.get()) {
            this.fetching.set(true);
            fetchPending();
        }
    }

    private <T extends CatalogItem> void fetchPending() {
        // Copies a snapshot of the pending numbers and removes exactly those, so requests enqueued
        // during this pass stay in the set for the next one; the TreeSet visits them in ascending,
        // that is enqueue, order.
        Set<Integer> ids = new TreeSet<>(this.requestIds);
        this.requestIds.removeAll(ids);
        Iterator<Integer> idsIterator = ids.iterator();

        // Each request is checked in turn. Requests served from cache or library are removed from
        // ids; the remaining requests go to the API.
        while (idsIterator.hasNext()) {
            int requestId = idsIterator.next();
            Collection<CatalogId> requestIds = requests.getIds(requestId);
            FetchPolicy fetchPolicy = requests.getPolicy(requestId);
            if (requestIds != null && fetchPolicy != null) {
                // LIVE skips both checks and goes straight to the API; CACHED_OR_LIVE tries only
                // the cache, while ANY tries the cache and then the library.
                if (FetchPolicy.ANY == fetchPolicy || FetchPolicy.CACHED_OR_LIVE == fetchPolicy) {
                    Collection<T> items = cache.getItems(requestIds);
                    // The cache lookup is all-or-nothing, so a partial hit still falls through to
                    // the next source.
                    if (items != null) {
                        requests.notifyCallbacks(requestId, items, this.handler);
                        idsIterator.remove();
                        continue;
                    }
                }
                if (FetchPolicy.ANY == fetchPolicy) {
                    Collection<T> libraryItems = this.libraryService.getCatalogItems(requestIds);
                    // Any non-empty library result serves the request and takes it out of the API
                    // pass.
                    if (!libraryItems.isEmpty()) {
                        requests.notifyCallbacks(requestId, libraryItems, this.handler);
                        idsIterator.remove();
                        continue;
                    }
                }
            } else {
                // With no IDs or policy left in the tracker the request cannot be served, so it is
                // dropped from this pass.
                AppLog.verbose("CatalogRepositoryDispatcher", "No tracked IDs or sources found for request, cannot fulfill. [requestId=" + requestId + "]");
                idsIterator.remove();
                continue;
            }
        }
        // One batcher per pass collects items from every batch callback, so cacheAndNotify can see
        // IDs of all types fetched in this pass.
        final CatalogBatcher batcher = new CatalogBatcher();
        // Only requests still in ids are fetched. For example, 450 book IDs and 3 genre IDs give
        // batches of 200, 200 and 50 books plus one of 3 genres, so the latch below starts at 4.
        List<List<CatalogId>> batchIds = groupIds(ids);
        // The latch counts one per batch, and each callback counts down once, on success or on
        // error.
        final CountDownLatch catalogLatch = new CountDownLatch(batchIds.size());
        for (List<CatalogId> batchIdList : batchIds) {
            // partitionIds puts a single type in each batch and never emits an empty one, so the
            // first ID's type describes the whole batch.
            final Type idType = batchIdList.get(0).getCatalogId().type;
            switch (idType) {
                case BOOK:
                    catalogApi.fetchBooks(batchIdList, new CatalogApi.BatchCallback<Book>() {
                        @Override
                        public void onSuccess(Batch<Book> data) {
                            // The batch goes into the batcher before cacheAndNotify, because that
                            // method looks up request IDs in the batcher rather than in the cache.
                            batcher.putItems(data);
                            cacheAndNotify(data, batcher);
                            catalogLatch.countDown();
                        }

                        @Override
                        public void onError(Exception e) {
                            AppLog.warnWithThrowable("CatalogRepositoryDispatcher", "Failed to fetch catalog books.", e);
                            // The latch still counts down on error, so the wait ends without
                            // running to the full timeout.
                            catalogLatch.countDown();
                        }
                    });
                    break;
                case SERIES:
                    catalogApi.fetchSeries(batchIdList, new CatalogApi.BatchCallback<Series>() {
                        @Override
                        public void onSuccess(Batch<Series> data) {
                            batcher.putItems(data);
                            cacheAndNotify(data, batcher);
                            catalogLatch.countDown();
                        }

                        @Override
                        public void onError(Exception e) {
                            AppLog.warnWithThrowable("CatalogRepositoryDispatcher", "Failed to fetch catalog series.", e);
                            catalogLatch.countDown();
                        }
                    });
                    break;
                case CREATOR_:
                    catalogApi.fetchCreators(batchIdList, new CatalogApi.BatchCallback<Creator_>() {
                        @Override
                        public void onSuccess(Batch<Creator_> data) {
                            batcher.putItems(data);
                            cacheAndNotify(data, batcher);
                            catalogLatch.countDown();
                        }

                        @Override
                        public void onError(Exception e) {
                            AppLog.warnWithThrowable("CatalogRepositoryDispatcher", "Failed to fetch catalog creators.", e);
                            catalogLatch.countDown();
                        }
                    });
                    break;
                case GENRE:
                    catalogApi.fetchGenres(batchIdList, new CatalogApi.BatchCallback<Genre>() {
                        @Override
                        public void onSuccess(Batch<Genre> data) {
                            batcher.putItems(data);
                            cacheAndNotify(data, batcher);
                            catalogLatch.countDown();
                        }

                        @Override
                        public void onError(Exception e) {
                            AppLog.warnWithThrowable("CatalogRepositoryDispatcher", "Failed to fetch catalog genres.", e);
                            catalogLatch.countDown();
                        }
                    });
                    break;
                case PUBLISHER:
                    catalogApi.fetchPublishers(batchIdList, new CatalogApi.BatchCallback<Publisher>() {
                        @Override
                        public void onSuccess(Batch<Publisher> data) {
                            batcher.putItems(data);
                            cacheAndNotify(data, batcher);
                            catalogLatch.countDown();
                        }

                        @Override
                        public void onError(Exception e) {
                            AppLog.warnWithThrowable("CatalogRepositoryDispatcher", "Failed to fetch catalog publishers.", e);
                            catalogLatch.countDown();
                        }
                    });
                    break;
                case STORY_ARC:
                    catalogApi.fetchStoryArcs(batchIdList, new CatalogApi.BatchCallback<StoryArc>() {
                        @Override
                        public void onSuccess(Batch<StoryArc> data) {
                            batcher.putItems(data);
                            cacheAndNotify(data, batcher);
                            catalogLatch.countDown();
                        }

                        @Override
                        public void onError(Exception e) {
                            AppLog.warnWithThrowable("CatalogRepositoryDispatcher", "Failed to fetch catalog story arc.", e);
                            catalogLatch.countDown();
                        }
                    });
                    break;
                default:
                    AppLog.verbose("CatalogRepositoryDispatcher", "Unsupported ID type in queue, skipping IDs. [type=" + idType + "]");
            }
        }
        try {
            // Blocks the worker until every batch has reported or 30 seconds pass; the return
            // value is not checked, so a timeout simply ends the pass.
            catalogLatch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            AppLog.debugWithThrowable("CatalogRepositoryDispatcher", "Latch has been interrupted, results may be incomplete.", e);
        } finally {
            // Clearing fetching before signal lets the new signal start another pass for requests
            // enqueued while this one ran.
            this.fetching.set(false);
            signal();
        }
    }

    /*
     * Collects the catalog IDs of the given requests and splits them into groups, each holding IDs of a single type.
     */
    private List<List<CatalogId>> groupIds(Collection<Integer> pendingRequestIds) {
        // A set, so an ID asked for by several requests is fetched only once.
        Set<CatalogId> pendingCatalogIds = new HashSet<>();
        for (int id : pendingRequestIds) {
            Collection<CatalogId> ids = this.requests.getIds(id);
            if (ids != null) {
                pendingCatalogIds.addAll(ids);
            }
        }
        /* Maximum number of IDs per batch. */
        return new CatalogBatcher().partitionIds(pendingCatalogIds, 200);
    }

    @Override
    protected void onSignal() {
        // Runs on the worker thread each time signal() is called.
        dispatchIfIdle();
    }

    /**
     * Adds a request for the given IDs to the queue and wakes up the dispatcher thread, starting it if necessary.
     */
    <T extends CatalogItem> void enqueue(@NonNull Collection<CatalogId> catalogIds, @NonNull CatalogRepository.ResultCallback<T> callback, @NonNull FetchPolicy fetchPolicy) {
        // The worker thread is started on the first request.
        if (!isAlive()) {
            start();
        }
        // The request is tracked before its number joins the pending set, so the worker never
        // reads a pending number whose IDs and policy are missing.
        int requestId = requests.addRequest(catalogIds, callback, fetchPolicy);
        requestIds.add(requestId);
        signal();
    }
}
