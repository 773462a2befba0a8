/*
 * Stand-in for recyclerview-selection (com.android.support:recyclerview-selection 28, package
 * androidx.recyclerview.selection), which no registry serves (see SelectionTracker and the README,
 * "Stand-ins"). Only the members the app calls: which item a touch is on.
 */
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public abstract class ItemDetailsLookup<K> {

    /** The item under the event, or null. */
    public abstract ItemDetails<K> getItemDetails(MotionEvent event);

    public abstract static class ItemDetails<K> {

        public abstract int getPosition();

        public abstract K getSelectionKey();

        /** True where a tap toggles the item's selection even while nothing is selected. */
        public boolean inSelectionHotspot(MotionEvent event) {
            return false;
        }
    }
}
