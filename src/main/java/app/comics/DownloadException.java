package app.comics;

import android.support.annotation.NonNull;

/**
 * Custom exception type that keeps state for holding information about download errors.
 */
public class DownloadException extends Exception {

    /**
     * Set once in the constructor. processNextBook reads it to choose between requeueing the book
     * and marking it FAILED.
     */
    public final DownloadError errorType;

    /** @see Exception#Exception(String) */
    public DownloadException(@NonNull String detailMessage,
                             @NonNull DownloadError errorType) {
        super(detailMessage);
        this.errorType = errorType;
    }

    /** @see Exception#Exception(String, Throwable) */
    public DownloadException(@NonNull String detailMessage,
                             @NonNull Throwable throwable,
                             @NonNull DownloadError errorType) {
        super(detailMessage, throwable);
        this.errorType = errorType;
    }

}
