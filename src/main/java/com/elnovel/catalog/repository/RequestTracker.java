/*
 * Keeps the state of each catalog request under an int number: its IDs, its fetch policy and its
 * callbacks, held in concurrent maps shared by the worker and main threads. addRequest registers
 * all three, the dispatcher reads them while fetching, and notifyCallbacks posts the result to
 * each callback and then deletes the request.
 */
package com.elnovel.catalog.repository;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.CatalogItem;
import com.elnovel.catalog.repository.CatalogRepository.ResultCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class RequestTracker {

    private final Map<Integer, Collection<CatalogId>> requestIds = new ConcurrentHashMap<>();
    private final Map<Integer, FetchPolicy> requestPolicies = new ConcurrentHashMap<>();
    private final MultiValueMap<Integer, ResultCallback<? extends CatalogItem>> callbacks = new MultiValueMap<>();
    /**
     * Numbers start at 0 and rise by one per request, and the dispatcher sorts pending numbers, so
     * lower numbers are served first within a pass.
     */
    private final AtomicInteger nextRequestId = new AtomicInteger(0);

    <T extends CatalogItem> void notifyCallbacks(int requestId, @NonNull final Collection<T> items, @NonNull Handler handler) {
        Set<ResultCallback<? extends CatalogItem>> callbacks = getCallbacks(requestId);
        for (final ResultCallback callback : callbacks) {
            // Each callback runs later on the handler's thread with the same items collection,
            // while the request itself is removed right away, before the callbacks run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onItems(items);
                }
            });
        }
        // Removal keeps cacheAndNotify from notifying the same request again when a later batch
        // arrives.
        removeRequest(requestId);
    }

    @Nullable
    Collection<CatalogId> getIds(int requestId) {
        return this.requestIds.get(requestId);
    }

    @NonNull
    Set<Integer> getRequestIds() {
        // A read-only view backed by the concurrent map, so it reflects adds and removals and can
        // be iterated while they happen.
        return Collections.unmodifiableSet(this.requestIds.keySet());
    }

    @Nullable
    final FetchPolicy getPolicy(int requestId) {
        return this.requestPolicies.get(requestId);
    }

    @NonNull
    Set<ResultCallback<? extends CatalogItem>> getCallbacks(int requestId) {
        return this.callbacks.get(requestId);
    }

    <T extends CatalogItem> int addRequest(@NonNull Collection<CatalogId> catalogIds, @NonNull ResultCallback<T> callback, @NonNull FetchPolicy policy) {
        int requestId = this.nextRequestId.getAndAdd(1);
        this.callbacks.put(requestId, callback);
        this.requestIds.put(requestId, catalogIds);
        this.requestPolicies.put(requestId, policy);
        return requestId;
    }

    void removeRequest(int requestId) {
        this.requestIds.remove(requestId);
        this.requestPolicies.remove(requestId);
        this.callbacks.remove(requestId);
    }
}
