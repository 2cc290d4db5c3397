/*
 * Stand-in part: the cyclability queries of the backend stand-in (BackendServer), which stands
 * for the app's backend API server. Streets come from the "streets" collection of data/seed.json;
 * intersections are the points two of those streets share.
 */
package fr.nornetor.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cyclability {

    /** How far from the asked point a street or intersection is still offered, in metres. */
    static final double RADIUS = 300;

    /** The streets passing within RADIUS of the point, nearest first, located at their nearest vertex. */
    static JsonArray streets(BackendData data, Geo.Point point) {
        List<Object[]> found = new ArrayList<>();
        for (JsonObject street : data.get("streets")) {
            List<Geo.Point> line = line(street);
            double best = Double.MAX_VALUE;
            for (int i = 0; i + 1 < line.size(); i++) {
                best = Math.min(best, Geo.distanceToSegment(point, line.get(i), line.get(i + 1)));
            }
            if (best <= RADIUS) {
                Geo.Point nearest = line.get(0);
                for (Geo.Point p : line) {
                    if (Geo.distance(point, p) < Geo.distance(point, nearest)) nearest = p;
                }
                JsonObject answer = street.deepCopy();
                answer.add("location", point(nearest));
                found.add(new Object[]{best, answer});
            }
        }
        return sorted(found);
    }

    /** The points shared by two streets or more, within RADIUS of the point, nearest first. */
    static JsonArray intersections(BackendData data, Geo.Point point) {
        Map<String, List<String>> streetsAt = new LinkedHashMap<>();
        Map<String, Geo.Point> points = new LinkedHashMap<>();
        for (JsonObject street : data.get("streets")) {
            for (Geo.Point p : line(street)) {
                String key = Math.round(p.latitude * 1e5) + ":" + Math.round(p.longitude * 1e5);
                points.put(key, p);
                List<String> names = streetsAt.computeIfAbsent(key, k -> new ArrayList<>());
                String name = BackendData.string(street, "name");
                if (!names.contains(name)) names.add(name);
            }
        }
        List<Object[]> found = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : streetsAt.entrySet()) {
            Geo.Point p = points.get(entry.getKey());
            double d = Geo.distance(point, p);
            if (entry.getValue().size() >= 2 && d <= RADIUS) {
                JsonObject intersection = new JsonObject();
                intersection.addProperty("id", entry.getKey().replace(":", "").replace("-", ""));
                intersection.addProperty("type", "node");
                intersection.addProperty("name", String.join(" / ", entry.getValue()));
                intersection.add("location", point(p));
                found.add(new Object[]{d, intersection});
            }
        }
        return sorted(found);
    }

    static List<Geo.Point> line(JsonObject street) {
        List<Geo.Point> line = new ArrayList<>();
        for (JsonElement e : BackendData.asArray(street.get("linestring"))) {
            JsonObject p = e.getAsJsonObject();
            line.add(new Geo.Point(p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()));
        }
        return line;
    }

    static JsonObject point(Geo.Point p) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", p.latitude);
        o.addProperty("longitude", p.longitude);
        return o;
    }

    private static JsonArray sorted(List<Object[]> found) {
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray array = new JsonArray();
        for (Object[] f : found) array.add((JsonObject) f[1]);
        return array;
    }
}
