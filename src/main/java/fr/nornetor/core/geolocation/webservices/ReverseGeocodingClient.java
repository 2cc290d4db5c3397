package fr.nornetor.core.geolocation.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;

/**
 * Finds the address of a position. Without a callback a success is posted as an
 * OnReverseGeocodingSuccessEvent.
 */
public interface ReverseGeocodingClient {

    void reverseGeocode(double latitude, double longitude, NornetorCallback<GeoAddress> callback);
}
