package fr.nornetor.core.utils;

/**
 * String helpers.
 */
public class Strings {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
