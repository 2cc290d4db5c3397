/*
 * Stand-in for the app's backend API server (the `nornetor_server` base URL), for its photo
 * server (R.string.url_server_photos), for the web pages (R.string.url_about) and for the weather
 * service (R.string.url_weather_fr).
 * A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver), started in-process by the tests
 * and by the start. It serves every path the app's clients call, stores what is posted and
 * answers each query from its data: the seed files in data/ (BackendData) plus what was posted.
 * Route computing is a plain stand-in (RouteStandIn); geocoding and place autocomplete search data/gazetteer.json.
 */
package fr.nornetor.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** The port R.string.url_server_photos and R.string.url_weather_fr point at. */
    public static final int DEFAULT_PORT = 47321;

    private static BackendServer shared;

    private final HttpServer server;
    private final BackendData data;

    /** token -> user id */
    private final Map<String, Long> tokens = new HashMap<>();
    /** user id -> password digest */
    private final Map<Long, String> passwords = new HashMap<>();
    /** Facebook access token -> user id */
    private final Map<String, Long> facebookUsers = new HashMap<>();
    /** photo path (below photos/) -> bytes of an uploaded photo */
    private final Map<String, byte[]> uploadedPhotos = new HashMap<>();

    private BackendServer(HttpServer server, BackendData data) {
        this.server = server;
        this.data = data;
        defineRoutes();
        server.createContext("/", exchange -> {
            Http http = new Http(exchange);
            try {
                synchronized (BackendServer.this) {
                    route(http);
                }
            } catch (Http.Reply reply) {
                JsonObject error = new JsonObject();
                error.addProperty("error", reply.getMessage());
                http.sendJson(reply.status, error);
            } catch (Exception e) {
                JsonObject error = new JsonObject();
                error.addProperty("error", String.valueOf(e));
                http.sendJson(500, error);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts a server with fresh seed data on the given port (0: any free port). */
    public static BackendServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        return new BackendServer(httpServer, BackendData.load());
    }

    /**
     * The server of this process, started once: on DEFAULT_PORT, or on a free port when another
     * process holds it (then photos and weather, whose URLs are resources, are not reachable).
     */
    public static synchronized BackendServer shared() {
        if (shared == null) {
            try {
                try {
                    shared = start(DEFAULT_PORT);
                } catch (BindException e) {
                    shared = start(0);
                }
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in not started", e);
            }
        }
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to store in the `nornetor_server` preference. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Drops what was posted and reloads the seed data. */
    public synchronized void reset() {
        data.reload();
        tokens.clear();
        passwords.clear();
        facebookUsers.clear();
        uploadedPhotos.clear();
    }

    /** What the server holds under a collection name, e.g. "reports" (read by tests and logs). */
    public synchronized List<JsonObject> collection(String name) {
        return new ArrayList<>(data.get(name));
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend stand-in on " + backend.url());
    }

    // --- ROUTES ---------------------------------------------------------------------------------

    private interface Handler {
        void handle(Http http, Matcher m) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    private void on(String method, String regex, Handler handler) {
        routes.add(new Route(method, "/" + regex + "/?", handler));
    }

    private void defineRoutes() {
        // accounts
        on("POST", "api/v2/login", (h, m) -> login(h));
        on("POST", "api/v2/login/facebook", (h, m) -> loginWithFacebook(h));
        on("POST", "api/v2/logout", (h, m) -> logout(h));
        on("POST", "api/v2/users", (h, m) -> register(h));
        on("GET", "api/v2/users/(\\d+)", (h, m) -> h.sendJson(200, ownUser(h, m.group(1))));
        on("PUT", "api/v2/users/(\\d+)", (h, m) -> updateUser(h, m.group(1)));
        on("DELETE", "api/v2/users/(\\d+)", (h, m) -> removeUser(h, m.group(1)));

        // reports, reviews, cyclability
        on("GET", "api/v2/report_types", (h, m) -> h.sendJson(200, wrap("report_types", array(data.get("report_types")))));
        on("GET", "api/v2/reports", (h, m) -> getReports(h));
        on("POST", "api/v2/reports", (h, m) -> createReport(h));
        on("GET", "api/v2/reports/(\\d+)/reviews", (h, m) -> getReviews(h, m.group(1)));
        on("POST", "api/v2/reports/(\\d+)/reviews", (h, m) -> addReview(h, m.group(1)));
        on("GET", "api/v2/cyclability/streets", (h, m) -> h.sendJson(200, Cyclability.streets(data, point(h))));
        on("GET", "api/v2/cyclability/intersections", (h, m) -> h.sendJson(200, Cyclability.intersections(data, point(h))));
        on("GET", "api/v2/cyclability_ratings", (h, m) -> h.sendJson(200, array(byField(data.get("cyclability_ratings"), "creatorId", userId(h)))));
        on("POST", "api/v2/cyclability_ratings", (h, m) -> createRating(h));

        // base data
        on("GET", "api/v2/geo_agglos", (h, m) -> h.sendJson(200, array(data.get("geo_agglos"))));
        on("GET", "api/v2/parkings", (h, m) -> h.sendJson(200, array(inBounds(h, data.get("parkings")))));
        on("GET", "api/v2/poi_categories", (h, m) -> h.sendJson(200, array(data.get("poi_categories"))));
        on("GET", "api/v2/poi_labels", (h, m) -> h.sendJson(200, array(data.get("poi_labels"))));
        on("GET", "api/v2/pois", (h, m) -> h.sendJson(200, array(inBounds(h, data.get("pois")))));
        on("GET", "api/v2/rides", (h, m) -> h.sendJson(200, array(data.get("rides"))));
        on("GET", "api/v2/ride_themes", (h, m) -> h.sendJson(200, array(data.get("ride_themes"))));
        on("GET", "api/v2/ride_sets", (h, m) -> h.sendJson(200, rideSets()));

        // bike stations
        on("GET", "api/v2/bike_stations", (h, m) -> h.sendJson(200, array(inBounds(h, data.get("bike_stations")))));
        on("GET", "api/v2/bike_station_providers", (h, m) -> h.sendJson(200, array(data.get("bike_station_providers"))));
        on("GET", "api/v2/bike_stations/availabilities", (h, m) -> availabilities(h));
        on("GET", "api/v2/user_bike_stations", (h, m) -> h.sendJson(200, array(byField(data.get("user_bike_stations"), "userId", userId(h)))));
        on("POST", "api/v2/user_bike_stations", (h, m) -> addUserBikeStation(h));
        on("DELETE", "api/v2/user_bike_stations/(\\d+)", (h, m) -> removeOwned(h, "user_bike_stations", "idBikeStation", m.group(1)));

        // user places, saved itineraries, traces
        on("GET", "api/v2/user_places", (h, m) -> h.sendJson(200, array(byField(data.get("user_places"), "userId", userId(h)))));
        on("POST", "api/v2/user_places", (h, m) -> saveUserPlace(h, null));
        on("PUT", "api/v2/user_places/(\\d+)", (h, m) -> saveUserPlace(h, m.group(1)));
        on("DELETE", "api/v2/user_places/(\\d+)", (h, m) -> removeOwned(h, "user_places", "id", m.group(1)));
        on("GET", "api/v2/saved_itineraries", (h, m) -> h.sendJson(200, array(byField(data.get("saved_itineraries"), "userId", userId(h)))));
        on("POST", "api/v2/saved_itineraries", (h, m) -> saveItinerary(h));
        on("DELETE", "api/v2/saved_itineraries/(\\d+)", (h, m) -> removeOwned(h, "saved_itineraries", "id", m.group(1)));
        on("POST", "api/v2/user_traces", (h, m) -> addUserTrace(h));

        // itineraries, geocoding
        on("POST", "api/v2/itineraries", (h, m) -> h.sendJson(200, RouteStandIn.compute(data, h.json("request"))));
        on("POST", "api/v2/itinerary_feedbacks", (h, m) -> addFeedback(h));
        on("GET", "api/v2/geocoding", (h, m) -> geocode(h));
        on("GET", "api/v2/reverse_geocoding", (h, m) -> reverseGeocode(h));
        on("GET", "api/v2/place_autocomplete", (h, m) -> autocomplete(h));

        // photo server, web pages and weather service
        on("GET", "photos/(.+)", (h, m) -> photo(h, m.group(1)));
        on("GET", "pages/about", (h, m) -> h.send(200, "text/html; charset=utf-8", BackendData.resource("about.html")));
        on("GET", "weather/fr", (h, m) -> h.sendJson(200, Weather.forecast(data, Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris")), "http://127.0.0.1:" + port() + "/")));
    }

    private void route(Http http) throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(http.path);
            if (m.matches()) {
                pathKnown = true;
                if (route.method.equals(http.method)) {
                    route.handler.handle(http, m);
                    return;
                }
            }
        }
        throw new Http.Reply(pathKnown ? 405 : 404, http.method + " " + http.path);
    }

    // --- ACCOUNTS -------------------------------------------------------------------------------

    /** The caller's user id from the Authorization header, or null. */
    private Long userId(Http http) {
        String header = http.header("Authorization");
        if (header == null) return null;
        String token = header.startsWith("Token ") ? header.substring(6).trim() : header.trim();
        return tokens.get(token);
    }

    private long requireUser(Http http) {
        Long id = userId(http);
        if (id == null) throw new Http.Reply(401, "authentication required");
        return id;
    }

    private JsonObject ownUser(Http http, String id) {
        long caller = requireUser(http);
        JsonObject user = BackendData.byId(data.get("users"), id);
        if (user == null) throw new Http.Reply(404, "no user " + id);
        if (caller != Long.parseLong(id)) throw new Http.Reply(403, "not your account");
        return user;
    }

    private JsonObject session(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("user", BackendData.byId(data.get("users"), String.valueOf(userId)));
        return answer;
    }

    private static String digest(String password) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : bytes) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void login(Http http) throws IOException {
        JsonObject body = http.json("login");
        String email = BackendData.string(body, "email");
        String password = BackendData.string(body, "password");
        if (email == null || password == null) throw new Http.Reply(400, "email and password are required");
        for (JsonObject user : data.get("users")) {
            if (email.equalsIgnoreCase(BackendData.string(user, "email"))) {
                long id = user.get("id").getAsLong();
                if (digest(password).equals(passwords.get(id))) {
                    http.sendJson(200, session(id));
                    return;
                }
            }
        }
        throw new Http.Reply(400, "wrong email or password");
    }

    private void loginWithFacebook(Http http) throws IOException {
        String accessToken = BackendData.string(http.json("login"), "access_token");
        if (accessToken == null || accessToken.trim().isEmpty()) throw new Http.Reply(400, "access_token is required");
        Long id = facebookUsers.get(accessToken);
        if (id == null) {
            // the sign-in service is not asked: each new access token opens an account of its own
            JsonObject user = newUser(null, "facebook-" + (facebookUsers.size() + 1));
            id = user.get("id").getAsLong();
            facebookUsers.put(accessToken, id);
        }
        http.sendJson(200, session(id));
    }

    private void logout(Http http) throws IOException {
        requireUser(http);
        String header = http.header("Authorization");
        tokens.remove(header.startsWith("Token ") ? header.substring(6).trim() : header.trim());
        http.send(204, null, null);
    }

    private JsonObject newUser(String email, String username) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("username", username);
        JsonObject parameters = new JsonObject();
        parameters.addProperty("averageSpeed", 15);
        parameters.addProperty("bikeType", "REGULAR");
        parameters.addProperty("profile", "MEDIAN");
        user.add("parameters", parameters);
        return data.insert("users", user);
    }

    private void register(Http http) throws IOException {
        JsonObject body = http.json("user");
        String email = BackendData.string(body, "email");
        String password = BackendData.string(body, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty()) {
            throw new Http.Reply(400, "a valid email and a password are required");
        }
        for (JsonObject user : data.get("users")) {
            if (email.equalsIgnoreCase(BackendData.string(user, "email"))) throw new Http.Reply(409, "account already exists");
        }
        JsonObject user = newUser(email, email.substring(0, email.indexOf('@')));
        long id = user.get("id").getAsLong();
        passwords.put(id, digest(password));
        http.sendJson(201, session(id));
    }

    private void updateUser(Http http, String id) throws IOException {
        JsonObject user = ownUser(http, id);
        JsonObject body = http.json("user");
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getKey().equals("id") && !entry.getKey().equals("email")) user.add(entry.getKey(), entry.getValue());
        }
        http.sendJson(200, user);
    }

    private void removeUser(Http http, String id) throws IOException {
        ownUser(http, id);
        long userId = Long.parseLong(id);
        data.get("users").removeIf(u -> u.get("id").getAsLong() == userId);
        tokens.values().removeIf(v -> v == userId);
        passwords.remove(userId);
        facebookUsers.values().removeIf(v -> v == userId);
        for (String owned : new String[]{"user_places", "user_bike_stations", "saved_itineraries"}) {
            data.get(owned).removeIf(o -> BackendData.matches(o, "userId", userId));
        }
        http.send(204, null, null);
    }

    // --- REPORTS --------------------------------------------------------------------------------

    private void getReports(Http http) throws IOException {
        List<JsonObject> reports = data.get("reports");
        String creator = http.param("creatorId");
        if (creator != null) {
            reports = byField(reports, "creatorId", creator);
        }
        List<String> codes = http.params("report_type_codes");
        if (!codes.isEmpty()) {
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject report : reports) {
                JsonObject type = BackendData.byId(data.get("report_types"), BackendData.string(report, "reportTypeId"));
                if (type != null && codes.contains(BackendData.string(type, "code"))) kept.add(report);
            }
            reports = kept;
        }
        http.sendJson(200, wrap("reports", array(inBounds(http, reports))));
    }

    private void createReport(Http http) throws IOException {
        JsonObject report = http.json("report");
        if (BackendData.string(report, "reportTypeId") == null || !report.has("latitude") || !report.has("longitude")) {
            throw new Http.Reply(400, "reportTypeId, latitude and longitude are required");
        }
        if (BackendData.byId(data.get("report_types"), BackendData.string(report, "reportTypeId")) == null) {
            throw new Http.Reply(400, "unknown report type");
        }
        report.remove("id");
        Long userId = userId(http);
        if (userId != null) {
            JsonObject user = BackendData.byId(data.get("users"), String.valueOf(userId));
            report.addProperty("creatorId", userId);
            report.addProperty("creator", BackendData.string(user, "username"));
        }
        report.addProperty("created", BackendData.now());
        data.insert("reports", report);
        String type = http.header("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            byte[] photo = http.multipart(type).get("photo");
            if (photo != null && photo.length > 0) {
                String path = "reports/" + report.get("id").getAsString() + ".jpg";
                uploadedPhotos.put(path, photo);
                report.addProperty("photo", path);
            }
        }
        http.sendJson(201, report);
    }

    private void getReviews(Http http, String reportId) throws IOException {
        if (BackendData.byId(data.get("reports"), reportId) == null) throw new Http.Reply(404, "no report " + reportId);
        http.sendJson(200, array(byField(data.get("reviews"), "reportId", reportId)));
    }

    private void addReview(Http http, String reportId) throws IOException {
        long userId = requireUser(http);
        if (BackendData.byId(data.get("reports"), reportId) == null) throw new Http.Reply(404, "no report " + reportId);
        JsonObject review = http.json("review");
        review.remove("id");
        review.addProperty("reportId", Long.parseLong(reportId));
        review.addProperty("creatorId", userId);
        review.addProperty("creator", BackendData.string(BackendData.byId(data.get("users"), String.valueOf(userId)), "username"));
        review.addProperty("created", BackendData.now());
        http.sendJson(201, data.insert("reviews", review));
    }

    private void createRating(Http http) throws IOException {
        long userId = requireUser(http);
        JsonObject rating = http.json("rating");
        if (!rating.has("rating") || BackendData.string(rating, "osmId") == null) throw new Http.Reply(400, "rating and osmId are required");
        int value = rating.get("rating").getAsInt();
        if (value < 1 || value > 5) throw new Http.Reply(400, "rating is 1..5");
        rating.remove("id");
        rating.addProperty("creatorId", userId);
        rating.addProperty("creator", BackendData.string(BackendData.byId(data.get("users"), String.valueOf(userId)), "username"));
        rating.addProperty("created", BackendData.now());
        http.sendJson(201, data.insert("cyclability_ratings", rating));
    }

    /** The ride sets, each with the geometry of its rides joined in their order. */
    private JsonArray rideSets() {
        JsonArray answer = new JsonArray();
        for (JsonObject rideSet : data.get("ride_sets")) {
            List<JsonObject> compositions = new ArrayList<>();
            for (JsonElement e : BackendData.asArray(rideSet.get("rides"))) compositions.add(e.getAsJsonObject());
            compositions.sort((a, b) -> Integer.compare(a.get("position").getAsInt(), b.get("position").getAsInt()));
            JsonArray geometry = new JsonArray();
            for (JsonObject composition : compositions) {
                JsonObject ride = BackendData.byId(data.get("rides"), BackendData.string(composition, "rideId"));
                if (ride != null) geometry.addAll(BackendData.asArray(ride.get("geometry")));
            }
            JsonObject copy = rideSet.deepCopy();
            copy.add("geometryCondensed", geometry);
            answer.add(copy);
        }
        return answer;
    }

    // --- BIKE STATIONS --------------------------------------------------------------------------

    /** Availabilities of the stations asked by id, or of those within `radius` metres of a point. */
    private void availabilities(Http http) throws IOException {
        List<String> ids = http.params("ids");
        Double latitude = http.doubleParam("latitude");
        Double longitude = http.doubleParam("longitude");
        Double radius = http.doubleParam("radius");
        if (ids.isEmpty() && (latitude == null || longitude == null)) throw new Http.Reply(400, "ids or latitude/longitude are required");
        JsonArray answer = new JsonArray();
        for (JsonObject station : data.get("bike_stations")) {
            boolean asked = ids.isEmpty()
                    ? Geo.distance(latitude, longitude, BackendData.lat(station), BackendData.lng(station)) <= (radius != null ? radius : 1000)
                    : ids.contains(BackendData.string(station, "id"));
            if (asked) {
                JsonObject availability = new JsonObject();
                for (String key : new String[]{"id", "status", "availableBikes", "availablePlaces", "capacity"}) {
                    if (station.has(key)) availability.add(key, station.get(key));
                }
                availability.addProperty("lastUpdate", BackendData.now());
                answer.add(availability);
            }
        }
        http.sendJson(200, answer);
    }

    private void addUserBikeStation(Http http) throws IOException {
        long userId = requireUser(http);
        JsonObject body = http.json("station");
        String stationId = BackendData.string(body, "idBikeStation");
        if (stationId == null || BackendData.byId(data.get("bike_stations"), stationId) == null) throw new Http.Reply(400, "unknown station");
        for (JsonObject favourite : data.get("user_bike_stations")) {
            if (BackendData.matches(favourite, "userId", userId) && BackendData.matches(favourite, "idBikeStation", stationId)) {
                throw new Http.Reply(409, "already a favourite");
            }
        }
        body.remove("id");
        body.addProperty("userId", userId);
        http.sendJson(201, data.insert("user_bike_stations", body));
    }

    // --- USER DATA ------------------------------------------------------------------------------

    private void saveUserPlace(Http http, String id) throws IOException {
        long userId = requireUser(http);
        JsonObject place = http.json("user_place");
        if (!place.has("latitude") || !place.has("longitude")) {
            throw new Http.Reply(400, "latitude and longitude are required");
        }
        if (id == null) {
            place.remove("id");
            place.addProperty("userId", userId);
            http.sendJson(201, data.insert("user_places", place));
        } else {
            JsonObject stored = owned(userId, "user_places", "id", id);
            for (Map.Entry<String, JsonElement> entry : place.entrySet()) {
                if (!entry.getKey().equals("id") && !entry.getKey().equals("userId")) stored.add(entry.getKey(), entry.getValue());
            }
            http.sendJson(200, stored);
        }
    }

    private void saveItinerary(Http http) throws IOException {
        long userId = requireUser(http);
        JsonObject saved = http.json("saved_itinerary");
        saved.remove("id");
        saved.addProperty("userId", userId);
        saved.addProperty("created", BackendData.now());
        http.sendJson(201, data.insert("saved_itineraries", saved));
    }

    private void addUserTrace(Http http) throws IOException {
        JsonObject trace = http.json("user_trace");
        if (!trace.has("geometry")) throw new Http.Reply(400, "geometry is required");
        trace.remove("id");
        Long userId = userId(http);
        if (userId != null) trace.addProperty("userId", userId);
        trace.addProperty("created", BackendData.now());
        http.sendJson(201, data.insert("user_traces", trace));
    }

    private void addFeedback(Http http) throws IOException {
        JsonObject feedback = http.json("feedback");
        String description = BackendData.string(feedback, "description");
        if (description == null || description.trim().isEmpty()) throw new Http.Reply(400, "description is required");
        Long userId = userId(http);
        String email = BackendData.string(feedback, "email");
        if (userId == null && (email == null || !email.contains("@"))) throw new Http.Reply(400, "email or account required");
        if (userId != null) feedback.addProperty("userId", userId);
        feedback.remove("id");
        feedback.addProperty("created", BackendData.now());
        http.sendJson(201, data.insert("itinerary_feedbacks", feedback));
    }

    private JsonObject owned(long userId, String collection, String key, String value) {
        for (JsonObject object : data.get(collection)) {
            if (BackendData.matches(object, key, value)) {
                if (!BackendData.matches(object, "userId", userId)) throw new Http.Reply(403, "not yours");
                return object;
            }
        }
        throw new Http.Reply(404, "no " + collection + " " + value);
    }

    private void removeOwned(Http http, String collection, String key, String value) throws IOException {
        long userId = requireUser(http);
        JsonObject object = owned(userId, collection, key, value);
        data.get(collection).remove(object);
        http.sendJson(200, object);
    }

    // --- GEOCODING ------------------------------------------------------------------------------

    private void geocode(Http http) throws IOException {
        String address = http.param("address");
        if (address == null || address.trim().isEmpty()) throw new Http.Reply(400, "address is required");
        String wanted = Geo.normalize(address);
        JsonObject best = null;
        int bestScore = 0;
        for (JsonObject entry : data.get("gazetteer")) {
            String known = Geo.normalize(BackendData.string(entry, "address"));
            int score = 0;
            for (String word : wanted.split(" ")) {
                if (word.length() > 1 && known.contains(word)) score += word.length();
            }
            if (known.equals(wanted)) score += 1000;
            if (score > bestScore) {
                bestScore = score;
                best = entry;
            }
        }
        if (best == null) throw new Http.Reply(404, "no address matches " + address);
        http.sendJson(200, best);
    }

    /** The place-autocomplete service: the gazetteer entries holding every typed word, nearest to latitude/longitude first when given. */
    private void autocomplete(Http http) throws IOException {
        String[] words = Geo.normalize(http.param("input")).split(" ");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : data.get("gazetteer")) {
            String known = " " + Geo.normalize(BackendData.string(entry, "address"));
            boolean all = true;
            for (String word : words) all &= known.contains(" " + word);
            if (all) found.add(entry);
        }
        Double latitude = http.doubleParam("latitude"), longitude = http.doubleParam("longitude");
        if (latitude != null && longitude != null) {
            found.sort((a, b) -> Double.compare(Geo.distance(latitude, longitude, BackendData.lat(a), BackendData.lng(a)),
                    Geo.distance(latitude, longitude, BackendData.lat(b), BackendData.lng(b))));
        }
        http.sendJson(200, array(found));
    }

    private void reverseGeocode(Http http) throws IOException {
        Double latitude = http.doubleParam("latitude");
        Double longitude = http.doubleParam("longitude");
        if (latitude == null || longitude == null) throw new Http.Reply(400, "latitude and longitude are required");
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject entry : data.get("gazetteer")) {
            double d = Geo.distance(latitude, longitude, BackendData.lat(entry), BackendData.lng(entry));
            if (d < best) {
                best = d;
                nearest = entry;
            }
        }
        // farther than 2 km from every known address: nothing known there
        if (nearest == null || best > 2000) throw new Http.Reply(404, "no address near " + latitude + "," + longitude);
        JsonObject answer = nearest.deepCopy();
        answer.addProperty("latitude", latitude);
        answer.addProperty("longitude", longitude);
        http.sendJson(200, answer);
    }

    // --- PHOTOS ---------------------------------------------------------------------------------

    private void photo(Http http, String path) throws IOException {
        byte[] bytes = uploadedPhotos.get(path);
        if (bytes == null) bytes = BackendData.resource("photos/" + path);
        if (bytes == null) throw new Http.Reply(404, "no photo " + path);
        http.send(200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    // --- QUERIES --------------------------------------------------------------------------------

    private Geo.Point point(Http http) {
        Double latitude = http.doubleParam("latitude");
        Double longitude = http.doubleParam("longitude");
        if (latitude == null || longitude == null) throw new Http.Reply(400, "latitude and longitude are required");
        return new Geo.Point(latitude, longitude);
    }

    /** The objects inside west/east/north/south when the request gives them, else all. */
    private static List<JsonObject> inBounds(Http http, List<JsonObject> objects) {
        Double west = http.doubleParam("west");
        Double east = http.doubleParam("east");
        Double north = http.doubleParam("north");
        Double south = http.doubleParam("south");
        if (west == null && east == null && north == null && south == null) return objects;
        if (west == null || east == null || north == null || south == null) throw new Http.Reply(400, "west, east, north and south go together");
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject object : objects) {
            double lat = BackendData.lat(object);
            double lng = BackendData.lng(object);
            if (lat >= south && lat <= north && lng >= west && lng <= east) kept.add(object);
        }
        return kept;
    }

    private static List<JsonObject> byField(List<JsonObject> objects, String key, Object value) {
        List<JsonObject> kept = new ArrayList<>();
        if (value == null) return kept;
        for (JsonObject object : objects) {
            if (BackendData.matches(object, key, value)) kept.add(object);
        }
        return kept;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) array.add(object);
        return array;
    }

    private static JsonObject wrap(String key, JsonArray array) {
        JsonObject object = new JsonObject();
        object.add(key, array);
        return object;
    }
}
