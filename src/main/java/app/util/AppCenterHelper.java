/*
 * Starts App Center with crash reporting, using an id read from a string resource, and stops with
 * an exception if that id is empty. Once started, it turns on verbose SDK logging and registers a
 * crash listener. The listener attaches a text log to each crash report, made of device info, the
 * user agent and the in-app log buffer from AppLog. It also shows a toast saying whether sending
 * succeeded or failed, using the activity passed in.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.microsoft.appcenter.AppCenter;

import app.resources.StringResources2;

import com.elnovel.comics.app.ComicsApp;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;

import java.util.Collections;

/**
 * Util class for App Center operations
 */

public class AppCenterHelper {

    public static void initAppCenter(final Activity activity) {
        // init app center
        if (TextUtils.isEmpty(getAppCenterId(activity))) {
            // An empty id resource logs a warning and throws before any SDK call, so neither
            // verbose logging nor the crash listener is set up.
            final String error = "hockey app id is not set";
            AppLog.warn("AppCenterUtil", error);
            throw new RuntimeException(error);
        } else {
            // App Center Initialization
            AppCenter.start(activity.getApplication(), getAppCenterId(activity), Crashes.class);
        }
        // App Center - Crashes
        AppCenter.setLogLevel(Log.VERBOSE);
        Crashes.setListener(new AbstractCrashesListener() {
            @Override
            public Iterable<com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog> getErrorAttachments(com.microsoft.appcenter.crashes.model.ErrorReport report) {
                StringBuilder logString = new StringBuilder();
                // The platform line separator is read from a system property.
                String lineSeparator = System.getProperty("line.separator");
                logString.append("Device Info: ")
                        .append(ComicsApp.getDeviceInfo())
                        .append(lineSeparator)
                        .append(DeviceUtils.getUserAgent())
                        .append(lineSeparator)
                        .append("CX Logs : ")
                        .append(lineSeparator)
                        .append(AppLog.getLog());
                // The attachment's file name includes the current time in milliseconds.
                return Collections.singletonList(com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog.attachmentWithText(logString.toString(),
                     "crash-log-" + System.currentTimeMillis() + ".txt"));
            }

            @Override
            public void onSendingSucceeded(com.microsoft.appcenter.crashes.model.ErrorReport report) {
                // The toast is posted through runOnUiThread so it shows on the activity's main
                // thread, whichever thread runs this callback.
                activity.runOnUiThread(() -> Toast.makeText(activity,
                        activity.getString(StringResources2.app_center_crash_data_sent),
                        Toast.LENGTH_LONG).show());
            }

            @Override
            public void onSendingFailed(com.microsoft.appcenter.crashes.model.ErrorReport report, Exception e) {
                activity.runOnUiThread(() -> Toast.makeText(activity,
                        activity.getString(StringResources2.app_center_crash_data_send_fail),
                        Toast.LENGTH_LONG).show());
            }
        });
    }

    private static String getAppCenterId(Context context) {
        // The id resource is read again on every call, so initAppCenter reads it twice.
        return context.getString(StringResources2.app_config_app_center_id);
    }
}
