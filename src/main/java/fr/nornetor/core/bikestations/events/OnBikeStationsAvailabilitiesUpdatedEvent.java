package fr.nornetor.core.bikestations.events;

import java.util.List;

import fr.nornetor.core.bikestations.BikeStation;

/**
 * Posted with fresh availabilities: each station carries its id, status, free bikes and free
 * places.
 */
public class OnBikeStationsAvailabilitiesUpdatedEvent {

    public final List<BikeStation> availabilities;

    public OnBikeStationsAvailabilitiesUpdatedEvent(List<BikeStation> availabilities) {
        this.availabilities = availabilities;
    }
}
