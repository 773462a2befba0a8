package com.elnovel.library.storage;

import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;

import app.logging.Logger;
import app.util.VersionUtils;

/**
 * Class for generating information about storage utilization.
 */
public class StorageUsage {

    /**
     * The StatFs instance to query for information.
     */
    private final StatFs stats;

    /**
     * Constructs an instance with the given Logger and StorageLocation used to obtain the
     * StatFs instance.
     *
     * @param location is the StorageLocation used to generate the StatFs instance.
     */
    public StorageUsage(@NonNull StorageLocation location,
                        @NonNull Logger logger) {
        this.stats = location.getStatFs();
    }

    /**
     * @return The number of bytes that are free on the storage device. This calculation will be done
     * either by blocks or bytes, depending on the Android API level.
     */
    public long getFreeBytes() {
        // getFreeBytes and getTotalBytes exist only from API 18. Older levels multiply block size
        // by block count.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return stats.getFreeBytes();
        } else {
            // Both values are cast to long before multiplying. For example, 4,096 × 3,000,000 =
            // 12,288,000,000, which is past the int limit of 2,147,483,647.
            return (long) stats.getBlockSize() * (long) stats.getFreeBlocks();
        }
    }

    /**
     * @return The total number of bytes that are available on the storage device. This calculation
     * will be done either by blocks or bytes, depending on the Android API level.
     */
    public long getTotalBytes() {
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return stats.getTotalBytes();
        } else {
            return (long) stats.getBlockSize() * (long) stats.getBlockCount();
        }
    }

    /**
     * @return The used bytes from the store.  This will determine the used bytes by subtracting the
     * free bytes from the total bytes.
     */
    public long getUsedBytes() {
        // Both values come from the same StatFs, read at construction, so used bytes reflect that
        // single snapshot.
        return getTotalBytes() - getFreeBytes();
    }

}
