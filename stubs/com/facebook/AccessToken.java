/*
 * Stand-in for the Facebook sign-in service (Facebook Android SDK): the token of the signed-in account, kept for the next sign-ins.
 * The sign-in is a plain stand-in: it hands over an access token of this device's own, which the backend
 * stand-in checks; no Facebook host is called.
 */
package com.facebook;

public class AccessToken {

    private static final String KEY = "token";

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = FacebookSdk.preferences().getString(KEY, null);
        return token == null ? null : new AccessToken(token);
    }

    static void setCurrentAccessToken(AccessToken accessToken) {
        FacebookSdk.preferences().edit().putString(KEY, accessToken.token).apply();
    }
}
