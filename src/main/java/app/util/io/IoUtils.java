/*
 * Closes a possibly null stream and swallows any IOException, for cleanup paths that cannot act on
 * a failed close.
 */
package app.util.io;

import android.support.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

/**
 * I/O helpers.
 */
public class IoUtils {

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void closeQuietly(@Nullable Closeable closeable) {
        // A null argument is allowed and does nothing.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing more can be done with a stream that fails to close.
            }
        }
    }
}
