/*
 * Immutable entry pairing a sort key with a book id, title and rank, ordered by sort key, then
 * title, then rank.
 */
package com.elnovel.library.index;

import android.support.annotation.NonNull;

import app.util.IntUtil;

public class SortableItem<T extends Comparable<T>> implements Comparable<SortableItem<T>> {
    public final T sortKey;
    public final String bookId;
    public final String title;
    public final int rank;

    public SortableItem(
            @NonNull T sortKey,
            @NonNull String bookId,
            @NonNull String title,
            int rank) {
        this.sortKey = sortKey;
        this.bookId = bookId;
        this.title = title;
        this.rank = rank;
    }

    public T getSortKey() {
        return sortKey;
    }

    @Override
    public int compareTo(@NonNull SortableItem<T> rhs) {
        // Equal sort keys fall back to title order. Only items with equal keys and equal titles
        // are compared by rank, through IntUtil.compareInts.
        int result = sortKey.compareTo(rhs.sortKey);

        if (result == 0) {
            if (title.equals(rhs.title)) {
                result = IntUtil.compareInts(rank, rhs.rank);
            } else {
                result = title.compareTo(rhs.title);
            }
        }

        return result;
    }
}
