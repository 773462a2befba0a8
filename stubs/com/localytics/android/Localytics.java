/*
 * Stand-in for the Localytics analytics SDK, which no registry serves (see the README,
 * "Stand-ins"). Only the members the app calls. It sends nothing: it keeps the activity in front
 * and the last intent it was given.
 */
package com.localytics.android;

import android.app.Activity;
import android.content.Intent;

public final class Localytics {

    private static String resumedActivity;
    private static Intent lastIntent;

    private Localytics() {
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
