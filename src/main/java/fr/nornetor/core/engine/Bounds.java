package fr.nornetor.core.engine;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A latitude/longitude box: north and south are latitudes, east and west longitudes (degrees).
 */
public class Bounds implements Parcelable, Serializable {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    /** Share of the width/height added on each side by {@link #expandToDisplay()}. */
    protected static final double DISPLAY_MARGIN = 0.2;

    /** Metres in one degree of latitude. */
    protected static final double METERS_PER_DEGREE = GeoPoint.EARTH_RADIUS * Math.PI / 180.0;

    // --- FIELDS ------------------------------------------------------------------------------------

    public double west;
    public double east;
    public double north;
    public double south;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public Bounds(double west, double east, double north, double south) {
        this.west = west;
        this.east = east;
        this.north = north;
        this.south = south;
    }

    /**
     * Smallest bounds holding every point (the list must not be empty).
     */
    public Bounds(List<GeoPoint> points) {
        GeoPoint first = points.get(0);
        this.west = this.east = first.getLongitude();
        this.north = this.south = first.getLatitude();
        for (GeoPoint point : points) {
            extend(point);
        }
    }

    protected Bounds(Parcel in) {
        this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    // --- METHODS -----------------------------------------------------------------------------------

    /**
     * A square of side 2 x radius metres centred on the point.
     */
    public static Bounds fromGeoPoint(GeoPoint point, int radius) {
        double dLat = radius / METERS_PER_DEGREE;
        double dLon = dLat / Math.max(Math.cos(Math.toRadians(point.getLatitude())), 1e-6);
        return new Bounds(point.getLongitude() - dLon, point.getLongitude() + dLon,
                Math.min(point.getLatitude() + dLat, 90), Math.max(point.getLatitude() - dLat, -90));
    }

    /** Grows the bounds, when needed, so that they hold the point. */
    protected void extend(GeoPoint point) {
        west = Math.min(west, point.getLongitude());
        east = Math.max(east, point.getLongitude());
        south = Math.min(south, point.getLatitude());
        north = Math.max(north, point.getLatitude());
    }

    public GeoPoint getCenter() {
        return new GeoPoint((north + south) / 2, (west + east) / 2);
    }

    public boolean contains(GeoPoint point) {
        return point.getLatitude() >= south && point.getLatitude() <= north
                && point.getLongitude() >= west && point.getLongitude() <= east;
    }

    public boolean contains(Bounds other) {
        return other.south >= south && other.north <= north && other.west >= west && other.east <= east;
    }

    /**
     * New bounds, larger by a margin on each side, so that what lies on the edges stays visible.
     */
    public Bounds expandToDisplay() {
        double dLat = (north - south) * DISPLAY_MARGIN;
        double dLon = (east - west) * DISPLAY_MARGIN;
        return new Bounds(west - dLon, east + dLon, Math.min(north + dLat, 90), Math.max(south - dLat, -90));
    }

    @Override
    public String toString() {
        return "Bounds{west=" + west + ", east=" + east + ", north=" + north + ", south=" + south + '}';
    }

    // --- PARCELABLE --------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(west);
        dest.writeDouble(east);
        dest.writeDouble(north);
        dest.writeDouble(south);
    }

    public static final Creator<Bounds> CREATOR = new Creator<Bounds>() {
        @Override
        public Bounds createFromParcel(Parcel in) {
            return new Bounds(in);
        }

        @Override
        public Bounds[] newArray(int size) {
            return new Bounds[size];
        }
    };
}
