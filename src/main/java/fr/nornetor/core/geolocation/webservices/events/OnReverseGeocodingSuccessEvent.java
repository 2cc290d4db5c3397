/*
 * Carries the address a reverse geocoding found when it was requested with no callback.
 */
package fr.nornetor.core.geolocation.webservices.events;

import fr.nornetor.core.engine.GeoAddress;

public class OnReverseGeocodingSuccessEvent {

    public GeoAddress geoAddress;

    public OnReverseGeocodingSuccessEvent(GeoAddress geoAddress) {
        this.geoAddress = geoAddress;
    }
}
