package fr.nornetor.core.geolocation;

import android.location.Location;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;

/**
 * The user's position. Each new fix is posted on the bus as a LocationUpdatedEvent, each change of
 * the location providers (GPS switched on or off) as a LocationManagerProviderUpdateEvent.
 */
public interface GeoLocationManager {

    /** Starts receiving fixes (it does nothing while already tracking) */
    void startTracking();

    boolean isTracking();

    /** Frequent GPS fixes, for navigation and ride recording */
    void enableHighAccuracy();

    /** Back to the normal rate of fixes */
    void disableHighAccuracy();

    boolean isGPSEnabled();

    /** @return true once a fix is known */
    boolean hasGeoLocation();

    /** @return the last fix, or null */
    Location getCurrentLocation();

    /** @return the last fix, or null */
    GeoPoint getCurrentLocationAsGeoPoint();

    /** @return the last fix as a "current location" address, or null */
    GeoAddress getCurrentLocationAsGeoAddress();
}
