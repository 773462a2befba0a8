/*
 * Stand-in for recyclerview-selection (com.android.support:recyclerview-selection 28, package
 * androidx.recyclerview.selection), which no registry serves (see SelectionTracker and the README,
 * "Stand-ins"). Only the members the app calls: how the selected keys go into saved state.
 */
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class StorageStrategy<K> {

    private StorageStrategy() {
    }

    /** Keeps Parcelable keys as a Parcelable list. */
    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(Class<K> type) {
        // The type is ignored in this stub; the library passes it to the strategy it returns.
        return new StorageStrategy<>();
    }

    void save(Bundle state, String key, Iterable<K> keys) {
        ArrayList<Parcelable> list = new ArrayList<>();
        for (K k : keys) {
            list.add((Parcelable) k);
        }
        state.putParcelableArrayList(key, list);
    }

    @SuppressWarnings("unchecked")
    List<K> restore(Bundle state, String key) {
        return (List<K>) (List<?>) state.getParcelableArrayList(key);
    }
}
