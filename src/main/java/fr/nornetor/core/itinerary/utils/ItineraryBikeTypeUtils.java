package fr.nornetor.core.itinerary.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import fr.geoveloparis.R;

/**
 * The bike type codes an itinerary can be asked for, in the order the choosers show them.
 */
public class ItineraryBikeTypeUtils {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public static final String REGULAR = "REGULAR";
    public static final String SHARED = "SHARED";

    protected static final List<String> VALUES = Arrays.asList(REGULAR, SHARED);

    // --- METHODS -----------------------------------------------------------------------------------

    /** The codes, in display order. */
    public static List<String> values() {
        return VALUES;
    }

    /** Position of the code in {@link #values()}, 0 when unknown. */
    public static int ordinal(String bikeType) {
        int index = VALUES.indexOf(bikeType);
        return index < 0 ? 0 : index;
    }

    public static String toReadableString(Context context, String bikeType) {
        if (SHARED.equals(bikeType)) {
            return context.getString(R.string.itinerary_bike_type_shared);
        }
        return context.getString(R.string.itinerary_bike_type_regular);
    }

    /** Readable names of {@link #values()}, same order. */
    public static String[] toReadableStringArray(Context context) {
        String[] names = new String[VALUES.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = toReadableString(context, VALUES.get(i));
        }
        return names;
    }

    public static int toImageResource(String bikeType) {
        if (SHARED.equals(bikeType)) {
            return R.drawable.gv_ic_bike_type_shared;
        }
        return R.drawable.gv_ic_bike_type_regular;
    }
}
