/*
 * Sends each event's name and attribute map to Localytics.tagEvent; track, trackEvent and record
 * all end in logEvent, so any one of these calls sends exactly one event.
 */
package app.core.analytics;

import android.support.annotation.NonNull;

import com.localytics.android.Localytics;

/**
 * Records the app's analytics events by handing them to the Localytics SDK. The record methods
 * are one operation under the names that callers use.
 */
public class Analytics {

    /**
     * The attributes reach the SDK as the unmodifiable map the event built, in the order they were
     * first put.
     */
    public void logEvent(@NonNull AnalyticsEvent event) {
        Localytics.tagEvent(event.getName(), event.getAttributes());
    }

    public void track(@NonNull AnalyticsEvent event) {
        logEvent(event);
    }

    public void trackEvent(@NonNull AnalyticsEvent event) {
        logEvent(event);
    }

    public void record(@NonNull AnalyticsEvent event) {
        logEvent(event);
    }
}
