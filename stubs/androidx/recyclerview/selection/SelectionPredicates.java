/*
 * Stand-in for recyclerview-selection (com.android.support:recyclerview-selection 28, package
 * androidx.recyclerview.selection), which no registry serves (see SelectionTracker and the README,
 * "Stand-ins"). Only the members the app calls.
 */
package androidx.recyclerview.selection;

public final class SelectionPredicates {

    private SelectionPredicates() {
    }

    /** Lets every item be selected and deselected, several at once. */
    public static <K> SelectionTracker.SelectionPredicate<K> createSelectAnything() {
        return new SelectionTracker.SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }
        };
    }
}
