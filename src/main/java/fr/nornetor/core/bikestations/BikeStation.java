package fr.nornetor.core.bikestations;

import org.joda.time.DateTime;

import java.io.Serializable;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;

/**
 * A shared-bike station and its latest availabilities.
 */
public class BikeStation implements Serializable {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public enum Status {
        OPEN, CLOSED
    }

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public String name;

    public String address;

    public long providerId;

    public double latitude;

    public double longitude;

    public int capacity;

    /** Bikes ready to be taken. */
    public int availableBikes;

    /** Free slots to leave a bike. */
    public int availablePlaces;

    public Status status = Status.OPEN;

    /** Leaving a bike here earns bonus time. */
    public boolean bonus;

    /** When the availabilities were read. */
    public DateTime lastUpdate;

    // --- METHODS -----------------------------------------------------------------------------------

    public GeoPoint getPoint() {
        return new GeoPoint(latitude, longitude);
    }

    public GeoAddress toGeoAddress() {
        GeoAddress geoAddress = new GeoAddress(name, latitude, longitude);
        geoAddress.address = address;
        geoAddress.type = GeoAddress.Type.BIKE_STATION;
        geoAddress.typeId = String.valueOf(id);
        return geoAddress;
    }

    @Override
    public String toString() {
        return "BikeStation{id=" + id + ", name='" + name + "', bikes=" + availableBikes + ", places=" + availablePlaces + ", " + status + '}';
    }
}
