/*
 * Writes every level, info included, straight to standard output as one formatted line and keeps
 * nothing. As a result, clear has no effect and dump returns null.
 */
package app.logging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Console output logging implementation.
 */
public class ConsoleLogger implements Logger {

    /**
     * The positional arguments are the level letter, the tag and the message, so warn("Net",
     * "slow") prints "[w] Net - slow".
     */
    private static final String FORMAT_STRING = "[%1$s] %2$s - %3$s";

    @Override
    public void info(@NonNull String tag, @NonNull String message) {
        String string = String.format(FORMAT_STRING, "i", tag, message);
        System.out.println(string);
    }

    @Override
    public void warn(@NonNull String tag, @NonNull String message) {
        String string = String.format(FORMAT_STRING, "w", tag, message);
        System.out.println(string);
    }

    @Override
    public void warnWithError(@NonNull String tag, @NonNull String message,
        @NonNull Throwable t) {
        // The throwable goes on the next line via toString, which gives its class name and message
        // but not its stack trace.
        String string = String.format(FORMAT_STRING, "w", tag, message);
        System.out.println(string);
        System.out.println(t.toString());
    }

    @Override
    public void error(@NonNull String tag, @NonNull String message) {
        String string = String.format(FORMAT_STRING, "e", tag, message);
        System.out.println(string);
    }

    @Override
    public void errorWithError(@NonNull String tag, @NonNull String message,
        @NonNull Throwable t) {
        String string = String.format(FORMAT_STRING, "e", tag, message);
        System.out.println(string);
        System.out.println(t.toString());
    }

    @Override
    public void debug(@NonNull String tag, @NonNull String message) {
        String string = String.format(FORMAT_STRING, "d", tag, message);
        System.out.println(string);
    }

    @Override
    public void debugWithError(@NonNull String tag, @NonNull String message,
        @NonNull Throwable t) {
        String string = String.format(FORMAT_STRING, "d", tag, message);
        System.out.println(string);
        System.out.println(t.toString());
    }

    @Override
    public void clear() {
        // No-op
    }

    /**
     * Returns null because no entries are kept, so callers that dump must handle a null result.
     */
    @Override
    public @Nullable StringBuilder dump() {
        return null;
    }
}
