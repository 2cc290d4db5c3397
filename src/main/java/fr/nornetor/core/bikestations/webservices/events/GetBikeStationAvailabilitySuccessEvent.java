package fr.nornetor.core.bikestations.webservices.events;

import fr.nornetor.core.bikestations.BikeStation;

import java.util.List;

/**
 * Fresh availabilities: each station carries its id, status, free bikes and free places.
 */
public class GetBikeStationAvailabilitySuccessEvent {

    public List<BikeStation> bikeStations;

    public GetBikeStationAvailabilitySuccessEvent(List<BikeStation> bikeStations) {
        this.bikeStations = bikeStations;
    }
}
