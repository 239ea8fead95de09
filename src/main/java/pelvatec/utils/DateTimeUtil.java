package pelvatec.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtil {

    /**
     * Tried in this order; the first pattern that parses wins, so ambiguous inputs resolve to the
     * earliest entry.
     */
    public static final List<String> SUPPORTED_PATTERNS =
            Arrays.asList(
                    "E MMM dd HH:mm:ss Z yyyy",
                    "dd/MM/yyyy",
                    "yyyy-MM-dd"
            );

    /**
     * Built from SUPPORTED_PATTERNS so the two lists stay index-aligned.
     */
    public static final List<DateTimeFormatter> SUPPORTED_FORMATS =
            SUPPORTED_PATTERNS.stream()
                    .map(DateTimeFormat::forPattern)
                    .collect(Collectors.toList());

    public static final String DEFAULT_DATE_TIME_PATTERN = "dd/MM/yyyy";

    public static final String DATE_TIME_YYYY_MM_DD_PATTERN = "yyyy-MM-dd";

    public static final DateTimeFormatter DATE_TIME_YYYY_MM_DD_FORMAT =
            DateTimeFormat.forPattern(DATE_TIME_YYYY_MM_DD_PATTERN);

    public static final DateTimeFormatter DEFAULT_DATE_TIME_FORMAT =
            DateTimeFormat.forPattern(DEFAULT_DATE_TIME_PATTERN);


    /**
     * Parses the given time with the supported formats.
     *
     * @param time   String representation of a time
     * @param zoneId Time zone which should be applied to the time
     * @return Epoch time, if possible
     */
    public static Optional<Long> toEpochTime(Object time, String zoneId) {
        return toEpochTime(time, zoneId, SUPPORTED_FORMATS);
    }

    /**
     * Parses the given String with the given formats. It returns the epochTime of the first given format which parses
     * the String correctly into an epoch time.
     *
     * @param time            String representation of a time
     * @param zoneId          Time zone which should be applied to the time
     * @param dateTimeFormats List of DateTimeFormat's which is used to parse the given time
     * @return Epoch time, if possible
     */
    public static Optional<Long> toEpochTime(Object time, String zoneId, List<DateTimeFormatter> dateTimeFormats) {
        return toEpochTime(time, zoneId, dateTimeFormats, DayMargin.NO_MARGIN);
    }

    /**
     * Parses the given String with the given formats. It returns the epochTime of the first given format which parses
     * the String correctly into an epoch time.
     *
     * @param time            String representation of a time
     * @param zoneId          Time zone which should be applied to the time
     * @param dateTimeFormats List of DateTimeFormat's which is used to parse the given time
     * @return Epoch time, if possible
     */
    public static Optional<Long> toEpochTime(Object time, String zoneId, List<DateTimeFormatter> dateTimeFormats, DayMargin margin) {
        Optional<Long> epochTime = Optional.empty();
        if (time != null) {
            // A Long is taken as an epoch time already and returned without applying zone or
            // margin.
            if (time instanceof Long)
                return Optional.of((Long) time);
            else {
                String timeString = time.toString();
                try {
                    // Numeric strings such as "1500000000000" are treated as epoch millis before
                    // any date pattern is tried, so no margin is applied to them.
                    return Optional.of(Long.parseLong(timeString));
                } catch (Exception ignored) {
                }

                for (DateTimeFormatter f : dateTimeFormats) {
                    try {
                        // Parse failures are swallowed so the next format can be tried; if none
                        // matches the result is empty.
                        epochTime = toEpochTime(timeString, f, zoneId, margin);
                    } catch (Exception ignored) {
                    }
                    if (epochTime.isPresent())
                        return epochTime;
                }
            }
        }
        // Empty when time is null or no format matched.
        return epochTime;
    }

    /**
     * toEpochTime with no margin
     *
     * @param date       String representation of a time
     * @param formatter  DateTimeFormat which is used to parse the given time
     * @param zoneId     Time zone which should be applied to the time
     * @return Epoch time, if possible
     */
    public static Optional<Long> toEpochTime(String date, DateTimeFormatter formatter, String zoneId) {

        return toEpochTime(date, formatter, zoneId, DayMargin.NO_MARGIN);
    }

    /**
     * toEpochTime for YYYY-MM-DD format with NO MARGIN
     *
     * @param date       String representation of a time
     * @param zoneId     Time zone which should be applied to the time
     * @return Epoch time, if possible
     */
    public static Optional<Long> toEpochTimeFromYYYYMMDDFormat(String date, String zoneId) {

        return toEpochTime(date, DATE_TIME_YYYY_MM_DD_FORMAT, zoneId);
    }

    /**
     * Transforms a String representation of a time to an epoch time
     *
     * @param time      String representation of a time
     * @param formatter DateTimeFormat which is used to parse the given time
     * @param zoneId    Time zone which should be applied to the time
     * @return Epoch time, if possible
     */
    public static Optional<Long> toEpochTime(String time, DateTimeFormatter formatter, String zoneId, DayMargin margin) {
        try {
            // An unknown zoneId makes forID throw, which is caught below and yields empty rather
            // than an exception.
            DateTime epochTime = DateTime.parse(time, formatter.withZone(DateTimeZone.forID(zoneId)));

            // With END_OF_DAY a date such as "2020-01-31" parsed at midnight becomes 23:59:59.999
            // of that same day in the given zone.
            switch (margin) {
                case NO_MARGIN:
                    break;
                case END_OF_DAY:
                    // adds one day, and subtracts one Millisecond to get the last millisecond of the day
                    epochTime = epochTime.plusDays(1).minusMillis(1);
                    break;
            }
            return Optional.of(epochTime.getMillis());
        } catch (Exception ignored) {
        }
        // Returned for any parse or zone error; callers never see an exception from this method.
        return Optional.empty();
    }

    /**
     * Transforms an epochTime to a String representation of a time with the given format and timeZone
     *
     * @param epochTime Epoch time
     * @param format    DateTimeFormat which is used to format the given time
     * @param zoneId    Time zone which should be applied to the time
     * @return String representation of a time
     */
    public static <T> String formatDateTime(T epochTime, DateTimeFormatter format, String zoneId) {
        // Accepts any type whose toString is a decimal long, for example a Long or a numeric
        // String; anything else throws NumberFormatException.
        return new DateTime(Long.parseLong(epochTime.toString()), DateTimeZone.forID(zoneId)).toString(format);
    }

    /**
     * Transforms an epochTime to a String representation of a time in the YYYY-MM-DD format
     * with the given format and timeZone
     *
     * @param epochTime Epoch time
     * @param zoneId    Time zone which should be applied to the time
     * @return String representation of a time
     */
    public static <T> String formatDateTimeToYYYYMMDD(T epochTime, String zoneId) {
        return formatDateTime(epochTime, DATE_TIME_YYYY_MM_DD_FORMAT, zoneId);
    }


    public static String formatDateTimeToMMMddHHmmss(final DateTime d, final DateTimeZone zone) {
        // A null date gives null instead of throwing; the formatter is built on each call.
        return d == null ? null : d.toDateTime(zone).toString(DateTimeFormat.forPattern("MMM dd HH:mm:ss"));
    }

    /**
     * Controls whether a parsed date maps to the first or the last millisecond of that day.
     */
    public enum DayMargin {
        NO_MARGIN,
        END_OF_DAY
    }

}
