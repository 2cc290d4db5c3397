package fr.nornetor.core.rides;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.common.IdList;
import fr.nornetor.core.common.PhotoList;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoLineString;

/**
 * A suggested ride: its line, its steps, themes, photos and the points of interest along it.
 */
public class Ride implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public String title;

    public String description;

    /** Metres. */
    public long distance;

    /** Seconds. */
    public long duration;

    /** Start of the ride. */
    public double latitude;

    public double longitude;

    public GeoLineString geometry;

    public List<RideStep> steps = new ArrayList<>();

    /** Ids of its themes. */
    public IdList themes;

    /** Ids of the points of interest along it. */
    public IdList pois;

    public PhotoList photos;

    // --- METHODS -----------------------------------------------------------------------------------

    /** Box holding the ride's line (or its start when it has no line). */
    public Bounds getBounds() {
        if (geometry == null || geometry.isEmpty()) {
            return new Bounds(longitude, longitude, latitude, latitude);
        }
        return geometry.getBounds();
    }

    /** The ride as a place to go: its start. */
    public GeoAddress toGeoAddress() {
        GeoAddress geoAddress = new GeoAddress(title, latitude, longitude);
        geoAddress.type = GeoAddress.Type.RIDE;
        geoAddress.typeId = String.valueOf(id);
        return geoAddress;
    }

    @Override
    public String toString() {
        return "Ride{id=" + id + ", title='" + title + "', distance=" + distance + ", duration=" + duration + '}';
    }
}
