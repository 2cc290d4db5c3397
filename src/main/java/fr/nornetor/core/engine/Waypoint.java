package fr.nornetor.core.engine;

import java.io.Serializable;

/**
 * A point an itinerary goes through (departure, steps, arrival), as sent to and read from the server.
 */
public class Waypoint implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public String title;

    public double latitude;

    public double longitude;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public Waypoint() {
    }

    public Waypoint(String title, double latitude, double longitude) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // --- METHODS -----------------------------------------------------------------------------------

    public GeoPoint toGeoPoint() {
        return new GeoPoint(latitude, longitude);
    }

    @Override
    public String toString() {
        return "Waypoint{'" + title + "', " + latitude + ", " + longitude + '}';
    }
}
