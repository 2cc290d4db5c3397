package fr.nornetor.core.parkings;

import java.io.Serializable;

import fr.nornetor.core.engine.GeoPoint;

/**
 * A place to park bikes.
 */
public class BikeParking implements Serializable {

    public long id;

    public double latitude;

    public double longitude;

    /** Number of spaces (0 when unknown). */
    public int capacity;

    public boolean isSheltered;

    public GeoPoint getPoint() {
        return new GeoPoint(latitude, longitude);
    }
}
