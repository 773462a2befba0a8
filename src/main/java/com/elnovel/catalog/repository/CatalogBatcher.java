package com.elnovel.catalog.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.util.AppLog;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.CatalogItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the items fetched during one dispatch pass, and splits catalog IDs into batches that each
 * hold a single ID type.
 */
class CatalogBatcher {

    private final Map<CatalogId, CatalogItem> items = new HashMap<>();

    /**
     * Returns the list the caller must keep using. A full list is moved into batches first. With
     * batchSize 200, the 201st book ID closes a list of 200 books and starts a new list holding
     * only that ID.
     */
    private List<CatalogId> addToBatch(@NonNull List<List<CatalogId>> batches, @NonNull List<CatalogId> catalogIds, @NonNull CatalogId id, int batchSize) {
        List<CatalogId> output = catalogIds;
        // The check runs before adding, so a full list is only moved out when another ID of its
        // type arrives. Lists left at the end are moved out by partitionIds.
        if (batchSize == catalogIds.size()) {
            batches.add(catalogIds);
            output = new ArrayList<>();
        }
        output.add(id);
        return output;
    }

    <T extends CatalogItem> void putItems(@NonNull Iterable<T> items) {
        for (T item : items) {
            this.items.put(item.getCatalogId(), item);
        }
    }

    /**
     * All or nothing: returns null for null or empty ids, or as soon as any ID has no stored item.
     * Duplicate IDs give duplicate entries in the list.
     */
    @Nullable
    Collection<CatalogItem> getItems(@Nullable Collection<CatalogId> ids) {
        Collection<CatalogItem> result = null;
        if (ids != null && !ids.isEmpty()) {
            List<CatalogItem> found = new ArrayList<>();
            for (CatalogId id : ids) {
                CatalogItem item = items.get(id);
                if (item != null) {
                    found.add(item);
                } else {
                    found = null;
                    break;
                }
            }
            result = found;
        }
        return result;
    }

    /**
     * Given a collection of IDs, splits them into different <b>GROUPS</b>, where each group can contain no more than
     * the given {@code batchSize} number of IDs.
     *
     * <p>IDs are <b>GROUPED</b> according to their specific type; so while the input {@code ids} collection may have
     * any number of different type of IDs, each group in the output will <b>ONLY</b> contain IDs of the <b>SAME</b>
     * type. The only exception to this, or restriction, is that IDs are <b>NOT</b> ordered/sorted according to their
     * type, or placed in a specific order in any of the output groups.</p>
     *
     * @param ids       The collection from which to "group" IDs.
     * @param batchSize The maximum number of IDs each group can contain.
     * @return The list of grouped IDs.
     */
    List<List<CatalogId>> partitionIds(@NonNull Collection<CatalogId> ids, int batchSize) {

        // Output order is every batch that filled up, in the order it filled, then the remaining
        // lists in a fixed type order. No batch is ever empty.
        List<List<CatalogId>> batches = new ArrayList<>();
        List<CatalogId> books = new ArrayList<>();
        List<CatalogId> series = new ArrayList<>();
        List<CatalogId> creators = new ArrayList<>();
        List<CatalogId> genres = new ArrayList<>();
        List<CatalogId> publishers = new ArrayList<>();
        List<CatalogId> storyArcs = new ArrayList<>();

        for (CatalogId id : ids) {
            switch (id.type) {
                case BOOK:
                    books = addToBatch(batches, books, id, batchSize);
                    break;
                case SERIES:
                    series = addToBatch(batches, series, id, batchSize);
                    break;
                case CREATOR_:
                    creators = addToBatch(batches, creators, id, batchSize);
                    break;
                case GENRE:
                    genres = addToBatch(batches, genres, id, batchSize);
                    break;
                case PUBLISHER:
                    publishers = addToBatch(batches, publishers, id, batchSize);
                    break;
                case STORY_ARC:
                    storyArcs = addToBatch(batches, storyArcs, id, batchSize);
                    break;
                default:
                    // Unsupported types are dropped here, so they appear in no batch.
                    AppLog.verbose("Accumulator", "Found unsupported ID type while splitting IDs, skipping item. [type=" + id.type + "]");
            }
        }

        if (!books.isEmpty()) {
            batches.add(books);
        }
        if (!series.isEmpty()) {
            batches.add(series);
        }
        if (!creators.isEmpty()) {
            batches.add(creators);
        }
        if (!genres.isEmpty()) {
            batches.add(genres);
        }
        if (!publishers.isEmpty()) {
            batches.add(publishers);
        }
        if (!storyArcs.isEmpty()) {
            batches.add(storyArcs);
        }
        return batches;
    }
}
