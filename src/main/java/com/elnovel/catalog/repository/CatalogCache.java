/*
 * Holds catalog data in memory in bounded least-recently-used maps: one for catalog items keyed by
 * ID, and four small ones keyed by string for results, models, galleries and issues. The
 * dispatcher writes fetched items here and reads them back for requests whose policy allows the
 * cache. getItems answers only when every requested ID is present, so callers either get a full
 * set or fall through to another source.
 */
package com.elnovel.catalog.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.CatalogItem;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.client.catalog.Issue;
import com.elnovel.featured.model.Gallery;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CatalogCache {

    /**
     * LruCache counts entries by default, so this holds up to 1000 items and each string-keyed
     * cache below holds up to 10 entries, dropping the least recently used first.
     */
    private final LruCache<CatalogId, CatalogItem> items = new LruCache<>(1000);
    private final LruCache<String, CatalogResults> results = new LruCache<>(10);
    private final LruCache<String, List<CatalogModel>> models = new LruCache<>(10);
    private final LruCache<String, List<Gallery>> galleries = new LruCache<>(10);
    private final LruCache<String, Issue> issues = new LruCache<>(10);

    /**
     * The first cached copy of an ID wins: a later item with the same ID does not replace it,
     * although the get does mark the existing entry as recently used. Null items are ignored.
     */
    private <T extends CatalogItem> void putItem(@Nullable T item) {
        if (item != null) {
            CatalogItem previous = items.get(item.getCatalogId());
            if (previous == null) {
                items.put(item.getCatalogId(), item);
            }
        }
    }

    @Nullable
    private <T extends CatalogItem> T getItem(@NonNull CatalogId id) {
        CatalogItem item = items.get(id);
        T result = null;
        if (item != null) {
            result = (T) item;
        }
        return result;
    }

    <T extends CatalogItem> void putItems(@Nullable Iterable<T> items) {
        if (items != null) {
            for (T item : items) {
                putItem(item);
            }
        }
    }

    void putResults(@NonNull String modelKey, @NonNull CatalogResults catalogResults) {
        // TextUtils.isEmpty is true for both null and "", so such keys are silently dropped and a
        // later get for them returns null.
        if (!TextUtils.isEmpty(modelKey)) {
            results.put(modelKey, catalogResults);
        }
    }

    void putModels(@NonNull String modelKey, @NonNull List<CatalogModel> catalogModels) {
        if (!TextUtils.isEmpty(modelKey)) {
            models.put(modelKey, catalogModels);
        }
    }

    void putGalleries(@NonNull String modelKey, @NonNull List<Gallery> featuredGalleries) {
        if (!TextUtils.isEmpty(modelKey)) {
            galleries.put(modelKey, featuredGalleries);
        }
    }

    void putIssue(@NonNull String itemKey, @NonNull Issue issue) {
        if (!TextUtils.isEmpty(itemKey)) {
            issues.put(itemKey, issue);
        }
    }

    @Nullable
    CatalogResults getResults(@NonNull String modelKey) {
        return results.get(modelKey);
    }

    /**
     * Pull the items matching the provided {@code ids} out of the cache.
     *
     * @param ids The IDs of the item to get from the cache.
     * @param <T> The type of catalog item to get from the cache, <b>MUST</b> extend {@link CatalogItem}.
     * @return The cached items corresponding to the IDs, or {@code null} if there was a partial miss; that is,
     * if at least one ID in the collection was not in the cache.
     */
    @Nullable
    <T extends CatalogItem> Collection<T> getItems(@Nullable Collection<CatalogId> ids) {
        // Null or empty ids yield null, the same answer as a miss.
        Collection<T> result = null;
        if (ids != null && !ids.isEmpty()) {
            // A HashSet drops duplicate items and keeps no input order.
            Set<T> found = new HashSet<>();
            for (CatalogId id : ids) {
                T item = getItem(id);
                if (item != null) {
                    found.add(item);
                } else {
                    // One missing ID discards everything found so far, so the lookup is
                    // all-or-nothing; for example, three IDs with only the second uncached return
                    // null.
                    found = null;
                    break;
                }
            }
            result = found;
        }
        return result;
    }

    @Nullable
    List<Gallery> getGalleries(@NonNull String modelKey) {
        return galleries.get(modelKey);
    }

    @Nullable
    Issue getIssue(@NonNull String itemKey) {
        return issues.get(itemKey);
    }

    @Nullable
    List<CatalogModel> getModels(@NonNull String modelKey) {
        return models.get(modelKey);
    }

    void clear() {
        items.evictAll();
        results.evictAll();
        models.evictAll();
    }
}
