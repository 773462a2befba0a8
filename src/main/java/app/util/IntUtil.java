package app.util;

/**
 * Utility class for handling int data types.
 */
public class IntUtil {
    /**
     * Compares two ints the same way as Integer.compare().
     */
    public static int compareInts(int val1, int val2) {
        // Returns only -1, 0 or 1. It avoids subtraction, so extremes such as MIN_VALUE vs 1
        // cannot overflow.
        return val1 < val2 ? -1 : val1 == val2 ? 0 : 1;
    }
}
