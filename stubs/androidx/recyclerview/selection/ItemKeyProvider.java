/*
 * Stand-in for recyclerview-selection (com.android.support:recyclerview-selection 28, package
 * androidx.recyclerview.selection), which no registry serves (see SelectionTracker and the README,
 * "Stand-ins"). Only the members the app calls: maps adapter positions and selection keys.
 */
package androidx.recyclerview.selection;

/**
 * Scope is dropped here; the library checks and keeps it.
 */
public abstract class ItemKeyProvider<K> {

    /** The scope the keys are known in (0: the items laid out, 1: all items). */
    protected ItemKeyProvider(int scope) {
    }

    /** The key of the item at a position. */
    public abstract K getKey(int position);

    /** The position of a key, or -1 for one not in the adapter. */
    public abstract int getPosition(K key);
}
