package fr.nornetor.core.utils;

import android.util.Log;

/**
 * The app's log helper. Each line is tagged with the simple name of the class that writes it (an
 * object, a class or a context). Logging is on by default; developer mode turns it on and off, and
 * can let verbose and debug lines through on a release build too.
 */
public class Logs {

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    private static final String TAG_PREFIX = "Nornetor.";

    private static boolean enabled = true;
    private static boolean printOnReleaseBuild = false;
    /** Set by AppUtils.isRelease once the app's debuggable flag is read; until then every level prints */
    private static boolean releaseBuild = false;

    // --- SETTINGS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void enablePrintOnReleaseBuild() {
        printOnReleaseBuild = true;
    }

    static void setReleaseBuild(boolean isRelease) {
        releaseBuild = isRelease;
    }

    // --- LOGS -------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** Logs the name of the calling method */
    public static void method(Object caller) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String methodName = "?";
        // [0] getStackTrace, [1] method, [2] the caller
        if (stack.length > 2) {
            methodName = stack[2].getMethodName();
        }
        print(Log.DEBUG, caller, methodName + "()");
    }

    /** Logs the name of the calling method with a message */
    public static void method(Object caller, String message) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String methodName = "?";
        // [0] getStackTrace, [1] method, [2] the caller
        if (stack.length > 2) {
            methodName = stack[2].getMethodName();
        }
        print(Log.DEBUG, caller, methodName + "(): " + message);
    }

    public static void verbose(Object caller, String message) {
        print(Log.VERBOSE, caller, message);
    }

    public static void debug(Object caller, String message) {
        print(Log.DEBUG, caller, message);
    }

    public static void info(Object caller, String message) {
        print(Log.INFO, caller, message);
    }

    public static void warn(Object caller, String message) {
        print(Log.WARN, caller, message);
    }

    public static void error(Object caller, String message) {
        print(Log.ERROR, caller, message);
    }

    // --- INTERNAL ---------------------------------------------------------------------------------------------------------------------------------------------- //

    static String tag(Object caller) {
        if (caller == null) {
            return TAG_PREFIX + "null";
        }
        Class<?> type = caller instanceof Class ? (Class<?>) caller : caller.getClass();
        // anonymous classes have no simple name: use the enclosing one
        while (type.getSimpleName().isEmpty() && type.getEnclosingClass() != null) {
            type = type.getEnclosingClass();
        }
        return TAG_PREFIX + type.getSimpleName();
    }

    private static void print(int level, Object caller, String message) {
        if (!enabled) {
            return;
        }
        // verbose and debug lines stay out of a release build unless asked for
        if (releaseBuild && !printOnReleaseBuild && level < Log.INFO) {
            return;
        }
        Log.println(level, tag(caller), message == null ? "null" : message);
    }
}
