/*
 * Checks that reporting a download FINISHED to the ImageCacheManager, with no other download in
 * progress, posts the downloads-complete notification. The notification goes on a channel with id
 * download, which must exist afterwards.
 */
package app.downloads.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.comics.DownloadState;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.resources.StringResources2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotifierTest {

    @Test
    public void lastDownloadFinishingPostsOnTheDownloadChannel() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCacheManager downloads = AppServices.getImageCacheManager(context);

        downloads.onStateChanged("7", DownloadState.FINISHED);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("download"));
        // getNotification returns null if nothing was posted under this id, which would fail the
        // next line.
        Notification notification = shadowOf(manager).getNotification(598);
        assertEquals("download", notification.getChannelId());
        assertEquals(context.getString(StringResources2.ntfctn_downloads_complete),
                shadowOf(notification).getContentTitle());
    }
}
