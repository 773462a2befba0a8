/*
 * Converts Bundles, Serializables and collections of string maps to Base64 text and back by way of
 * an Android Parcel. Encoding obtains a Parcel, writes the value, marshals its bytes through
 * parcelToString and recycles the Parcel. Decoding goes through decodeParcel, which rebuilds a
 * Parcel from the decoded bytes; the caller reads one value from it and then recycles it. Every
 * public method returns null for null input.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Deprecated
public final class BundleSerializer
{
    private static final String TAG;

    static {
        TAG = "com.amazon.identity.auth.device.hp";
    }

    private BundleSerializer() {
    }

    public static String bundleToString(final Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeBundle(bundle);
            return parcelToString(obtain);
        }
        finally {
            // Recycling in finally returns the Parcel to the pool even when writeBundle or
            // marshalling throws.
            obtain.recycle();
        }
    }

    public static java.util.Collection<Map<String, String>> stringToCollection(final String s) {
        if (s != null) {
            final Parcel parcel = decodeParcel(s);
            if (parcel == null) {
                return null;
            }
            try {
                // This unchecked cast expects the ArrayList of HashMaps that collectionToString
                // writes.
                return (Collection<Map<String, String>>)parcel.readSerializable();
            }
            finally {
                parcel.recycle();
            }
        }
        return null;
    }

    public static Bundle stringToBundle(final String s) {
        if (s == null) {
            return null;
        }
        try {
            final Parcel decodeParcel = decodeParcel(s);
            if (decodeParcel != null) {
                try {
                    return decodeParcel.readBundle();
                }
                finally {
                    decodeParcel.recycle();
                }
            }
        }
        catch (Exception ex) {
            // Any failure is logged and turned into a null result, such as malformed Base64 or
            // parcel bytes that do not hold a Bundle.
            Logging.error(BundleSerializer.TAG, "Failed to deserialize parcel", ex);
        }
        return null;
    }

    private static Parcel decodeParcel(final String s) {
        // Flag 0 is Base64.DEFAULT, the same flag parcelToString encodes with.
        final byte[] decode = Base64.decode(s, 0);
        if (decode == null) {
            return null;
        }
        final Parcel obtain = Parcel.obtain();
        obtain.unmarshall(decode, 0, decode.length);
        // Rewinding to position 0 lets the caller's single read start at the first byte of the
        // unmarshalled data.
        obtain.setDataPosition(0);
        return obtain;
    }

    public static Serializable stringToSerializable(final String s) {
        if (s != null) {
            final Parcel decodeParcel = decodeParcel(s);
            try {
                return decodeParcel.readSerializable();
            }
            finally {
                decodeParcel.recycle();
            }
        }
        return null;
    }

    private static String parcelToString(final Parcel parcel) {
        return Base64.encodeToString(parcel.marshall(), 0);
    }

    public static String collectionToString(final Collection<Map<String, String>> collection) {
        if (collection == null) {
            return null;
        }
        final Parcel obtain = Parcel.obtain();
        try {
            final ArrayList<Map> list = new ArrayList<Map>();
            final Iterator<Map<String, String>> iterator = collection.iterator();
            while (iterator.hasNext()) {
                // Each map is copied into a HashMap inside an ArrayList, so the written object is
                // serializable whatever Collection and Map types the caller passed.
                list.add((Map)new HashMap((Map<?, ?>)iterator.next()));
            }
            obtain.writeSerializable((Serializable)list);
            return parcelToString(obtain);
        }
        finally {
            obtain.recycle();
        }
    }
}
