package fr.nornetor.core.common;

import java.util.ArrayList;

/**
 * A list of numbers (e.g. the speeds along a trace).
 * Its string form, which the database stores, is the values separated by commas (see {@link #parse(String)}).
 */
public class DoubleList extends ArrayList<Double> {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Double value : this) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /** Reads the form written by {@link #toString()}. Null gives null. */
    public static DoubleList parse(String value) {
        if (value == null) {
            return null;
        }
        DoubleList values = new DoubleList();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                values.add(Double.parseDouble(item.trim()));
            }
        }
        return values;
    }
}
