package fr.nornetor.core.geolocation.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;

/**
 * Finds the position of a textual address.
 */
public interface GeocodingClient {

    void geocode(String address, NornetorCallback<GeoAddress> callback);
}
