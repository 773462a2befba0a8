/*
 * Stand-in for the Localytics SDK's ManifestUtil, which no registry serves (see Localytics and the
 * README, "Stand-ins"). Only the members the SDK's PlayServicesUtils calls: whether the app's
 * manifest declares a service, or a subclass of it.
 */
package com.localytics.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

final class ManifestUtil {

    private ManifestUtil() {
    }

    static boolean isServiceInManifest(Context context, String className, Logger logger) {
        for (ServiceInfo service : services(context, logger)) {
            if (service.name.equals(className)) {
                return true;
            }
        }
        return false;
    }

    static boolean isServiceSubclassedInManifest(Context context, String className, Logger logger) {
        try {
            Class<?> base = Class.forName(className);
            for (ServiceInfo service : services(context, logger)) {
                try {
                    if (base.isAssignableFrom(Class.forName(service.name))) {
                        return true;
                    }
                } catch (ClassNotFoundException ignored) {
                    // A declared service that is not in the app is no subclass.
                }
            }
        } catch (ClassNotFoundException e) {
            logger.log(Logger.LogLevel.ERROR, "No class " + className, e);
        }
        return false;
    }

    private static ServiceInfo[] services(Context context, Logger logger) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                return info.services;
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.log(Logger.LogLevel.ERROR, "Cannot read the manifest", e);
        }
        return new ServiceInfo[0];
    }
}
