package fr.nornetor.core.itinerary.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import fr.geoveloparis.R;

/**
 * The rider profile codes an itinerary can be asked for (how much traffic the rider accepts), in the order the
 * choosers show them.
 */
public class ItineraryBikeProfileUtils {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public static final String BEGINNER = "BEGINNER";
    public static final String MEDIAN = "MEDIAN";
    public static final String EXPERT = "EXPERT";

    protected static final List<String> VALUES = Arrays.asList(BEGINNER, MEDIAN, EXPERT);

    // --- METHODS -----------------------------------------------------------------------------------

    /** The codes, in display order. */
    public static List<String> values() {
        return VALUES;
    }

    /** Position of the code in {@link #values()}, that of MEDIAN when unknown. */
    public static int ordinal(String profile) {
        int index = VALUES.indexOf(profile);
        return index < 0 ? VALUES.indexOf(MEDIAN) : index;
    }

    public static String toReadableString(Context context, String profile) {
        if (BEGINNER.equals(profile)) {
            return context.getString(R.string.itinerary_bike_profile_beginner);
        } else if (EXPERT.equals(profile)) {
            return context.getString(R.string.itinerary_bike_profile_expert);
        }
        return context.getString(R.string.itinerary_bike_profile_median);
    }

    /** Readable names of {@link #values()}, same order. */
    public static String[] toReadableStringArray(Context context) {
        String[] names = new String[VALUES.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = toReadableString(context, VALUES.get(i));
        }
        return names;
    }
}
