/*
 * Stand-in for the backend's route computing (part of BackendServer, which stands for the app's
 * backend API server). A plain stand-in, not a router: for the requested waypoints, transport
 * modes and speed, each leg goes along the parallel of its start, then along the meridian of its
 * end, so every itinerary passes through the waypoints, has real distances and durations, and
 * gets one instruction per turn point.
 */
package fr.nornetor.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class RouteStandIn {

    static final double PEDESTRIAN_SPEED = 5;   // km/h
    static final double DEFAULT_BIKE_SPEED = 15; // km/h

    private static long lastId;

    /** The itineraries for a request: one per requested transport mode. */
    static JsonArray compute(BackendData data, JsonObject request) {
        List<Geo.Point> waypoints = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (JsonElement e : BackendData.asArray(request.get("waypoints"))) {
            JsonObject w = e.getAsJsonObject();
            if (!w.has("latitude") || !w.has("longitude")) throw new Http.Reply(400, "a waypoint has no position");
            waypoints.add(new Geo.Point(w.get("latitude").getAsDouble(), w.get("longitude").getAsDouble()));
            titles.add(BackendData.string(w, "title"));
        }
        if (waypoints.size() < 2) throw new Http.Reply(400, "two waypoints or more are required");
        List<String> modes = new ArrayList<>();
        for (JsonElement e : BackendData.asArray(request.get("transportModes"))) modes.add(e.getAsString());
        if (modes.isEmpty()) modes.add("BIKE");
        double bikeSpeed = request.has("bikeAverageSpeed") && request.get("bikeAverageSpeed").getAsDouble() > 0
                ? request.get("bikeAverageSpeed").getAsDouble() : DEFAULT_BIKE_SPEED;
        String bikeType = BackendData.string(request, "bikeType");
        String bikeProfile = BackendData.string(request, "bikeProfile");

        JsonArray itineraries = new JsonArray();
        for (String mode : modes) {
            JsonArray sections = new JsonArray();
            if ("BIKE".equals(mode) && "SHARED".equals(bikeType)) {
                JsonObject from = nearestStation(data, waypoints.get(0));
                JsonObject to = nearestStation(data, waypoints.get(waypoints.size() - 1));
                if (from == null || to == null || from == to) throw new Http.Reply(404, "no shared bike station on the way");
                Geo.Point fromPoint = new Geo.Point(BackendData.lat(from), BackendData.lng(from));
                Geo.Point toPoint = new Geo.Point(BackendData.lat(to), BackendData.lng(to));
                List<Geo.Point> middle = new ArrayList<>(waypoints.subList(1, waypoints.size() - 1));
                middle.add(0, fromPoint);
                middle.add(toPoint);
                String fromName = BackendData.string(from, "name"), toName = BackendData.string(to, "name");
                sections.add(titled(section(data, "PEDESTRIAN", listOf(waypoints.get(0), fromPoint), PEDESTRIAN_SPEED, null), titles.get(0), fromName));
                JsonObject bikeDetails = bikeDetails("SHARED", bikeProfile, bikeSpeed);
                JsonObject stations = new JsonObject();
                stations.add("from", stationChoice(data, from));
                stations.add("to", stationChoice(data, to));
                bikeDetails.add("bikeStations", stations);
                JsonObject bike = section(data, "BIKE", middle, bikeSpeed, bikeDetails);
                JsonObject provider = BackendData.byId(data.get("bike_station_providers"), BackendData.string(from, "providerId"));
                if (provider != null) bike.add("bikeSharingSystemName", provider.get("name"));
                sections.add(titled(bike, fromName, toName));
                sections.add(titled(section(data, "PEDESTRIAN", listOf(toPoint, waypoints.get(waypoints.size() - 1)), PEDESTRIAN_SPEED, null), toName, titles.get(titles.size() - 1)));
            } else {
                double speed = "PEDESTRIAN".equals(mode) ? PEDESTRIAN_SPEED : bikeSpeed;
                JsonObject bikeDetails = "BIKE".equals(mode) ? bikeDetails(bikeType != null ? bikeType : "REGULAR", bikeProfile, bikeSpeed) : null;
                sections.add(titled(section(data, mode, waypoints, speed, bikeDetails), titles.get(0), titles.get(titles.size() - 1)));
            }
            JsonObject itinerary = new JsonObject();
            // Ids come from one static counter shared by all requests, so they keep rising for as
            // long as the process lives.
            itinerary.addProperty("id", String.valueOf(++lastId));
            JsonArray ws = new JsonArray();
            for (JsonElement e : BackendData.asArray(request.get("waypoints"))) ws.add(e);
            itinerary.add("waypoints", ws);
            long distance = 0, duration = 0;
            for (JsonElement s : sections) {
                distance += s.getAsJsonObject().get("distance").getAsLong();
                duration += s.getAsJsonObject().get("duration").getAsLong();
            }
            JsonObject distances = new JsonObject();
            distances.addProperty("total", distance);
            itinerary.add("distances", distances);
            itinerary.addProperty("duration", duration);
            itinerary.add("sections", sections);
            itinerary.add("bounds", bounds(sections));
            itineraries.add(itinerary);
        }
        return itineraries;
    }

    private static JsonObject bikeDetails(String bikeType, String profile, double speed) {
        JsonObject details = new JsonObject();
        details.addProperty("bikeType", bikeType);
        details.addProperty("profile", profile != null ? profile : "MEDIAN");
        details.addProperty("averageSpeed", Math.round(speed));
        return details;
    }

    /** The station chosen, and the other open stations within 500 m of it. */
    private static JsonObject stationChoice(BackendData data, JsonObject station) {
        JsonObject choice = new JsonObject();
        choice.add("selected", station.get("id"));
        JsonArray near = new JsonArray();
        for (JsonObject other : data.get("bike_stations")) {
            if (other != station && Geo.distance(BackendData.lat(station), BackendData.lng(station), BackendData.lat(other), BackendData.lng(other)) <= 500) {
                near.add(other.get("id"));
            }
        }
        choice.add("near", near);
        return choice;
    }

    private static JsonObject bounds(JsonArray sections) {
        double west = 180, east = -180, north = -90, south = 90;
        for (JsonElement s : sections) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("geometry")) {
                double lat = e.getAsJsonObject().get("latitude").getAsDouble();
                double lng = e.getAsJsonObject().get("longitude").getAsDouble();
                west = Math.min(west, lng);
                east = Math.max(east, lng);
                north = Math.max(north, lat);
                south = Math.min(south, lat);
            }
        }
        JsonObject bounds = new JsonObject();
        bounds.addProperty("west", west);
        bounds.addProperty("east", east);
        bounds.addProperty("north", north);
        bounds.addProperty("south", south);
        return bounds;
    }

    private static List<Geo.Point> listOf(Geo.Point a, Geo.Point b) {
        List<Geo.Point> list = new ArrayList<>();
        list.add(a);
        list.add(b);
        return list;
    }

    private static JsonObject nearestStation(BackendData data, Geo.Point p) {
        JsonObject best = null;
        // Only stations closer than 3000 m count. A waypoint farther than that from every station
        // gives null, and a shared-bike request then fails with 404.
        double bestDistance = 3000;
        for (JsonObject station : data.get("bike_stations")) {
            double d = Geo.distance(p.latitude, p.longitude, BackendData.lat(station), BackendData.lng(station));
            if (d < bestDistance) {
                bestDistance = d;
                best = station;
            }
        }
        return best;
    }

    /** One section through the given points, with its geometry, length, time and instructions. */
    private static JsonObject section(BackendData data, String mode, List<Geo.Point> through, double speedKmh, JsonObject bikeDetails) {
        // geometry: for each leg, a corner where the leg turns from east-west to north-south
        List<Geo.Point> geometry = new ArrayList<>();
        geometry.add(through.get(0));
        for (int i = 1; i < through.size(); i++) {
            Geo.Point a = through.get(i - 1);
            Geo.Point b = through.get(i);
            // Each leg becomes at most two straight runs, first along the start's latitude and
            // then along the end's longitude, whatever streets lie between, where a route backend
            // follows the road network. A corner within 5 m of either end is dropped. An end
            // within 0.5 m of the last kept point is skipped.
            Geo.Point corner = new Geo.Point(a.latitude, b.longitude);
            if (Geo.distance(a, corner) > 5 && Geo.distance(corner, b) > 5) geometry.add(corner);
            if (Geo.distance(geometry.get(geometry.size() - 1), b) > 0.5) geometry.add(b);
        }
        double metresPerSecond = speedKmh / 3.6;

        JsonArray instructions = new JsonArray();
        double total = 0;
        double sinceLast = 0;
        for (int i = 0; i < geometry.size(); i++) {
            if (i > 0) {
                double d = Geo.distance(geometry.get(i - 1), geometry.get(i));
                total += d;
                sinceLast += d;
            }
            String type;
            if (i == 0) {
                type = "HEAD_ON";
            } else if (i == geometry.size() - 1) {
                type = "REACHED_YOUR_DESTINATION";
            } else {
                double turn = Geo.bearing(geometry.get(i), geometry.get(i + 1)) - Geo.bearing(geometry.get(i - 1), geometry.get(i));
                turn = ((turn + 540) % 360) - 180;
                String side = turn > 0 ? "RIGHT" : "LEFT";
                double angle = Math.abs(turn);
                if (angle < 20) type = "GO_STRAIGHT";
                else if (angle < 60) type = "TURN_SLIGHT_" + side;
                else if (angle < 135) type = "TURN_" + side;
                else if (angle < 170) type = "TURN_SHARP_" + side;
                else type = "U_TURN";
            }
            JsonObject instruction = new JsonObject();
            instruction.addProperty("index", i);
            instruction.addProperty("type", type);
            instruction.addProperty("indexInGeometry", i);
            instruction.addProperty("distanceFromPreviousInstruction", Math.round(sinceLast));
            if (i + 1 < geometry.size()) {
                Geo.Point a = geometry.get(i), b = geometry.get(i + 1);
                instruction.addProperty("roadName", roadName(data, new Geo.Point((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)));
                // The road type depends only on the mode: FOOTWAY for walking and CYCLE_LANE for
                // any other mode. It is never read from road data.
                instruction.addProperty("roadType", "PEDESTRIAN".equals(mode) ? "FOOTWAY" : "CYCLE_LANE");
            }
            instructions.add(instruction);
            sinceLast = 0;
        }

        JsonObject section = new JsonObject();
        section.addProperty("transportMode", mode);
        JsonArray sectionWaypoints = new JsonArray();
        sectionWaypoints.add(waypoint(through.get(0)));
        sectionWaypoints.add(waypoint(through.get(through.size() - 1)));
        section.add("waypoints", sectionWaypoints);
        JsonArray points = new JsonArray();
        for (Geo.Point p : geometry) points.add(Cyclability.point(p));
        section.add("geometry", points);
        section.addProperty("distance", Math.round(total));
        // Duration is distance over one constant speed, with no stops, slopes or traffic. For
        // example, 1500 m at 15 km/h (about 4.1667 m/s) gives 360 s.
        section.addProperty("duration", Math.round(total / metresPerSecond));
        section.add("instructions", instructions);
        if (bikeDetails != null) section.add("bikeDetails", bikeDetails);
        return section;
    }

    /** The section's first and last waypoints get these titles (the requested waypoints' or the stations' names). */
    private static JsonObject titled(JsonObject section, String first, String last) {
        JsonArray ends = section.getAsJsonArray("waypoints");
        if (first != null) ends.get(0).getAsJsonObject().addProperty("title", first);
        if (last != null) ends.get(ends.size() - 1).getAsJsonObject().addProperty("title", last);
        return section;
    }

    private static JsonObject waypoint(Geo.Point p) {
        return Cyclability.point(p);
    }

    /** The street of the nearest gazetteer entry within 500 m, else an empty name. */
    private static String roadName(BackendData data, Geo.Point p) {
        String name = "";
        double best = 500;
        for (JsonObject entry : data.get("gazetteer")) {
            double d = Geo.distance(p.latitude, p.longitude, BackendData.lat(entry), BackendData.lng(entry));
            String street = BackendData.string(entry, "street");
            if (d < best && street != null) {
                best = d;
                name = street;
            }
        }
        return name;
    }
}
