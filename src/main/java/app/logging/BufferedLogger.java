/*
 * Collects warn, error and debug entries as formatted strings in a bounded in-memory list, then
 * renders them as one text block under an app, version, time and build header. Every logging call
 * goes through a synchronized append that formats the entry and trims the list. Clear and dump
 * lock on the same instance, so all three see one consistent list.
 */
package app.logging;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elnovel.comics.app.ComicsApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Keeps an in-memory buffer of the last 200 log messages.
 */
public class BufferedLogger implements Logger {
    /**
     * The kk pattern prints hours 1 to 24, so an entry written just after midnight shows 24 rather
     * than 00.
     */
    private static final SimpleDateFormat dateFormat =
        new SimpleDateFormat("MM-dd kk:mm:ss", Locale.US);

    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * This is used for an entry with a throwable: the header line, a line separator, then the full
     * stack trace. The message is passed as a %s argument, so a percent sign inside it prints
     * literally.
     */
    private static final String entryFormat = "[%s] %s %s %s" + lineSeparator + "%s";

    /**
     * Holds the oldest entry at the head and the newest at the tail, never more than 200 at a
     * time.
     */
    private final LinkedList<String> messages;

    public BufferedLogger() {
        timestamp();
        messages = new LinkedList<>();
    }

    private synchronized void append(@NonNull String level,
        @NonNull String tag, @NonNull String format, @Nullable Throwable t) {
        try {
            final String logEntry;
            if (t != null) {
                logEntry = String.format(entryFormat, level, timestamp(), tag, format,
                    Log.getStackTraceString(t));
            } else {
                logEntry = String.format(
                    "[%s] %s %s %s", level, timestamp(), tag, format);
            }

            messages.add(logEntry);
            // Drop the oldest message once the buffer is full
            if (messages.size() > 200) {
                // Each call adds only one entry, so removing one head entry brings the size from
                // 201 back to 200.
                messages.remove();
            }
        } catch (Exception e) {
            Log.d("ALog", e.getMessage());
        }
    }

    private CharSequence timestamp() {
        return dateFormat.format(Calendar.getInstance(Locale.US).getTime());
    }

    @Override
    public void info(@NonNull String tag, @NonNull String message) {
        // Info messages are not buffered
    }

    @Override
    public void warn(@NonNull String tag, @NonNull String message) {
        append("w", tag, message, null);
    }

    @Override
    public void warnWithError(@NonNull String tag, @NonNull String message,
        @NonNull Throwable t) {
        // The throwable's message is joined to the text, so "Fetch failed" with a throwable whose
        // message is "timeout" becomes "Fetch failed: timeout", followed by its stack trace.
        String format = message + ": " + t.getMessage();
        append("w", tag, format, t);
    }

    @Override
    public void error(@NonNull String tag, @NonNull String message) {
        append("e", tag, message, null);
    }

    @Override
    public void errorWithError(@NonNull String tag, @NonNull String message,
        @NonNull Throwable t) {
        String format = message + ": " + t.getMessage();
        append("e", tag, format, t);
    }

    @Override
    public void debug(@NonNull String tag, @NonNull String message) {
        append("d", tag, message, null);
    }

    @Override
    public void debugWithError(@NonNull String tag, @NonNull String message,
        @NonNull Throwable t) {
        String format = message + ": " + t.getMessage();
        append("d", tag, format, t);
    }

    @Override
    public synchronized void clear() {
        messages.clear();
    }

    @Override
    public synchronized @Nullable StringBuilder dump() {
        StringBuilder builder = new StringBuilder(2 * (messages.size() + 1));

        builder.append(ComicsApp.getAppName());
        builder.append(":  v").append(ComicsApp.getVersionName()).append(lineSeparator);
        builder.append("Buffered log messages at : ").append(timestamp())
            .append(lineSeparator);
        builder.append(Build.DISPLAY).append(lineSeparator);

        // Entries come out oldest first, each on its own line.
        for (String line : messages) {
            builder.append(line).append(lineSeparator);
        }

        return builder;
    }
}
