package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

/**
 * Helper class for checking for needed device permissions.
 */
public class PermissionUtils {

    /**
     * Checks to see if the given context has the requested permission.
     *
     * @param context Context from which to check for permission
     * @param permission Permission to check for
     *
     * @return True if the context has the specified permission; false otherwise.
     */
    public static boolean hasPermission(@NonNull Context context,
                                        @NonNull String permission) {
        // Any result other than PERMISSION_GRANTED, including denial, gives false. ContextCompat
        // also handles devices below API 23.
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
