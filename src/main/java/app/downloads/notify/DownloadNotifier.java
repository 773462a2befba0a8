/*
 * Mirrors download activity from the image cache manager in a single status-bar notification with
 * id 598. Each status change re-reads the active download count. While downloads remain, the
 * notifier listens to the reported key, and onDownloadProgress redraws the notification with the
 * title and percent. At zero it shows a completed or cancelled message. Swiping the notification
 * away sends a package-scoped broadcast that a lazily registered receiver turns into the dismissed
 * flag, which hides further updates until the count grows again. On API 26 and later,
 * createNotificationChannel must run before anything is shown.
 */
package app.downloads.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import app.core.Drawables;
import app.resources.StringResources2;
import app.util.VersionUtils;
import app.security.UserSettings;
import app.comics.DownloadError;
import app.comics.ImageCacheManager;
import app.comics.DownloadState;

import com.elnovel.library.LibraryStore;

public class DownloadNotifier implements ImageCacheManager.MultiSelectCallback {
	private final LibraryStore library;
	private BroadcastReceiver dismissReceiver;
	private final NotificationManager notificationManager;
	private final Context context;
	/**
	 * Active download count from the previous status change. A rise means a new download, and the
	 * value is shown in the active-downloads title.
	 */
	private int lastCount;
	/**
	 * Set when the user swipes the notification away. Cleared when the active count rises, or
	 * after the final message is shown.
	 */
	private boolean dismissed;
	private final UserSettings userSettings;
	private final ImageCacheManager downloadManager;
	/**
	 * Key whose progress listener is currently attached, so at most one download is tracked at a
	 * time.
	 */
	private String pendingKey;

	public DownloadNotifier(@NonNull Context context, @NonNull LibraryStore library, @NonNull ImageCacheManager downloadManager) {
		// Keeps the application context, so this long-lived notifier and its receiver hold no
		// shorter-lived context that was passed in.
		this.context = context.getApplicationContext();
		this.library = library;
		this.downloadManager = downloadManager;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.userSettings = new UserSettings(context.getApplicationContext());

	}

	/**
	 * Registers at most once. On a matching dismissal the receiver unregisters itself and clears
	 * the field, so the next showNotification registers it again.
	 */
	private void registerDismissReceiver() {
		if(this.dismissReceiver == null) {
			this.dismissReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					int id = intent.getExtras().getInt("notificationDismissed");
					// Only a dismissal of this class's notification id counts; other ids leave the
					// receiver in place.
					if("notificationDismissed".equals(action) && id == 598) {
						dismissed = true;
						context.unregisterReceiver(this);
						dismissReceiver = null;
					}
				}
			};
			// From API 33 a receiver of the app's own broadcasts says it is not exported.
			if(VersionUtils.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)) {
				context.registerReceiver(dismissReceiver, new IntentFilter("notificationDismissed"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(dismissReceiver, new IntentFilter("notificationDismissed"));
			}
		}
	}

	private PendingIntent createDismissIntent(Context context, int notificationId) {
		Intent intent = new Intent("notificationDismissed").setPackage(context.getPackageName());
		intent.putExtra("notificationDismissed", notificationId);
		// The notification id doubles as the request code, which keeps this broadcast's
		// PendingIntent apart from others in the app.
		return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Every call posts under id 598, replacing the previous notification, and setOnlyAlertOnce
	 * keeps updates silent. A negative progress, as the final messages pass, shows no bar;
	 * otherwise progress is drawn out of 100.
	 */
	private void showNotification(@NonNull String contentTitle, @NonNull String contentMessage, int progress) {
		this.registerDismissReceiver();
		// The app's launcher screen, until My Books has its own activity.
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(this.context.getPackageName());
		// FLAG_ACTIVITY_SINGLE_TOP
		notificationIntent.addFlags(536870912);
		// FLAG_UPDATE_CURRENT
		PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
		Notification notification;
		// On API 26 and later the builder needs the "download" channel, which
		// createNotificationChannel must create first.
		if(VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
			Notification.Builder contentIntent = (new Notification.Builder(this.context, "download")).setContentTitle(contentTitle).setContentText(contentMessage).setSmallIcon(Drawables.ic_stat_notify_logo).setAutoCancel(true).setOnlyAlertOnce(true).setDeleteIntent(this.createDismissIntent(this.context, 598)).setContentIntent(pendingIntent);
			if(progress >= 0) {
				contentIntent.setProgress(100, progress, false);
			}

			notification = contentIntent.build();
		} else {
			NotificationCompat.Builder contentIntent1 = (new NotificationCompat.Builder(this.context)).setSmallIcon(Drawables.ic_stat_notify_logo).setContentTitle(contentTitle).setOnlyAlertOnce(true).setAutoCancel(true).setDeleteIntent(this.createDismissIntent(this.context, 598)).setContentIntent(pendingIntent).setContentText(contentMessage);
			if(VersionUtils.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && progress >= 0) {
				contentIntent1.setProgress(100, progress, false);
			}

			notification = contentIntent1.build();
		}

		this.notificationManager.notify(598, notification);
	}

	private void cancelPendingDownload() {
		if(this.pendingKey != null) {
			this.downloadManager.removeProgressListener(this.pendingKey, this);
			this.pendingKey = null;
		}

	}

	public void cancelAllNotifications() {
		this.notificationManager.cancelAll();
	}

	public static void createNotificationChannel(@NonNull Context context) {
		if(VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
			// The channel id must match the "download" id that the API 26 builder in
			// showNotification uses.
			NotificationChannel channel = new NotificationChannel("download", context.getString(StringResources2.preference_title_download_notifications), 2);
			channel.enableLights(false);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}

	}

	/**
	 * Detaches from the previously tracked key before deciding, so a finished or replaced download
	 * stops feeding progress. Example: with one active download that completes, the count drops
	 * from 1 to 0; the state is neither cancelled, failed nor paused, so the complete message is
	 * shown. With downloads still active and a non-null key, the notifier listens to that key.
	 */
	public void onDownloadStatusChanged(@Nullable String key, @NonNull DownloadState state) {
		int currentCount = this.downloadManager.getActiveDownloadCount();
		if(this.lastCount < currentCount) {
			this.dismissed = false;
		}

		this.lastCount = currentCount;
		// Checked after lastCount is updated, so the count is still tracked while dismissed, and a
		// later rise can bring the notification back.
		if(this.dismissed || !this.userSettings.isNotificationsDownloadsEnabled()) {
			this.cancelAllNotifications();
			return;
		}

		this.cancelPendingDownload();
		if(this.lastCount == 0) {
			boolean cancelled = DownloadState.CANCELLED == state;
			boolean failed = DownloadState.FAILED == state;
			if(DownloadState.PAUSED == state) {
				this.cancelAllNotifications();
				return;
			}

			this.showNotification(!cancelled && !failed?this.context.getString(StringResources2.ntfctn_downloads_complete):this.context.getString(StringResources2.ntfctn_download_cancelled), "", -1);
			this.dismissed = false;
		} else if(key != null) {
			this.pendingKey = key;
			this.downloadManager.addProgressListener(key, this);
		}

	}

	@Override
	public void onDownloadProgress(@NonNull String key, @NonNull DownloadState state, int percent) {
		if(this.dismissed) {
			this.downloadManager.removeProgressListener(key, this);
			this.cancelAllNotifications();
		} else {
			// The key must be a decimal issue id, since Integer.parseInt throws on anything else,
			// and a null title skips the update. Example: title "X" at 42 percent shows "X : 42%".
			String title = library.getDatabase().findTitle(Integer.parseInt(key));
			if (title != null) {
				String contentTitle = this.context
						.getString(StringResources2.ntfctn_downloads_active, lastCount);
				String contentMessage = title + " : " + percent
						+ "%";
				this.showNotification(contentTitle, contentMessage, percent);
			}
		}
	}

	@Override
	public void onDownloadError(@NonNull String key, @NonNull DownloadError code) {
	}
}
