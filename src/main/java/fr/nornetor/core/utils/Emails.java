/*
 * Checks whether a string is a well-formed e-mail address.
 */
package fr.nornetor.core.utils;

import android.util.Patterns;

/**
 * E-mail address checks.
 */
public class Emails {

    public static boolean isValid(String email) {
        // Null is invalid, and matches() needs the whole string to fit the pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
