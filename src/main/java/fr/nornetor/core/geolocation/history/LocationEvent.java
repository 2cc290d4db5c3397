package fr.nornetor.core.geolocation.history;

import android.location.Location;

import org.joda.time.DateTime;

import java.io.Serializable;

import fr.nornetor.core.engine.GeoPoint;

/**
 * One location fix recorded while a ride is tracked: where (with altitude), when, and how fast.
 */
public class LocationEvent implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public GeoPoint location;

    public DateTime created;

    /** km/h */
    protected float speed;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public LocationEvent() {
    }

    /** From a fix: its point and altitude, its time, and its speed converted from m/s to km/h. */
    public LocationEvent(Location location) {
        this.location = new GeoPoint(location.getLatitude(), location.getLongitude(), location.getAltitude());
        this.created = new DateTime(location.getTime());
        this.speed = location.getSpeed() * 3.6f;
    }

    // --- METHODS -----------------------------------------------------------------------------------

    /** km/h */
    public float getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "LocationEvent{" + location + ", " + created + ", " + speed + "km/h}";
    }
}
