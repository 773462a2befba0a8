/*
 * Syncs markers in two steps, send and then load, using authenticated posts made through the
 * session's request manager. Either step can run on the calling thread or on the shared AsyncTask
 * thread pool. Markers are flagged as synced in the database only after the server accepts them.
 * The load step keeps a timestamp per user in the user settings, so each load asks only for
 * markers newer than the last successful one. A server error stops a step with a ClientException
 * before any local state changes.
 */
package com.elnovel.client.bookmarks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import app.account.ClientException;
import app.account.RequestManager;
import app.account.ResultSet;
import app.account.ServerResponse;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.purchase.db.PurchaseDatabase;
import app.security.UserSettings;
import app.util.AppLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the signed-in user's reading markers in step with the server: the markers saved on this
 * device go up with setReadingPosition, and those saved since the last sync come down with
 * getReadingPosition (both on the bookmarks host). Each marker travels as one JSON entry.
 */
public class SyncManager {
    private static final String TAG = "SyncManager";
    /**
     * One minute, in milliseconds, used as the timeout of each request.
     */
    private static final long TIMEOUT = 60 * 1000;

    private final Context context;
    private final PurchaseDatabase database;
    private final Gson gson = new Gson();

    public SyncManager(@NonNull Context context, @NonNull PurchaseDatabase database) {
        // Only the application context is kept, so the manager never holds on to an activity.
        this.context = context.getApplicationContext();
        this.database = database;
    }

    /** Sends the markers not sent yet, then brings the server's newer ones, when sync is allowed. */
    public void sync(@NonNull TokenCredentials credentials, @NonNull ConnectivityMonitor network)
            throws ClientException {
        if (network.isSyncAllowed()) {
            // Send runs before load, and a ClientException from send means load does not run.
            send(credentials);
            load(credentials);
        }
    }

    public void refresh(@NonNull TokenCredentials credentials, @NonNull ConnectivityMonitor network)
            throws ClientException {
        sync(credentials, network);
    }

    /** Syncs the signed-in user's markers in the background. */
    public void refresh() {
        inBackground(true);
    }

    /** Sends the markers not sent yet, in the background. */
    public void flush() {
        inBackground(false);
    }

    private void inBackground(final boolean andLoad) {
        // Credentials are read on the calling thread, so the task syncs the account that was
        // signed in when it was queued. When signed out, nothing is queued.
        final TokenCredentials credentials = AppServices.getCredentialsManager(context).getCredentials();
        if (credentials == null) {
            return;
        }
        // Runs on the shared pool. A ClientException is only logged, so callers learn nothing of
        // the outcome.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                if (andLoad) {
                    sync(credentials, AppServices.getConnectivityMonitor(context));
                } else {
                    send(credentials);
                }
            } catch (ClientException e) {
                AppLog.debugWithThrowable(TAG, "Reading position sync failed", e);
            }
        });
    }

    /** Sends the markers saved on this device and not sent yet; then they count as synced. */
    void send(@NonNull TokenCredentials credentials) throws ClientException {
        List<Marker> markers = database.getMarkers(credentials, false, null);
        // When there is nothing to send, no request is made.
        if (markers.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // All markers travel in a single form field, as one JSON array.
        params.put("markers", gson.toJson(markers));
        check(api().postWithAuth(credentials, "setReadingPosition", params, true, TIMEOUT));
        // Reached only when check did not throw, so markers are flagged as synced only after the
        // server has accepted them. After a failure they stay unsent and go with the next sync.
        database.syncBookmarks(credentials.getAccountId(), markers);
    }

    /** Brings the markers the server got since the last load and stores them as synced. */
    public void load(@NonNull TokenCredentials credentials) throws ClientException {
        UserSettings settings = AppServices.getUserSettings(context);
        // The time is taken before the request. Markers the server receives while the request is
        // in flight are therefore newer than the next since value and are fetched again instead of
        // being missed.
        long now = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("since", String.valueOf(settings.getBookmarkTimestamp(credentials.getUserId())));
        ResultSet results = new ResultSet(
                check(api().postWithAuth(credentials, "getReadingPosition", params, true, TIMEOUT)));
        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            // Each result is the UTF-8 JSON of one marker, which Gson reads into the Marker
            // fields.
            markers.add(gson.fromJson(results.get(i).utf8(), Marker.class));
        }
        // The timestamp moves forward only when nothing came back or the save succeeded. A failed
        // save keeps the old value, so the same markers are fetched again next time.
        if (markers.isEmpty() || database.saveMarkers(credentials, markers, true)) {
            settings.setBookmarkTimestamp(now, credentials.getUserId());
        }
    }

    private RequestManager api() {
        // Looked up for each request, so the current session's request manager is always the one
        // used.
        return AppServices.getSessionManager(context).getRequestManager();
    }

    private static ServerResponse check(ServerResponse response) throws ClientException {
        // Any error details become a ClientException whose message includes the response code and
        // whose error code is BAD_REQUEST.
        if (response.hasErrorDetails()) {
            throw response.toException("Reading position sync failed: " + response.getCode(),
                    ClientException.ClientErrorCode.BAD_REQUEST);
        }
        return response;
    }
}
