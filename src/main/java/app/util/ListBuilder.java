/*
 * Copies any Iterable into a new ArrayList, so the caller can change the list without touching the
 * source.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds lists.
 */
public class ListBuilder {

    /** Returns a new modifiable list of the items, in iteration order. */
    public <T> List<T> toList(Iterable<? extends T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
