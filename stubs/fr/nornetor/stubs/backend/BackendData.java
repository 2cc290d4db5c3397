/*
 * Stand-in part: the data of the backend stand-in (BackendServer), which stands for the app's
 * backend API server. Holds one list of JSON objects per collection, loaded from the seed files
 * data/seed.json and data/gazetteer.json, and everything posted since.
 */
package fr.nornetor.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class BackendData {

    private static final String BASE = "fr/nornetor/stubs/backend/data/";

    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();

    static BackendData load() {
        BackendData data = new BackendData();
        data.reload();
        return data;
    }

    void reload() {
        collections.clear();
        lastIds.clear();
        for (String file : new String[]{"seed.json", "gazetteer.json"}) {
            byte[] bytes = resource(file);
            if (bytes == null) throw new IllegalStateException("seed file missing: " + BASE + file);
            JsonObject seed = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                List<JsonObject> list = get(entry.getKey());
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    JsonObject object = element.getAsJsonObject();
                    list.add(object);
                    if (object.has("id") && object.get("id").isJsonPrimitive()) {
                        try {
                            lastIds.put(entry.getKey(), Math.max(lastIds.getOrDefault(entry.getKey(), 0L), object.get("id").getAsLong()));
                        } catch (NumberFormatException e) {
                            // a textual id: not numbered
                        }
                    }
                }
            }
        }
    }

    List<JsonObject> get(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    /** Stores an object under the next id of its collection. */
    JsonObject insert(String collection, JsonObject object) {
        long id = lastIds.getOrDefault(collection, 0L) + 1;
        lastIds.put(collection, id);
        object.addProperty("id", id);
        get(collection).add(object);
        return object;
    }

    static byte[] resource(String name) {
        try (InputStream in = BackendData.class.getClassLoader().getResourceAsStream(BASE + name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // --- FIELDS OF THE OBJECTS ------------------------------------------------------------------

    static JsonObject byId(List<JsonObject> objects, String id) {
        if (id == null) return null;
        for (JsonObject object : objects) {
            if (matches(object, "id", id)) return object;
        }
        return null;
    }

    static boolean matches(JsonObject object, String key, Object value) {
        String s = string(object, key);
        return s != null && value != null && normalizeNumber(s).equals(normalizeNumber(String.valueOf(value)));
    }

    private static String normalizeNumber(String s) {
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    static String string(JsonObject object, String key) {
        if (object == null) return null;
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    /** The position of an object: its own latitude/longitude, or those of its location object. */
    static double lat(JsonObject object) {
        return coordinate(object, "latitude");
    }

    static double lng(JsonObject object) {
        return coordinate(object, "longitude");
    }

    private static double coordinate(JsonObject object, String key) {
        if (object.has(key)) return object.get(key).getAsDouble();
        for (String holder : new String[]{"location", "geoPoint", "point"}) {
            if (object.has(holder) && object.get(holder).isJsonObject()) {
                return object.getAsJsonObject(holder).get(key).getAsDouble();
            }
        }
        throw new Http.Reply(500, "object without " + key);
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static JsonArray asArray(JsonElement element) {
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }
}
