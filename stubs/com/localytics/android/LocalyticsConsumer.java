/*
 * Stand-in for the Localytics SDK's LocalyticsConsumer, which no registry serves (see Localytics
 * and the README, "Stand-ins"). Takes a value handed on by the SDK.
 */
package com.localytics.android;

interface LocalyticsConsumer<T> {
    void consume(T value);
}
