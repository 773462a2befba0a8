/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which no registry
 * serves (see GcmNetworkManager and the README, "Stand-ins"). The service that runs a scheduled
 * task: each start runs onRunTask on a worker thread, then stops.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    static final String EXTRA_TAG = "com.google.android.gms.gcm.tag";
    static final String EXTRA_EXTRAS = "com.google.android.gms.gcm.extras";

    /** Runs the task; returns its result code. */
    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            try {
                if (intent != null) {
                    // The result code is ignored, so RESULT_RESCHEDULE runs nothing again, unlike
                    // Play services, which reschedules the task.
                    onRunTask(new TaskParams(intent.getStringExtra(EXTRA_TAG), intent.getBundleExtra(EXTRA_EXTRAS)));
                }
            } finally {
                stopSelf(startId);
            }
        }, "GcmTaskService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
