package fr.nornetor.core.utils;

import android.util.Log;

/**
 * Where the app reports the exceptions it catches: each one is logged with its stack trace.
 */
public class ExceptionsHandler {

    public static void handle(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Logs.error(ExceptionsHandler.class, throwable.toString() + "\n" + Log.getStackTraceString(throwable));
    }
}
