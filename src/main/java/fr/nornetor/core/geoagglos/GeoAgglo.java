/*
 * Holds an agglomeration as loaded from the server: its name, its centre point and a bounding box
 * kept as four plain fields. getPoint and getBounds turn these fields into new GeoPoint and Bounds
 * objects on each call.
 */
package fr.nornetor.core.geoagglos;

import java.io.Serializable;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoPoint;

/**
 * An agglomeration the app covers: its name, centre and area.
 */
public class GeoAgglo implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public String name;

    public String description;

    public double latitude;

    public double longitude;

    public double north;

    public double south;

    public double east;

    public double west;

    // --- METHODS -----------------------------------------------------------------------------------

    public GeoPoint getPoint() {
        return new GeoPoint(latitude, longitude);
    }

    public Bounds getBounds() {
        // Bounds takes west, east, north, south in that order, unlike the field order here.
        return new Bounds(west, east, north, south);
    }

    @Override
    public String toString() {
        return "GeoAgglo{id=" + id + ", name='" + name + "'}";
    }
}
