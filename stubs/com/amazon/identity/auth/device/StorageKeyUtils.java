/*
 * Stand-in for the Amazon sign-in (MAP) SDK's internal StorageKeyUtils, which no registry serves
 * (see the README, "Stand-ins"). Only the member the SDK file in the tree (PackagedKey) calls.
 */
package com.amazon.identity.auth.device;

/** Storage keys of the SDK: a key kept for a package is stored as "package/key". */
public final class StorageKeyUtils {
    private StorageKeyUtils() {
    }

    /** The key as stored: "package/key", or the bare key when no package is given. */
    public static String getFullKey(String packageName, String key) {
        return packageName == null ? key : packageName + "/" + key;
    }
}
