/*
 * Reads and writes typed values in the app's default SharedPreferences, with fallbacks taken from
 * two parallel string-array resources. Each getter asks getDefault for the key's listed default,
 * parses it into its type, and passes it to SharedPreferences as the fallback. getDefault builds
 * its key-to-value map on the first call, and every later call shares that map. Objects go through
 * editString as JSON made by GsonBuilders' instance, and getObject reads them back without any
 * listed default.
 */
package fr.nornetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import fr.geoveloparis.R;
import fr.nornetor.core.common.webservices.adapters.GsonBuilders;

/**
 * The app's preferences, kept in the default SharedPreferences (the store the settings screens
 * write too). A key never written reads as its default: the one listed in R.array.prefs_default_keys
 * / R.array.prefs_default_values (the settings screens' defaults), else false, 0 or "".
 * Objects are stored as JSON.
 */
public class Prefs {

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    private static Map<String, String> defaults;

    // --- BOOLEANS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    public static boolean getBoolean(Context context, String key) {
        String defaultValue = getDefault(context, key);
        // Boolean.parseBoolean is true only for "true", in any case, so a listed default such as
        // "yes" reads as false.
        return get(context).getBoolean(key, defaultValue != null && Boolean.parseBoolean(defaultValue));
    }

    /**
     * apply updates the in-memory store at once and writes to disk in the background, so no write
     * failure is reported to the caller.
     */
    public static void editBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    // --- STRINGS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static String getString(Context context, String key) {
        String defaultValue = getDefault(context, key);
        return get(context).getString(key, defaultValue != null ? defaultValue : "");
    }

    public static void editString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    // --- NUMBERS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static int getInt(Context context, String key) {
        String defaultValue = getDefault(context, key);
        // A listed default must be a decimal int such as "15". Because the fallback is parsed
        // before the store is read, anything else makes Integer.parseInt throw
        // NumberFormatException even when a value is stored.
        return get(context).getInt(key, defaultValue != null ? Integer.parseInt(defaultValue) : 0);
    }

    public static void editInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        String defaultValue = getDefault(context, key);
        // The same rule holds for long defaults, which are parsed with Long.parseLong.
        return get(context).getLong(key, defaultValue != null ? Long.parseLong(defaultValue) : 0L);
    }

    public static void editLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    // --- OBJECTS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    /** The object stored under the key, or null when there is none */
    public static <T> T getObject(Context context, String key, Class<T> type) {
        // Reads with a null fallback straight from the store, so the listed defaults never apply
        // to objects.
        String json = get(context).getString(key, null);
        // An empty string counts as nothing stored and is never handed to Gson.
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Errors from Gson while parsing the stored text are not caught here.
        return GsonBuilders.getInstance().fromJson(json, type);
    }

    public static void editObject(Context context, String key, Object value) {
        editString(context, key, GsonBuilders.getInstance().toJson(value));
    }

    // --- REMOVAL ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static void unset(Context context, String key) {
        get(context).edit().remove(key).apply();
    }

    // --- INTERNAL ---------------------------------------------------------------------------------------------------------------------------------------------- //

    private static SharedPreferences get(Context context) {
        // Falls back to the given context only when getApplicationContext returns null; either
        // context reaches the package's default preferences.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * synchronized so that two threads making the first call do not both build the map. The map is
     * built from the Resources of the first caller's context.
     */
    private static synchronized String getDefault(Context context, String key) {
        if (defaults == null) {
            Resources resources = context.getResources();
            String[] keys = resources.getStringArray(R.array.prefs_default_keys);
            String[] values = resources.getStringArray(R.array.prefs_default_values);
            Map<String, String> map = new HashMap<>();
            // The arrays are paired by index, and the loop stops at the shorter one. A key listed
            // twice keeps its later value. For example, keys [a, b, c] and values [1, 2] give
            // {a=1, b=2}.
            for (int i = 0; i < keys.length && i < values.length; i++) {
                map.put(keys[i], values[i]);
            }
            // The field is set only once the map is full, so no caller ever sees a partial map.
            defaults = map;
        }
        return defaults.get(key);
    }
}
