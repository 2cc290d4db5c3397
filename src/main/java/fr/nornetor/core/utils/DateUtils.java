/*
 * Formats a java.util.Date as 24-hour "HH:mm" in the default locale; a null date gives "".
 */
package fr.nornetor.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * java.util.Date helpers.
 */
public class DateUtils {

    /** "HH:mm" */
    public static String toHoursAndMinutes(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }
}
