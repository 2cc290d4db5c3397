package fr.nornetor.core.common;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * A list of instants (e.g. the times along a trace).
 * Its string form, which the database stores, is the ISO-8601 instants separated by commas (see {@link #parse(String)}).
 */
public class DateTimeList extends ArrayList<DateTime> {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (DateTime value : this) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /** Reads the form written by {@link #toString()}, keeping each instant's offset. Null gives null. */
    public static DateTimeList parse(String value) {
        if (value == null) {
            return null;
        }
        DateTimeList values = new DateTimeList();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                values.add(DateTime.parse(item.trim()));
            }
        }
        return values;
    }
}
