/*
 * Checks DateTimeUtil's conversions between date text, zone ids and epoch milliseconds, with every
 * expected value derived from one base constant by fixed offsets.
 */
package pelvatec.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/**
 * Parsing the supported patterns and numbers to epoch millis, and formatting back.
 */
public class DateTimeUtilTest {

    private static final long JAN_31_2020_UTC = 1580428800000L;
    /**
     * Dhaka is six hours ahead of UTC, so its local midnight is six hours earlier in epoch millis.
     */
    private static final long JAN_31_2020_DHAKA = JAN_31_2020_UTC - 6 * 3600_000L;

    @Test
    public void parsesEachSupportedPattern() {
        // 01:02:03 adds 3,723 seconds (3,600 + 120 + 3), i.e. 3,723,000 ms.
        assertEquals(Optional.of(JAN_31_2020_UTC + 3723_000L), DateTimeUtil.toEpochTime("Fri Jan 31 01:02:03 +0000 2020", "UTC"));
        assertEquals(Optional.of(JAN_31_2020_DHAKA), DateTimeUtil.toEpochTime("31/01/2020", "Asia/Dhaka"));
        assertEquals(Optional.of(JAN_31_2020_DHAKA), DateTimeUtil.toEpochTime("2020-01-31", "Asia/Dhaka"));
        assertEquals(Optional.of(JAN_31_2020_UTC), DateTimeUtil.toEpochTimeFromYYYYMMDDFormat("2020-01-31", "UTC"));
    }

    @Test
    public void endOfDayIsTheDaysLastMillisecond() {
        // 86,399,999 ms is one day (86,400,000 ms) minus one, the last millisecond of that day.
        assertEquals(Optional.of(JAN_31_2020_UTC + 86_399_999L),
                DateTimeUtil.toEpochTime("31/01/2020", "UTC", DateTimeUtil.SUPPORTED_FORMATS, DateTimeUtil.DayMargin.END_OF_DAY));
    }

    @Test
    public void numbersAreAlreadyEpochMillis() {
        assertEquals(Optional.of(1500000000000L), DateTimeUtil.toEpochTime("1500000000000", "UTC"));
        // A Long input comes back unchanged even with no formats and END_OF_DAY.
        assertEquals(Optional.of(42L), DateTimeUtil.toEpochTime(42L, "UTC", List.of(), DateTimeUtil.DayMargin.END_OF_DAY));
    }

    @Test
    public void unparseableGivesEmpty() {
        assertEquals(Optional.empty(), DateTimeUtil.toEpochTime("31.01.2020", "UTC"));
        assertEquals(Optional.empty(), DateTimeUtil.toEpochTime(null, "UTC"));
        // An unknown zone id also yields empty, not an exception.
        assertEquals(Optional.empty(), DateTimeUtil.toEpochTime("2020-01-31", "Not/AZone"));
    }

    @Test
    public void formatsBack() {
        assertEquals("2020-01-31", DateTimeUtil.formatDateTimeToYYYYMMDD(JAN_31_2020_DHAKA, "Asia/Dhaka"));
        // Formatted in UTC, the Dhaka midnight falls six hours earlier, on the previous day, which
        // the expected string shows.
        assertEquals("30/01/2020", DateTimeUtil.formatDateTime(String.valueOf(JAN_31_2020_DHAKA), DateTimeUtil.DEFAULT_DATE_TIME_FORMAT, "UTC"));
        // In Dhaka, UTC midnight reads as 06:00:00 local time.
        assertEquals("Jan 31 06:00:00", DateTimeUtil.formatDateTimeToMMMddHHmmss(new DateTime(JAN_31_2020_UTC), DateTimeZone.forID("Asia/Dhaka")));
    }
}
