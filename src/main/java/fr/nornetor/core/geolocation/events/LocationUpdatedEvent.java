package fr.nornetor.core.geolocation.events;

import android.location.Location;

import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.history.LocationEvent;

/**
 * Posted with each new location of the device; history is the stored location event, when a
 * subscriber has stored it.
 */
public class LocationUpdatedEvent {

    public final Location location;
    public final GeoPoint geoPoint;
    public LocationEvent history;

    public LocationUpdatedEvent(Location location) {
        this.location = location;
        this.geoPoint = location != null ? new GeoPoint(location.getLatitude(), location.getLongitude(), location.getAltitude()) : null;
    }

    public void setHistory(LocationEvent history) {
        this.history = history;
    }
}
