/*
 * Answers whether the device is connected by asking the system ConnectivityManager on every call.
 * isOnline, isReachable and isSyncAllowed all return isConnected(), so nothing is cached between
 * calls.
 */
package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

/**
 * Tells whether the device has a network connection, under the names its callers ask with.
 */
public class ConnectivityMonitor {

    private final ConnectivityManager connectivityManager;

    public ConnectivityMonitor(@NonNull Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** True when the active network is connected; false with no active network (offline). */
    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and a network that is
        // present but still connecting also counts as not connected.
        return info != null && info.isConnected();
    }

    public boolean isOnline() {
        return isConnected();
    }

    public boolean isReachable() {
        return isConnected();
    }

    /** Whether the library may sync with the server now: only while connected. */
    public boolean isSyncAllowed() {
        return isConnected();
    }
}
