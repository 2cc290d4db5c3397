package fr.nornetor.core.bikestations.webservices;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.BikeStationProvider;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoPoint;

import java.util.List;

/**
 * Shared-bike stations and their availabilities. Without a callback, fresh availabilities are
 * posted as a GetBikeStationAvailabilitySuccessEvent.
 */
public interface BikeStationClient {

    void getBikeStations(NornetorCallback<List<BikeStation>> callback);

    void getBikeStationProviders(NornetorCallback<List<BikeStationProvider>> callback);

    void getAvailabilities(List<Long> stationIds, NornetorCallback<List<BikeStation>> callback);

    /** The availabilities of the stations within radius metres of the point. */
    void getAvailabilitiesNearby(GeoPoint point, int radius, NornetorCallback<List<BikeStation>> callback);
}
