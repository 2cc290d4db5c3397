/*
 * Stores latitude, longitude and altitude with getters only. It measures the great-circle distance
 * between two points with the haversine formula on a sphere of the mean earth radius. Equality
 * compares all three coordinates exactly, while the hash uses latitude and longitude only.
 */
package fr.nornetor.core.engine;

import java.io.Serializable;

/**
 * A point on the earth (WGS84 degrees), with an optional altitude in metres.
 */
public class GeoPoint implements Serializable {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    /** Mean earth radius in metres, used by the haversine distance. */
    public static final double EARTH_RADIUS = 6371008.8;

    // --- FIELDS ------------------------------------------------------------------------------------

    protected double latitude;
    protected double longitude;
    protected double altitude;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public GeoPoint(double latitude, double longitude) {
        // Two-argument points get altitude 0, which toString then leaves out.
        this(latitude, longitude, 0);
    }

    public GeoPoint(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    // --- METHODS -----------------------------------------------------------------------------------

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Great-circle distance to another point, in metres (haversine formula, altitude ignored).
     */
    public float distanceTo(GeoPoint other) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.longitude - longitude);
        // a is the squared half-chord, 0 for the same point and 1 for antipodes. For example, one
        // degree of latitude along a meridian gives c = pi/180 and about 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // The float result keeps about seven significant digits, so long distances lose sub-metre
        // precision.
        return (float) (EARTH_RADIUS * c);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoPoint)) return false;
        GeoPoint other = (GeoPoint) o;
        // Unlike ==, Double.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0
                && Double.compare(altitude, other.altitude) == 0;
    }

    @Override
    public int hashCode() {
        // Altitude is not hashed, so points differing only in altitude share a hash but stay
        // unequal; equal points still always get equal hashes.
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "GeoPoint{" + latitude + ", " + longitude + (altitude != 0 ? ", " + altitude : "") + '}';
    }
}
