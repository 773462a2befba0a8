package app.util;

import android.os.Build;

/**
 * Platform and framework version utilities.
 */
public class VersionUtils {

    /** Returns the SDK version the device is running. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Checks to see if the SDK is at least the given version code.
     *
     * @param versionCode The SDK version code to check against.
     * @return True if this Android version is at least {@code versionCode}.
     */
    public static boolean isSdkAtLeast(int versionCode) {
        // The comparison is inclusive: on an API 17 device, passing 17 returns true.
        return Build.VERSION.SDK_INT >= versionCode;
    }
}
