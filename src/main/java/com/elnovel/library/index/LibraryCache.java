/*
 * Keeps recently used sorted library lists in memory under string IDs, in three separate LRU
 * caches: single lists, lists of lists, and grouped lists keyed by group ID. Callers store results
 * with a put method and read them back with the matching getter. A null from a getter means a
 * miss, an evicted entry or an empty ID.
 */
package com.elnovel.library.index;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.elnovel.list.SortableList;

import java.util.List;
import java.util.Map;

public class LibraryCache {

    // Maps a group ID to its grouped lists.
    private final LruCache<String, Map<String, List<SortableList<String, String>>>> groupedListCache
            = new LruCache<>(2);

    // Maps the list's ID to its SortableList.
    private final LruCache<String, SortableList<String, String>> listCache = new LruCache<>(2);

    // Maps an ID to the associated SortableLists.
    private final LruCache<String, List<SortableList<String, String>>> listsCache = new LruCache<>(2);

    LibraryCache() {}

    public void putList(@NonNull String listId, @NonNull SortableList<String, String> list) {
        // TextUtils.isEmpty also treats null as empty, so a null or empty ID is ignored rather
        // than stored.
        if (!TextUtils.isEmpty(listId)) {
            listCache.put(listId, list);
        }
    }

    public void putLists(@NonNull String listId, @NonNull List<SortableList<String, String>> lists) {
        if (!TextUtils.isEmpty(listId)) {
            listsCache.put(listId, lists);
        }
    }

    public void putGroupedLists(@NonNull String groupId,
                         @NonNull Map<String, List<SortableList<String, String>>> groupedLists) {
        if (!TextUtils.isEmpty(groupId)) {
            groupedListCache.put(groupId, groupedLists);
        }
    }

    @Nullable
    public Map<String, List<SortableList<String, String>>> getGroupedLists(@NonNull String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            return groupedListCache.get(groupId);
        }
        
        return null;
    }

    @Nullable
    public SortableList<String, String> getList(@NonNull String listId) {
        if (!TextUtils.isEmpty(listId)) {
            return listCache.get(listId);
        }

        return null;
    }

    @Nullable
    public List<SortableList<String, String>> getLists(@NonNull String listId) {
        if (!TextUtils.isEmpty(listId)) {
            return listsCache.get(listId);
        }

        return null;
    }

}
