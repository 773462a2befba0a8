/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which no registry
 * serves (see GcmNetworkManager and the README, "Stand-ins"). A task to run once, within a window
 * of seconds from now. The network and charging requirements are accepted and not waited for.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask {
    final Class<? extends GcmTaskService> service;
    final long windowStartSeconds;
    final String tag;
    final boolean updateCurrent;
    final Bundle extras;

    private OneoffTask(Builder builder) {
        service = builder.service;
        windowStartSeconds = builder.windowStart;
        tag = builder.tag;
        updateCurrent = builder.updateCurrent;
        extras = builder.extras;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private long windowStart;
        private String tag;
        private boolean updateCurrent;
        private Bundle extras;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        /**
         * The window's end is ignored and the task starts at the window's start, where Play
         * services may run it at any time between start and end.
         */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStart = windowStartSeconds;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** True: this task replaces a pending one with the same tag; false: that one stays. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiredNetwork(int networkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public OneoffTask build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A task needs a service and a tag");
            }
            return new OneoffTask(this);
        }
    }
}
