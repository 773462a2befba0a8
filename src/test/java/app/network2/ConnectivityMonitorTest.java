/*
 * Drives ConnectivityMonitor through Robolectric's shadowed ConnectivityManager by swapping the
 * active network under one monitor instance: first a connected Wi-Fi network, then a disconnected
 * one, then no network at all.
 */
package app.network2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest {

    @Test
    public void networkDownIsReportedOffline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The monitor is built before any network is set and is never rebuilt, so the checks below
        // pass only if each query reads the manager's current active network.
        ConnectivityMonitor monitor = new ConnectivityMonitor(context);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(monitor.isConnected());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(monitor.isOnline());

        // A null active network means no network at all, and the monitor must treat this as not
        // reachable too.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(monitor.isReachable());
    }
}
