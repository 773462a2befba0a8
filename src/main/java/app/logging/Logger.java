/*
 * Defines one logging contract with a method per level, plus variants that take a throwable. An
 * implementation may keep entries, which clear discards and dump returns as text.
 */
package app.logging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Encapsulates logging operations.
 */
public interface Logger {

    void info(@NonNull String tag, @NonNull String message);

    void warn(@NonNull String tag, @NonNull String message);

    void warnWithError(@NonNull String tag, @NonNull String message, @NonNull Throwable t);

    void error(@NonNull String tag, @NonNull String message);

    void errorWithError(@NonNull String tag, @NonNull String message,
        @NonNull Throwable t);

    void debug(@NonNull String tag, @NonNull String message);

    void debugWithError(@NonNull String tag, @NonNull String message,
        @NonNull Throwable t);

    void clear();

    /**
     * May be null when the implementation keeps no entries.
     */
    @Nullable
    StringBuilder dump();
}
