/*
 * Stand-in for the Amazon sign-in (MAP) SDK's internal Logging, which no registry serves (see the
 * README, "Stand-ins"). Only the member the SDK file in the tree (BundleSerializer) calls.
 */
package com.amazon.identity.auth.device;

import android.util.Log;

/** The SDK's log: errors go to the Android log under the given tag. */
public final class Logging {
    private Logging() {
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
