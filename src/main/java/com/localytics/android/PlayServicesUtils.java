/*
 * Probes once, when the class is loaded, which optional Google libraries are on the classpath, and
 * gates attribution collection and background-task scheduling on the results. The probe flags are
 * fixed after that, and the is...Available methods simply return them. Scheduling and cancelling a
 * task also require Play Services to be usable on the device, the service to be declared in the
 * manifest directly or through a subclass, and the places background service to be enabled in
 * configuration. Attribution collection reports only through its two callbacks, from the
 * install-referrer setup callback.
 */
package com.localytics.android;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;

class PlayServicesUtils {
    /**
     * Each flag is set once by the static block below and never changes afterwards.
     */
    private static final boolean ADVERTISING_IN_CLASSPATH;
    private static final boolean ATTRIBUTION_IN_CLASSPATH;
    private static final boolean FCM_IN_CLASSPATH;
    private static final boolean GCM_IN_CLASSPATH;
    private static final boolean LOCATION_IN_CLASSPATH;

    static {
        boolean gcm = false;
        // Throwable is caught, so a missing class, a linkage error or a failing static initializer
        // all leave the flag false.
        try {
            Class.forName("com.google.android.gms.gcm.GcmNetworkManager");
            gcm = true;
        } catch (Throwable ignored) {
        }
        GCM_IN_CLASSPATH = gcm;

        boolean fcm = false;
        try {
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            fcm = true;
        } catch (Throwable ex) {
        }
        FCM_IN_CLASSPATH = fcm;

        boolean loc = false;
        try {
            Class.forName("com.google.android.gms.location.LocationServices");
            loc = true;
        } catch (Throwable ignored) {
        }
        LOCATION_IN_CLASSPATH = loc;

        boolean ad = false;
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            ad = true;
        } catch (Throwable ex) {
        }
        ADVERTISING_IN_CLASSPATH = ad;

        boolean attr = false;
        try {
            Class.forName("com.android.installreferrer.api.InstallReferrerClient");
            attr = true;
        } catch (Throwable ex) {
        }
        ATTRIBUTION_IN_CLASSPATH = attr;
    }

    static boolean isGCMAvailable() {
        return GCM_IN_CLASSPATH;
    }

    static boolean isFCMAvailable() {
        return FCM_IN_CLASSPATH;
    }

    static boolean isLocationAvailable() {
        return LOCATION_IN_CLASSPATH;
    }

    static boolean isAdvertisingAvailable() {
        return ADVERTISING_IN_CLASSPATH;
    }

    static boolean isAttributionAvailable() {
        return ATTRIBUTION_IN_CLASSPATH;
    }

    @UiThread
    static void collectAttributionId(Context context, final Logger logger,
                                     final LocalyticsConsumer<String> onSuccess,
                                     final LocalyticsConsumer<Boolean> onFailure) {
        // When the library is absent, neither callback is called, so the caller gets no answer at
        // all.
        if (!isAttributionAvailable()) {
            logger.log(Logger.LogLevel.DEBUG, "The Android InstallReferrer library is unavailable, suppressing check for Attribution ID");
            return;
        }

        // A new client is built on each call, and its connection is ended inside the setup
        // callback.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only response code 0 reads the referrer; any other code takes the failure path.
                if (responseCode == 0) {
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        // If getInstallReferrer throws, the error is logged and neither callback
                        // is called.
                        onSuccess.consume(response.getInstallReferrer());

                    } catch (Throwable throwable) {
                        logger.log(Logger.LogLevel.ERROR, "Failed to collect attribution id with error", throwable);
                    }
                } else {
                    logger.log(Logger.LogLevel.DEBUG, "Failed to collect attribution id");

                    // onFailure gets true only for codes -1 and 1, and false for any other
                    // non-zero code; for example, 2 gives false.
                    boolean notRetried = responseCode == -1 || responseCode == 1;
                    onFailure.consume(notRetried);
                }

                // Runs after both branches, so the connection is closed once setup has answered,
                // whatever the outcome.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // No-op
            }
        });
    }

    private static boolean canUseGCMNetworkManager(Context context) {
        // The class being present is not enough; the device must also report Play Services as
        // available.
        return GCM_IN_CLASSPATH && isPlayServicesAvailableOnDevice(context);
    }

    /**
     * Check if this device has Google Play Services available
     * isGooglePlayServicesAvailable() returns an int, with SUCCESS == 0
     * @return true if Play Services is available on this device; false otherwise
     */
    private static boolean isPlayServicesAvailableOnDevice(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Attempts to schedule a one-off background task via the GcmNetworkManager.
     *
     * @param context          context used to reach the GcmNetworkManager
     * @param serviceClass     this class will be called when Play Services launches the task
     * @param tag              the string tag for this action
     * @param networkType      integer representing the network status required to successfully run this Job
     * @param extras           extras passed to the task
     * @param logger           utility logging object
     */
    static void scheduleBackgroundTask(@NonNull final Context context,
                                       @NonNull final Class<? extends GcmTaskService> serviceClass,
                                       final String tag,
                                       final int networkType,
                                       final Bundle extras,
                                       final Logger logger) {

        boolean gcmAvailable = PlayServicesUtils.canUseGCMNetworkManager(context);
        boolean serviceEnabled = LocalyticsConfiguration.getInstance().isPlacesBackgroundServiceEnabled();

        // Short-circuiting means the manifest is checked only when GCM is usable, and before the
        // configuration flag is consulted.
        if (gcmAvailable && isServiceInManifest(context, serviceClass, logger) && serviceEnabled) {
            // The task may run between 0 and 30 seconds after scheduling; setUpdateCurrent
            // replaces a pending task with the same tag instead of adding a second one.
            final OneoffTask oneoffTask = new OneoffTask.Builder()
                    .setService(serviceClass)
                    .setExecutionWindow(0, 30)
                    .setTag(tag)
                    .setUpdateCurrent(true)
                    .setRequiredNetwork(networkType)
                    .setRequiresCharging(false)
                    .setExtras(extras)
                    .build();
            GcmNetworkManager.getInstance(context).schedule(oneoffTask);
        } else {
            String errorString;
            // Only one cause is reported even when several apply. With GCM usable but the service
            // disabled, "not enabled" is logged whether or not the manifest check would pass.
            // Without GCM, the GCM message wins over both.
            if (gcmAvailable && !serviceEnabled) {
                errorString = "BackgroundService not enabled in localytics.xml";
            } else if (gcmAvailable){
                errorString = "Service not found in manifest";
            } else {
                errorString = "GCM not imported or unavailable on this device.";
            }
            logger.log(Logger.LogLevel.ERROR, String.format("Unable to schedule task %s. Task failed due to %s", tag, errorString));
        }
    }

    /**
     * Attempts to cancel background tasks with the given tag
     */
    static void cancelBackgroundTask(@NonNull final Context context, final String tag, @NonNull final Class<? extends GcmTaskService> serviceClass, final Logger logger) {
        boolean serviceEnabled = LocalyticsConfiguration.getInstance().isPlacesBackgroundServiceEnabled();
        boolean gcmAvailable = PlayServicesUtils.canUseGCMNetworkManager(context);

        // Same three conditions as scheduling; if any fails, nothing is cancelled and nothing is
        // logged.
        if (gcmAvailable && isServiceInManifest(context, serviceClass, logger) && serviceEnabled) {
            GcmNetworkManager.getInstance(context).cancelTask(tag, serviceClass);
        }
    }

    /**
     * Checks whether the service or a subclass of it is declared in the manifest.
     */
    private static boolean isServiceInManifest(@NonNull final Context context, @NonNull final Class service, Logger logger) {
        final String canonicalName = service.getCanonicalName();
        // Either check passing is enough; the subclass check runs only when the exact canonical
        // name is not found.
        return ManifestUtil.isServiceInManifest(context, canonicalName, logger) ||
                ManifestUtil.isServiceSubclassedInManifest(context, canonicalName, logger);
    }
}
