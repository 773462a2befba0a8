/*
 * Stand-in for the Localytics SDK's Logger, which no registry serves (see Localytics and the
 * README, "Stand-ins"). Only the members the SDK's PlayServicesUtils calls: it writes to the
 * Android log under the tag "Localytics".
 */
package com.localytics.android;

import android.util.Log;

class Logger {

    enum LogLevel {
        DEBUG(Log.DEBUG),
        ERROR(Log.ERROR);

        final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    void log(LogLevel level, String message) {
        Log.println(level.priority, "Localytics", message);
    }

    void log(LogLevel level, String message, Throwable throwable) {
        Log.println(level.priority, "Localytics", message + '\n' + Log.getStackTraceString(throwable));
    }
}
