package fr.nornetor.core.utils;

/**
 * Splits the texts made by Distances and Durations into their value and their unit.
 */
public class StringsUtils {

    /** "1.2 km" gives {"1.2", "km"}; the unit is what follows the last space */
    public static String[] splitDistanceValueAndLastUnit(String formattedDistance) {
        return splitAtLastSpace(formattedDistance);
    }

    /** "25 min" gives {"25", "min"}, "1:05 h" gives {"1:05", "h"} */
    public static String[] splitDurationValueAndUnit(String formattedDuration) {
        return splitAtLastSpace(formattedDuration);
    }

    private static String[] splitAtLastSpace(String text) {
        if (text == null) {
            return new String[]{"", ""};
        }
        String trimmed = text.trim();
        int index = trimmed.lastIndexOf(' ');
        if (index < 0) {
            return new String[]{trimmed, ""};
        }
        return new String[]{trimmed.substring(0, index).trim(), trimmed.substring(index + 1)};
    }
}
