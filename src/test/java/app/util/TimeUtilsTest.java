/*
 * Checks how TimeUtils turns a span in milliseconds into a day level, and which levels count as
 * valid.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class TimeUtilsTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void aPartDayCountsAsADayAndOnlyOneToSevenDaysAreAnnounced() {
        assertEquals(1, TimeUtils.getTimeLevel(1));
        assertEquals(3, TimeUtils.getTimeLevel(3 * DAY));
        // Levels round up: one millisecond past three days gives 4. Seven days passes
        // isValidLevel, while seven days plus one millisecond does not.
        assertEquals(4, TimeUtils.getTimeLevel(3 * DAY + 1));
        assertEquals(0, TimeUtils.getTimeLevel(0));
        assertTrue(TimeUtils.isValidLevel(TimeUtils.getTimeLevel(7 * DAY)));
        assertFalse(TimeUtils.isValidLevel(TimeUtils.getTimeLevel(7 * DAY + 1)));
        assertFalse(TimeUtils.isValidLevel(TimeUtils.getTimeLevel(-DAY)));
    }
}
