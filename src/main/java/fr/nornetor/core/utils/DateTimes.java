package fr.nornetor.core.utils;

import org.joda.time.DateTime;

/**
 * Joda DateTime helpers.
 */
public class DateTimes {

    /** The date written with a Joda pattern, e.g. "dd MMM" */
    public static String simpleFormat(DateTime dateTime, String pattern) {
        return dateTime.toString(pattern);
    }

    public static boolean isSameDay(DateTime first, DateTime second) {
        return first.withZone(second.getZone()).toLocalDate().equals(second.toLocalDate());
    }

    /** "HH:mm" */
    public static String toHoursAndMinutes(DateTime dateTime) {
        return dateTime == null ? "" : dateTime.toString("HH:mm");
    }
}
