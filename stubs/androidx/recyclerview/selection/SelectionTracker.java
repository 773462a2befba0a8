/*
 * Stand-in for recyclerview-selection (com.android.support:recyclerview-selection 28, package
 * androidx.recyclerview.selection), which no registry serves (see the README, "Stand-ins"). A small
 * working replacement with only the members the app calls: it keeps the selected keys, tells its
 * observers and the RecyclerView's adapter of each change, and keeps the selection across saved
 * state. On the RecyclerView a long press selects the item under it; a tap toggles the item while
 * something is selected, or where its ItemDetails say the tap is in its selection hotspot.
 */
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectionTracker<K> {

    private final String id;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private boolean longPressed;

    private SelectionTracker(Builder<K> builder) {
        id = builder.id;
        recyclerView = builder.recyclerView;
        keyProvider = builder.keyProvider;
        storage = builder.storage;
        predicate = builder.predicate;
        final ItemDetailsLookup<K> detailsLookup = builder.detailsLookup;
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(event);
                        if (details == null || details.getSelectionKey() == null
                                || !(hasSelection() || details.inSelectionHotspot(event))) {
                            return false;
                        }
                        K key = details.getSelectionKey();
                        setItemsSelected(Collections.singletonList(key), !isSelected(key));
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent event) {
                        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(event);
                        if (details != null && details.getSelectionKey() != null) {
                            longPressed = select(details.getSelectionKey());
                        }
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
                boolean handled = detector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && longPressed) {
                    // The item's own click does not follow a long press that selected it.
                    longPressed = false;
                    return true;
                }
                return handled;
            }
        });
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return selection.size() > 0;
    }

    /** The selected keys; the tracker changes it as the selection changes. */
    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return selection.keys.contains(key);
    }

    public boolean select(K key) {
        return setItemsSelected(Collections.singletonList(key), true);
    }

    /** Selects or deselects each key the predicate allows; true when anything changed. */
    public boolean setItemsSelected(Iterable<K> keys, boolean selected) {
        boolean changed = false;
        for (K key : keys) {
            if (selected == isSelected(key) || !predicate.canSetStateForKey(key, selected)) {
                continue;
            }
            if (selected) {
                selection.keys.add(key);
            } else {
                selection.keys.remove(key);
            }
            changed = true;
            notifyItemChanged(key);
        }
        if (changed) {
            notifySelectionChanged();
        }
        return changed;
    }

    public boolean clearSelection() {
        return setItemsSelected(new ArrayList<>(selection.keys), false);
    }

    public void onSaveInstanceState(Bundle state) {
        storage.save(state, stateKey(), selection);
    }

    public void onRestoreInstanceState(Bundle state) {
        List<K> keys = state == null ? null : storage.restore(state, stateKey());
        if (keys != null) {
            setItemsSelected(keys, true);
        }
    }

    private String stateKey() {
        return "androidx.recyclerview.selection:" + id;
    }

    private void notifyItemChanged(K key) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int position = keyProvider.getPosition(key);
        if (adapter != null && position >= 0) {
            // The library passes SELECTION_CHANGED_MARKER as a payload here; this stub sends none,
            // so the adapter rebinds the whole item.
            adapter.notifyItemChanged(position);
        }
    }

    private void notifySelectionChanged() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    /** Told after each change of the selection. */
    public abstract static class SelectionObserver<K> {
        /**
         * The library's observer also gets onItemStateChanged for each key; this stub calls only
         * onSelectionChanged.
         */
        public void onSelectionChanged() {
        }
    }

    /** Which keys may change state. */
    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);
    }

    public static final class Builder<K> {
        private final String id;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private SelectionPredicate<K> predicate = SelectionPredicates.createSelectAnything();

        /**
         * This stub takes its arguments unchecked; the library's builder rejects a blank selection
         * id and null arguments.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.id = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        /** The tracker, listening to touches on the RecyclerView. */
        public SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }
}
