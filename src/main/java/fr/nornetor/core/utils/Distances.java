package fr.nornetor.core.utils;

import java.util.Locale;

/**
 * Distance formatting: a distance in metres as the app shows it, value and unit separated by a
 * space ("850 m", "1.2 km", "12 km").
 */
public class Distances {

    public static String format(double meters) {
        long roundedMeters = Math.round(meters);
        if (roundedMeters < 1000) {
            return roundedMeters + " m";
        }
        double kilometers = meters / 1000d;
        if (kilometers < 10) {
            String value = String.format(Locale.getDefault(), "%.1f", kilometers);
            // 9.96 km reads 10.0: show it as the next range does
            if (Math.round(kilometers * 10) < 100) {
                return value + " km";
            }
        }
        return Math.round(kilometers) + " km";
    }
}
