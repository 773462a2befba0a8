package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A utility class to assist with cases in which we wish to attach {@link Map}s and lists of
 * {@link Parcelable}s to an {@link Intent} bundle.
 *
 * This class simply wraps a {@link Bundle} in order to provide easy accessors and mutators
 * to allow storing of more complex types.
 */
public class ExtrasBundle {
    @NonNull private final Bundle bundle;

    public ExtrasBundle() {
        this.bundle = new Bundle();
    }

    public ExtrasBundle(@NonNull Bundle bundle) {
        // Wraps the given bundle without copying it, so writes here show up in the caller's
        // bundle.
        this.bundle = bundle;
    }

    public Intent applyTo(@NonNull Intent intent) {
        // Returns the same intent so the call can be chained.
        intent.putExtras(bundle);
        return intent;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public <K,V> Map<K,V> getMap(@NonNull String key) {
        if (!TextUtils.isEmpty(key) && bundle.containsKey(key)) {
            // Unchecked cast. A stored value of another type fails here or where the entries are
            // used. An empty or absent key gives null.
            return (Map<K,V>) bundle.getSerializable(key);
        } else {
            return null;
        }
    }

    public <T extends Parcelable> ArrayList<T> getParcelableList(@NonNull String key) {
        if (!TextUtils.isEmpty(key) && bundle.containsKey(key)) {
            return bundle.getParcelableArrayList(key);
        } else {
            return null;
        }
    }

    /**
     * Places the given {@link Map} into the serializable values contained by the wrapped
     * {@link Bundle}.
     *
     * @param key The key under which the map is stored in the bundle.
     * @param mapToSave The {@link Map} to save values of.
     */
    public <K,V> void putMap(@NonNull String key,
            @Nullable Map<K,V> mapToSave) {
        // An empty key or a null map is silently ignored and nothing is stored.
        if (!TextUtils.isEmpty(key) && mapToSave!= null) {

            Serializable serializableMap;
            if (mapToSave instanceof Serializable) {
                serializableMap = (Serializable)mapToSave;
            } else {
                // Convert map type to force serializability in case the given map is not serializable
                serializableMap = new TreeMap<>(mapToSave);
            }

            bundle.putSerializable(key, serializableMap);
        }
    }

    public <T extends Parcelable> void putParcelableList(@NonNull String key, @Nullable List<T> list) {
        if (!TextUtils.isEmpty(key) && list!= null) {

            ArrayList<T> parcelableList;
            if (list instanceof ArrayList) {
                // An ArrayList is stored as is, not copied, so later changes to the caller's list
                // are visible in the bundle.
                parcelableList = (ArrayList<T>)list;
            } else {
                // The bundle requires an ArrayList
                parcelableList = new ArrayList<>(list);
            }
            bundle.putParcelableArrayList(key, parcelableList);
        }
    }
}
