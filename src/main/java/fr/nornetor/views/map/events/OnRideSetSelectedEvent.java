package fr.nornetor.views.map.events;

import fr.nornetor.core.rides.RideSet;

/**
 * Posted when a set of rides is picked on the map.
 */
public class OnRideSetSelectedEvent {

    public final RideSet rideSet;

    public OnRideSetSelectedEvent(RideSet rideSet) {
        this.rideSet = rideSet;
    }
}
