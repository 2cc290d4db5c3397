package fr.nornetor.views.map.events;

import fr.nornetor.core.rides.Ride;

/**
 * Posted when a ride is picked on the map.
 */
public class OnRideSelectedEvent {

    public final Ride ride;

    public OnRideSelectedEvent(Ride ride) {
        this.ride = ride;
    }
}
