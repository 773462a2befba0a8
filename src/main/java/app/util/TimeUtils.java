/*
 * Converts a remaining time into whole days, rounding up, and checks whether that count falls in
 * the announced range of 1 to MAX_LEVEL.
 */
package app.util;

import java.util.concurrent.TimeUnit;

/**
 * Time helpers.
 */
public class TimeUtils {

    /** The most days ahead at which an end date is announced. */
    private static final int MAX_LEVEL = 7;

    /**
     * Returns the whole days left in the given time, counting a part day as a day: one
     * millisecond to 24 hours gives 1, three days gives 3, and no time left gives 0 or less.
     */
    public static int getTimeLevel(long remainingMillis) {
        long day = TimeUnit.DAYS.toMillis(1);
        // Adding one day less a millisecond rounds up: 36 hours gives (129600000 + 86399999) /
        // 86400000 = 2. floorDiv rounds negatives down, so -1 ms gives 86399998 / 86400000 = 0.
        return (int) Math.floorDiv(remainingMillis + day - 1, day);
    }

    /** Returns whether a level is worth announcing: from 1 to 7 days left. */
    public static boolean isValidLevel(int level) {
        return level >= 1 && level <= MAX_LEVEL;
    }
}
