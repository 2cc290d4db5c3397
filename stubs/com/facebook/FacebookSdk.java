/*
 * Stand-in for the Facebook sign-in service (Facebook Android SDK): the SDK set-up, keeping the application context.
 * The sign-in is a plain stand-in: it hands over an access token of this device's own, which the backend
 * stand-in checks; no Facebook host is called.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {

    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    /** Where the SDK keeps the signed-in token */
    static SharedPreferences preferences() {
        return context.getSharedPreferences("com.facebook.AccessTokenManager", Context.MODE_PRIVATE);
    }
}
