/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which no registry
 * serves (see GcmNetworkManager and the README, "Stand-ins"). The task's tag and extras as the
 * service gets them.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {
    private final String tag;
    private final Bundle extras;

    TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
