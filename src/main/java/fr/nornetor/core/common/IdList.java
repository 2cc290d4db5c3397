package fr.nornetor.core.common;

import java.util.ArrayList;

/**
 * A list of object ids that can travel as one serializable argument.
 * Its string form is the ids separated by commas (see {@link #parse(String)}).
 */
public class IdList extends ArrayList<Long> {

    /** The ids as a plain array, same order. */
    public long[] asArray() {
        long[] ids = new long[size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = get(i);
        }
        return ids;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Long id : this) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /** Reads the form written by {@link #toString()}. Null gives null. */
    public static IdList parse(String value) {
        if (value == null) {
            return null;
        }
        IdList ids = new IdList();
        for (String id : value.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }
}
