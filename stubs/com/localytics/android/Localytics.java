package com.localytics.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Localytics analytics SDK, which Maven Central does not serve. It uploads
 * nothing: tagged events go to the Android log, and the session calls do nothing.
 */
public final class Localytics {

    private Localytics() {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.i("Localytics", eventName + " " + attributes);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {
    }
}
