/*
 * Stand-in part: distances, bearings and text matching of the backend stand-in (BackendServer),
 * which stands for the app's backend API server.
 */
package fr.nornetor.stubs.backend;

import java.text.Normalizer;
import java.util.Locale;

final class Geo {

    static final double EARTH_RADIUS = 6371000;

    static final class Point {
        final double latitude;
        final double longitude;

        Point(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(Point a, Point b) {
        return distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }

    /** Initial bearing from a to b in degrees, 0 = north, clockwise. */
    static double bearing(Point a, Point b) {
        double p1 = Math.toRadians(a.latitude);
        double p2 = Math.toRadians(b.latitude);
        double dl = Math.toRadians(b.longitude - a.longitude);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Distance in metres from p to the segment a-b (flat approximation, fine at city scale). */
    static double distanceToSegment(Point p, Point a, Point b) {
        double k = Math.cos(Math.toRadians(p.latitude));
        double ax = (a.longitude - p.longitude) * k, ay = a.latitude - p.latitude;
        double bx = (b.longitude - p.longitude) * k, by = b.latitude - p.latitude;
        double dx = bx - ax, dy = by - ay;
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
        double cx = ax + t * dx, cy = ay + t * dy;
        return Math.toRadians(Math.sqrt(cx * cx + cy * cy)) * EARTH_RADIUS;
    }

    /** Lower case, no accents, words separated by single spaces. */
    static String normalize(String text) {
        if (text == null) return "";
        String s = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }
}
