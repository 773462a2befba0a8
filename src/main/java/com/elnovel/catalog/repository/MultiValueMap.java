/*
 * Maps each key to a set of values; RequestTracker uses it to hold callbacks per request number.
 * get returns a copy, so callers can iterate it while other threads add or remove values.
 */
package com.elnovel.catalog.repository;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MultiValueMap<K, V> {
    private final Map<K, Set<V>> map = new ConcurrentHashMap<>();

    public synchronized Set<V> get(@NonNull K key) {
        Set<V> values = this.map.get(key);
        // A missing key yields a new empty set, never null.
        return values != null ? new HashSet<>(values) : new HashSet<V>();
    }

    public synchronized void put(@NonNull K key, @NonNull V value) {
        Set<V> values = this.map.get(key);
        if (values != null) {
            values.add(value);
        } else {
            // The first value for a key creates a synchronized set, and later values join that
            // set.
            Set<V> vs = Collections.synchronizedSet(new HashSet<V>());
            vs.add(value);
            this.map.put(key, vs);
        }
    }

    public void remove(@NonNull K key) {
        this.map.remove(key);
    }

    public synchronized void removeValue(@NonNull K key, @NonNull V value) {
        Set<V> vs = this.map.get(key);
        if (vs != null) {
            vs.remove(value);
        }
    }
}
