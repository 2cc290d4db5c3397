package fr.nornetor.core.rides;

import java.io.Serializable;

/**
 * A ride's place in a ride set.
 */
public class RideSetComposition implements Serializable {

    public long rideId;

    /** 1 for the first ride. */
    public int position;
}
