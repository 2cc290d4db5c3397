package fr.nornetor.views.map.events;

import fr.nornetor.core.parkings.BikeParking;

/**
 * Posted when a bike parking is picked on the map, given as an object or only by its id.
 */
public class OnParkingSelectedEvent {

    public BikeParking parking;
    public String parkingId;

    public OnParkingSelectedEvent(BikeParking parking) {
        this.parking = parking;
    }

    public OnParkingSelectedEvent(String parkingId) {
        this.parkingId = parkingId;
    }
}
