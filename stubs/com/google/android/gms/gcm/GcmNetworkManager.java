/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which no registry
 * serves (see the README, "Stand-ins"). Only the members the app calls. It runs each task it is
 * given: at the start of the task's window it starts the task's GcmTaskService, which runs
 * onRunTask with the tag and extras. A task not yet started can be cancelled by its tag.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {

    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending tasks live only in this process's main-thread queue and are lost if it dies, whereas
     * Google Play services holds scheduled tasks outside the app.
     */
    private final Map<String, Runnable> pending = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GcmNetworkManager(context);
        }
        return instance;
    }

    public synchronized void schedule(final OneoffTask task) {
        final String key = key(task.tag, task.service);
        Runnable previous = pending.get(key);
        if (previous != null) {
            if (!task.updateCurrent) {
                return;
            }
            handler.removeCallbacks(previous);
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                synchronized (GcmNetworkManager.this) {
                    if (pending.get(key) != this) {
                        return;
                    }
                    pending.remove(key);
                }
                context.startService(new Intent(context, task.service)
                        .putExtra(GcmTaskService.EXTRA_TAG, task.tag)
                        .putExtra(GcmTaskService.EXTRA_EXTRAS, task.extras));
            }
        };
        pending.put(key, start);
        handler.postDelayed(start, task.windowStartSeconds * 1000);
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        Runnable start = pending.remove(key(tag, service));
        if (start != null) {
            handler.removeCallbacks(start);
        }
    }

    private static String key(String tag, Class<?> service) {
        return service.getName() + "/" + tag;
    }
}
