/*
 * Copies and deletes files with plain java.io streams. copyFile opens and closes the source and
 * hands the stream to StreamUtils.copyToFile, which creates the target's folders and writes
 * through copyStream.
 */
package app.util;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Copies a file, replacing the target and creating its parent directories.
     */
    public static void copyFile(@NonNull File source, @NonNull File target) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            // The input is closed here because copyToFile leaves it open.
            StreamUtils.copyToFile(in, target);
        }
    }

    /**
     * Copies the rest of the input to the output. Neither stream is closed.
     */
    public static void copyStream(@NonNull InputStream in, @NonNull OutputStream out)
            throws IOException {
        // The copy uses 8 KiB chunks; read blocks until it has at least one byte or reaches the
        // end, and only -1 ends the loop, so a source larger than memory is copied piece by piece.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Deletes a file, or a directory with all it holds. A missing file is not an error.
     *
     * @throws IOException if something could not be deleted
     */
    public static void deleteRecursively(@NonNull File file) throws IOException {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A failed delete counts as an error only if the file still exists afterwards, so a path
        // that was already gone passes.
        if (!file.delete() && file.exists()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
