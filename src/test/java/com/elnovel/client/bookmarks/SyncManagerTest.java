/*
 * Checks that a reading marker saved locally is sent to the stub server by SyncManager.sync and
 * comes back through SyncManager.load after the local database and the last-sync timestamp are
 * cleared, so that it acts as a second device.
 */
package com.elnovel.client.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.purchase.db.PurchaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /** A marker saved on one device goes up with sync; another device's first load brings it. */
    @Test
    public void readingPositionTravelsThroughTheServer() throws Exception {
        // The server is stopped in finally, so a failed assert does not leave port 8089 in use for
        // later tests.
        StubServer server = StubServer.start(8089);
        try {
            Context context = RuntimeEnvironment.getApplication();
            TokenCredentials reader = new TokenCredentials("reader", "secret1");
            // Both sync and load run as this reader.
            AppServices.getCredentialsManager(context).updateCredentials(reader);
            BookmarkStore bookmarks = AppServices.getBookmarkStore(context);
            SyncManager sync = AppServices.getSyncManager(context);
            // A POSITION marker for book "101" at page 4 and panel 2.
            bookmarks.setMarker("101", 4, 2, BookmarkType.POSITION, false);
            sync.sync(reader, AppServices.getConnectivityMonitor(context));

            // The other device: no markers of its own, never synced.
            new PurchaseDatabase(context).clearBookmarks();
            AppServices.getUserSettings(context).setBookmarkTimestamp(0, reader.getUserId());
            // Confirms the marker is gone locally, so finding it again can only come from the
            // server.
            assertNull(bookmarks.getMarker("101"));
            // Load brings the marker back from the server.
            sync.load(reader);

            Marker marker = bookmarks.getMarker("101");
            assertEquals(BookmarkType.POSITION, marker.type);
            assertEquals(4, marker.pageNumber);
            assertEquals(2, marker.panelNumber);
        } finally {
            server.stop();
        }
    }
}
