/*
 * Stand-in for the Localytics SDK's LocalyticsConfiguration, which no registry serves (see
 * Localytics and the README, "Stand-ins"). Only the members the SDK's PlayServicesUtils calls.
 * The app ships no localytics.xml, so no option is turned on.
 */
package com.localytics.android;

final class LocalyticsConfiguration {

    private static final LocalyticsConfiguration INSTANCE = new LocalyticsConfiguration();

    static LocalyticsConfiguration getInstance() {
        return INSTANCE;
    }

    /** The places background service is an option of localytics.xml, which the app lacks. */
    boolean isPlacesBackgroundServiceEnabled() {
        return false;
    }
}
