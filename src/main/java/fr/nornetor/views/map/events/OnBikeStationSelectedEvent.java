package fr.nornetor.views.map.events;

import fr.nornetor.core.bikestations.BikeStation;

/**
 * Posted when a shared-bike station is picked, given as an object or only by its id.
 */
public class OnBikeStationSelectedEvent {

    public BikeStation station;
    public String stationId;

    public OnBikeStationSelectedEvent(BikeStation station) {
        this.station = station;
    }

    public OnBikeStationSelectedEvent(String stationId) {
        this.stationId = stationId;
    }
}
