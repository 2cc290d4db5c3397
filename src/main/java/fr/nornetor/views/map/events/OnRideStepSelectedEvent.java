package fr.nornetor.views.map.events;

import fr.nornetor.core.rides.RideStep;

/**
 * Posted when a step of a ride is picked on the map.
 */
public class OnRideStepSelectedEvent {

    public final RideStep rideStep;

    public OnRideStepSelectedEvent(RideStep rideStep) {
        this.rideStep = rideStep;
    }
}
