package app.comics;

import android.support.annotation.NonNull;

import com.elnovel.library.model.StorageErrorCode;

/**
 * The error types that can occur while downloading a book.  Attempts to differentiate the
 * likely reason for the failure.
 */
public enum DownloadError {
    UNKNOWN,
    STORAGE_FAILURE,
    STORAGE_FULL,
    SERVER_ERROR,
    ACCESS_DENIED,
    MALFORMED_BOOK,
    TRANSIENT_DOWNLOAD_FAILURE,
    THUMBNAIL_GENERATION_FAILURE,
    /**
     * The only error that processNextBook requeues, up to three times.
     */
    PAGE_DIGEST_MISMATCH;

    /**
     * Converts the errors from the LibraryStore into DownloadErrors.
     */
    static DownloadError fromLibraryError(@NonNull StorageErrorCode responseCode) {
        // Codes not listed here, such as PAGE_DIGEST_MISMATCH, map to UNKNOWN. downloadPage maps
        // that code itself instead of calling this.
        switch (responseCode) {
            case READ_FAILED:
            case PAGE_EXPIRED:
                return TRANSIENT_DOWNLOAD_FAILURE;
            case STORAGE_QUOTA_EXCEEDED:
            case DISK_FULL:
                return STORAGE_FULL;
            case NO_SUCH_RESOURCE:
            case FATAL_EXCEPTION:
            // A storage ACCESS_DENIED is reported as SERVER_ERROR, not as the ACCESS_DENIED
            // download error.
            case ACCESS_DENIED:
                return SERVER_ERROR;
            case STORAGE_FAILURE:
            case DISK_NOT_AVAILABLE:
                return STORAGE_FAILURE;
            case RESOURCE_CORRUPT:
            case MISSING_REQUIRED_RESOURCES:
            case INVALID_BOOK_METADATA:
                return MALFORMED_BOOK;
            case TRANSIENT_DOWNLOAD_FAILURE:
                return TRANSIENT_DOWNLOAD_FAILURE;
            default:
                return UNKNOWN;
        }
    }
}
