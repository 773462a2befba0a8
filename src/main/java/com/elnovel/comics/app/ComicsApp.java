/*
 * Serves as the Android Application: onCreate sets the static instance and initializes
 * AppServices, and only then starts the session, the download manager and the auth client, since
 * the getters here reach through AppServices. Most getters are thin aliases over AppServices. It
 * also owns the library inventory sync: inventoryTask is non-null while a sync runs, and
 * setInventoryCached(false) starts one. A local "requestReSync" broadcast, a sign-in, and a
 * restored connection after a failed sync all lead there. The static helpers read the instance, so
 * they work only once onCreate has begun.
 */
package com.elnovel.comics.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import app.account.AccountState;
import app.account.AccountStateListener;
import app.account.SessionManager;
import app.comics.ImageCacheManager;
import app.core.analytics.Analytics;
import app.lists.ListsClient;
import app.network2.AppServices;
import app.resources.BoolRes;
import app.resources.StringResources2;
import app.security.UserSettings;
import app.task.CacheUserInventoryTask;
import com.app.concurrent.Notifications;
import com.elnovel.client.bookmarks.BookmarkStore;
import com.elnovel.client.bookmarks.SyncManager;
import com.elnovel.library.LibraryStore;
import com.elnovel.purchase.PurchaseManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application: it creates the app's services through {@link AppServices} and, at start,
 * begins the session (the app settings and translations).
 */
public class ComicsApp extends Application {

    private static ComicsApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the static helpers below read this field.
        instance = this;
        // Comes before every other AppServices call in this method.
        AppServices.initialize(this);
        getSessionManager().start();
        // Created at start, so download requests find their receiver and stored downloads resume.
        getDownloadManager();
        AppServices.getAuthClient(this).onAppStart(this);
        // The My Books screens ask for a library sync with this broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setInventoryCached(false);
            }
        }, new IntentFilter("requestReSync"));
        // A sign-in syncs the user's library as well.
        AppServices.getAuthClient(this).addStateListener(new AccountStateListener() {
            @Override
            public void onUserIdChanged(String userId) {
            }

            @Override
            public void onStateChanged(AccountState state) {
                // Only a change to LOGGED_IN starts a sync; other states and user id changes do
                // nothing here.
                if (state == AccountState.LOGGED_IN) {
                    setInventoryCached(false);
                }
            }
        }, Notifications.mainThread());
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app asks for its own package, so the checked exception is wrapped in an
            // unchecked one instead of being declared on every caller.
            throw new IllegalStateException(e);
        }
    }

    /** The manifest's version name, such as "3.14.2". */
    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /** The version name with its version code, such as "3.14.2 (1)". */
    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info.versionName + " (" + info.versionCode + ")";
    }

    public static String getAppName() {
        return instance.getString(StringResources2.app_config_app_name);
    }

    public static String getDeviceInfo() {
        // Gives text of the form "<manufacturer> <model>, Android <release> (API <level>)".
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * getComponent, getAppServices and getServices all return the same AppServices.get(this).
     */
    public AppServices getComponent() {
        return AppServices.get(this);
    }

    public AppServices getAppServices() {
        return AppServices.get(this);
    }

    public UserSettings getUserSettings() {
        return AppServices.getUserSettings(this);
    }

    public Analytics getAnalytics() {
        return AppServices.getAnalytics(this);
    }

    /**
     * Same as getAnalytics.
     */
    public Analytics getAnalyticsTracker() {
        return AppServices.getAnalytics(this);
    }

    public SessionManager getSessionManager() {
        return AppServices.getSessionManager(this);
    }

    public ListsClient getListsClient() {
        return AppServices.get(this).getListsClient();
    }

    /**
     * Same object as getListsClient.
     */
    public ListsClient getSmartLists() {
        return AppServices.get(this).getListsClient();
    }

    public AppServices getServices() {
        return AppServices.get(this);
    }

    public PurchaseManager getPurchaseManager() {
        return AppServices.getPurchaseManager(this);
    }

    /** Before each signed-in request: refreshes the sign-in tokens when they are due. */
    public void checkAccountStatus() {
        AppServices.getAuthClient(this).refreshTokens(this);
    }

    public LibraryStore getLibraryStore() {
        return AppServices.getLibraryStore(this);
    }

    public BookmarkStore getBookmarkStore() {
        return AppServices.getBookmarkStore(this);
    }

    public ImageCacheManager getDownloadManager() {
        return AppServices.getImageCacheManager(this);
    }

    /** The cart's introduction is skipped where the store sells nothing (there is no cart). */
    public boolean shouldSkipCartIntro() {
        // The purchasing flag negated: a false resource value skips the intro.
        return !getResources().getBoolean(BoolRes.app_config_cmx_purchasing_enabled);
    }

    private boolean loadingUserInfo;

    /** Whether the signed-in user's info is still being fetched. */
    public void setLoadingUserInfo(boolean loading) {
        loadingUserInfo = loading;
    }

    /** Called once a profile fetch settles the account state. */
    public void refreshAccountState(boolean loading) {
        // Only records the flag; the loading value is passed on as is.
        setLoadingUserInfo(loading);
    }

    public UserSettings getSettings() {
        return getUserSettings();
    }

    /** The running inventory sync; the task clears it when it ends. */
    public CacheUserInventoryTask inventoryTask;

    /** How many inventory syncs succeeded since the app started. */
    public final AtomicInteger inventorySyncCount = new AtomicInteger();

    /**
     * False marks the cached inventory stale and starts a sync of the user's library, unless one
     * is running.
     */
    public void setInventoryCached(boolean cached) {
        // A null task means no sync runs; a request that arrives while one runs is dropped, not
        // queued.
        if (!cached && inventoryTask == null) {
            inventoryTask = new CacheUserInventoryTask(AppServices.getConnectivityMonitor(this));
            // The app itself is passed as the task's argument.
            inventoryTask.execute(this);
        }
    }

    public boolean isCachingInventory() {
        return inventoryTask != null;
    }

    /**
     * Same as isCachingInventory.
     */
    public boolean isSyncOngoing() {
        return isCachingInventory();
    }

    /** False asks for the next library load to sync with the server first. */
    public void setLibrarySynced(boolean synced) {
        // Passes the flag straight to setInventoryCached, so true starts nothing.
        setInventoryCached(synced);
    }

    /** A sync that failed offline runs again once the network is back. */
    public void handleInventorySyncFailure() {
        // Listens for system connectivity changes on the application context, so the receiver is
        // not tied to any screen.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A change that still does not allow syncing leaves the receiver registered to
                // wait for the next one.
                if (AppServices.getConnectivityMonitor(context).isSyncAllowed()) {
                    // Unregistered first so the retry runs only once per failure.
                    unregisterReceiver(this);
                    // Tells in-app listeners the network is back before the new sync starts.
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent("reconnectedCacheInventory"));
                    setInventoryCached(false);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public SyncManager getSyncManager() {
        return AppServices.getSyncManager(this);
    }
}
