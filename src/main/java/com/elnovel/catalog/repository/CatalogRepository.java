package com.elnovel.catalog.repository;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.network2.AppServices;
import app.util.AppLog;

import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.CatalogItem;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.client.catalog.Issue;
import com.elnovel.featured.model.Gallery;
import com.elnovel.library.index.LibraryManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The {@link CatalogRepository} provides an access point to read data from the Catalog.
 *
 * <p>This class is designed to work as a more centralized or high level datasource/repository between the UI and the actual source(s) for catalog data
 * such as web and offline storage (LibraryManager), leaving it up to the {@link CatalogRepository} to know the best place to get the information from.</p>
 */
public class CatalogRepository {

    /**
     * Lazily created singleton. It is only read and written inside the synchronized getInstance.
     */
    private static CatalogRepository instance;
    private final CatalogCache cache;
    private final CatalogDispatcher dispatcher;

    private CatalogRepository(@NonNull CatalogApi catalogApi, @NonNull LibraryManager libraryService) {
        this.cache = new CatalogCache();
        this.dispatcher = new CatalogDispatcher(catalogApi, cache, libraryService);
    }

    /**
     * Get the global and singleton instance of this class.
     *
     * @param context The context used to initialize any of the "sub" dependencies if necessary.
     * @return The {@link CatalogRepository} instance.
     */
    public static synchronized CatalogRepository getInstance(@NonNull Context context) {
        // The context is used only on the first call. Later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            instance = new CatalogRepository(AppServices.getCatalogApi(context), AppServices.getLibraryManager(context));
        }
        return instance;
    }

    /**
     * The first ID's type alone decides whether the request goes to the dispatcher. Mixed types
     * pass if the first is supported, and splitting by type happens later. If the first type is
     * unsupported, the callback is never called.
     */
    private <T extends CatalogItem> void enqueueRequest(@NonNull Collection<CatalogId> catalogIds, @NonNull ResultCallback<T> callback, @NonNull FetchPolicy fetchPolicy) {
        AppLog.info("CatalogRepository", "Adding catalog IDs to request queue   . [size=" + catalogIds.size() + "]");
        // Requires a non-empty collection. fetchItems guarantees this, and an empty one would
        // throw NoSuchElementException.
        CatalogId idSample = catalogIds.iterator().next();
        switch (idSample.type) {
            case BOOK:
            case SERIES:
            case CREATOR_:
            case GENRE:
            case PUBLISHER:
            case STORY_ARC:
                this.dispatcher.enqueue(catalogIds, callback, fetchPolicy);
                break;
            default:
                AppLog.verbose("CatalogRepository", "Unsupported ID type given, ignoring request for items.");
        }
    }

    @Nullable
    public CatalogResults getResults(@NonNull String modelKey) {
        return cache.getResults(modelKey);
    }

    @Nullable
    public List<Gallery> getGalleries(@NonNull String modelKey) {
        return cache.getGalleries(modelKey);
    }

    @Nullable
    public Issue getIssue(@NonNull String itemKey) {
        return cache.getIssue(itemKey);
    }

    /**
     * Defaults to CACHED_OR_LIVE, so the library store is never consulted.
     */
    public <T extends CatalogItem> void fetchItem(@NonNull CatalogId itemId, @NonNull ResultCallback<T> callback) {
        fetchItem(itemId, callback, FetchPolicy.CACHED_OR_LIVE);
    }

    public <T extends CatalogItem> void fetchItem(@NonNull CatalogId itemId, @NonNull ResultCallback<T> callback, @NonNull FetchPolicy fetchPolicy) {
        fetchItems(Collections.singletonList(itemId), callback, fetchPolicy);
    }

    /**
     * @param catalogIds A list of catalog IDs to retrieve items for.
     * @param callback   The callback to notify when the desired results are fetched.
     */
    public <T extends CatalogItem> void fetchItems(@NonNull Collection<CatalogId> catalogIds, @NonNull ResultCallback<T> callback, @NonNull FetchPolicy fetchPolicy) {
        // Empty input is answered at once on the calling thread, not posted to the main thread
        // like other results.
        if (catalogIds.isEmpty()) {
            AppLog.verbose("CatalogRepository", "Cannot get items for an empty collection of catalog IDs, returning empty results.");
            callback.onItems(new ArrayList<T>());
        } else {
            enqueueRequest(catalogIds, callback, fetchPolicy);
        }
    }

    @Nullable
    public List<CatalogModel> getModels(@NonNull String modelKey) {
        return cache.getModels(modelKey);
    }

    public void clearCache() {
        cache.clear();
    }

    public void putResults(@NonNull String modelKey, @NonNull CatalogResults catalogResults) {
        cache.putResults(modelKey, catalogResults);
    }

    public void putModels(@NonNull String modelKey, @NonNull List<CatalogModel> catalogModels) {
        cache.putModels(modelKey, catalogModels);
    }

    public void putGalleries(@NonNull String modelKey, @NonNull List<Gallery> featuredGalleries) {
        cache.putGalleries(modelKey, featuredGalleries);
    }

    public void putIssue(@NonNull String itemKey, @NonNull Issue issue) {
        cache.putIssue(itemKey, issue);
    }

    /**
     * Called on the main thread. The items may be in a different order from the requested IDs, and
     * duplicates may collapse.
     */
    public interface ResultCallback<T extends CatalogItem> {
        void onItems(Collection<T> items);
    }
}
