package fr.nornetor.core.utils;

import java.util.Locale;

/**
 * Duration formatting: a duration in seconds as the app shows it ("45 s", "25 min", "1 h 05 min").
 */
public class Durations {

    public static String format(long seconds) {
        return format(seconds, true);
    }

    /**
     * @param detailed when false, an hour or more reads with one unit only ("1:05 h"), so that the
     *                 value and its unit can be told apart at the last space
     */
    public static String format(long seconds, boolean detailed) {
        if (seconds < 60) {
            return Math.max(seconds, 0) + " s";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + " min";
        }
        long hours = minutes / 60;
        long remainingMinutes = minutes % 60;
        if (detailed) {
            return String.format(Locale.getDefault(), "%d h %02d min", hours, remainingMinutes);
        }
        return String.format(Locale.getDefault(), "%d:%02d h", hours, remainingMinutes);
    }
}
