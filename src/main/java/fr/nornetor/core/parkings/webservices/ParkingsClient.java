/*
 * Fetches every bike parking asynchronously; the list or the failure comes back through the given
 * callback.
 */
package fr.nornetor.core.parkings.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.parkings.BikeParking;

import java.util.List;

/**
 * The bike parkings.
 */
public interface ParkingsClient {

    void getParkings(NornetorCallback<List<BikeParking>> callback);
}
