/*
 * Copies the map's entries into a list, sorts them by value in the requested direction, and copies
 * them back into a LinkedHashMap so that iteration follows the sorted order. The input map is
 * never changed.
 */
package com.elnovel.library.index;

import android.support.annotation.NonNull;

import com.elnovel.list.SortOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Orders a map's entries by their values. */
class MapSorter {

    /** @return a copy of the map that iterates in the order of its values */
    <K, V extends Comparable<? super V>> Map<K, V> sort(@NonNull Map<K, V> map,
                                                         @NonNull SortOrder order) {
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        // Collections.sort is stable, so entries with equal values keep the order of the input
        // map. DESCENDING swaps the operands rather than negating the result. For example, {a=3,
        // b=1, c=2} sorted ascending gives b, c, a. A null value throws at compareTo.
        Collections.sort(entries, (a, b) -> order == SortOrder.ASCENDING
                ? a.getValue().compareTo(b.getValue()) : b.getValue().compareTo(a.getValue()));
        Map<K, V> sorted = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
