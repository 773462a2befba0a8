/*
 * Stand-in for the Localytics analytics SDK, which no registry serves (see the README,
 * "Stand-ins"). Only the members the app calls. It sends nothing: it keeps the activity in front
 * the last intent and the last event it was given.
 */
package com.localytics.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public final class Localytics {

    private static String resumedActivity;
    private static Intent lastIntent;
    private static String lastEvent;
    private static Map<String, String> lastAttributes;

    private Localytics() {
    }

    public static synchronized void tagEvent(String eventName, Map<String, String> attributes) {
        lastEvent = eventName;
        lastAttributes = attributes;
    }

    public static synchronized void onNewIntent(Activity activity, Intent intent) {
        lastIntent = intent;
    }

    public static synchronized void onActivityResume(Activity activity) {
        resumedActivity = activity.getClass().getName();
    }

    public static synchronized void onActivityPause(Activity activity) {
        if (activity.getClass().getName().equals(resumedActivity)) {
            resumedActivity = null;
        }
    }
}
