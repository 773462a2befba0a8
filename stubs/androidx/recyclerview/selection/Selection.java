/*
 * Stand-in for recyclerview-selection (com.android.support:recyclerview-selection 28, package
 * androidx.recyclerview.selection), which no registry serves (see SelectionTracker and the README,
 * "Stand-ins"). The selected keys, in the order they were selected.
 */
package androidx.recyclerview.selection;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Selection<K> implements Iterable<K> {

    final Set<K> keys = new LinkedHashSet<>();

    Selection() {
    }

    @Override
    public Iterator<K> iterator() {
        return Collections.unmodifiableSet(keys).iterator();
    }

    public int size() {
        return keys.size();
    }
}
