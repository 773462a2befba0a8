/*
 * Writes an input stream to a file, optionally through an OutputStream wrapper the caller
 * supplies, and uses FileUtils.copyStream for the byte copy.
 */
package app.util;

import android.support.annotation.NonNull;

import com.google.common.base.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamUtils {

    /**
     * Copies the input into the file, replacing it and creating its parent directories. The
     * input is not closed.
     */
    public static void copyToFile(@NonNull InputStream in, @NonNull File file) throws IOException {
        // A null wrapper means the bytes are written to the file unchanged.
        copyToFile(in, file, null);
    }

    /**
     * Copies the input into the file through the stream that {@code wrapper} builds on the file's
     * stream (e.g. one that encrypts), replacing the file and creating its parent directories. The
     * input is not closed.
     */
    public static void copyToFile(@NonNull InputStream in, @NonNull File file,
            Function<OutputStream, OutputStream> wrapper) throws IOException {
        File parent = file.getParentFile();
        // The check runs only when a parent exists and is not yet a directory; if mkdirs fails,
        // for example because a plain file holds that path, the copy ends before the target is
        // opened.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Could not create " + parent);
        }
        // FileOutputStream truncates an existing file when it opens it.
        OutputStream out = new FileOutputStream(file);
        try {
            if (wrapper != null) {
                // out is replaced by the wrapper, so the finally block closes the wrapper; if
                // apply throws, out is still the file stream, and that is what gets closed.
                out = wrapper.apply(out);
            }
            FileUtils.copyStream(in, out);
        } finally {
            out.close();
        }
    }
}
