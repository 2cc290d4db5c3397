/*
 * Stand-in for the Facebook sign-in service (Facebook Android SDK): a sign-in error.
 * The sign-in is a plain stand-in: it hands over an access token of this device's own, which the backend
 * stand-in checks; no Facebook host is called.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
