package fr.nornetor.core.engine;

import java.util.ArrayList;

/**
 * An ordered list of points (a polyline).
 * Its string form, which the database stores, is "lat,lon,alt;lat,lon,alt;..." (see {@link #parse(String)}).
 */
public class GeoLineString extends ArrayList<GeoPoint> {

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public GeoLineString() {
        super();
    }

    // --- METHODS -----------------------------------------------------------------------------------

    /**
     * Smallest bounds holding every point, or null when there is no point.
     */
    public Bounds getBounds() {
        return isEmpty() ? null : new Bounds(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (GeoPoint point : this) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(point.getLatitude()).append(',').append(point.getLongitude()).append(',').append(point.getAltitude());
        }
        return sb.toString();
    }

    /**
     * Reads the form written by {@link #toString()} (the altitude may be left out). Null gives null.
     */
    public static GeoLineString parse(String value) {
        if (value == null) {
            return null;
        }
        GeoLineString lineString = new GeoLineString();
        for (String point : value.split(";")) {
            if (point.trim().isEmpty()) {
                continue;
            }
            String[] coords = point.split(",");
            double altitude = coords.length > 2 ? Double.parseDouble(coords[2].trim()) : 0;
            lineString.add(new GeoPoint(Double.parseDouble(coords[0].trim()), Double.parseDouble(coords[1].trim()), altitude));
        }
        return lineString;
    }
}
