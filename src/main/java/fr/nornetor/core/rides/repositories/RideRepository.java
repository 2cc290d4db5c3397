package fr.nornetor.core.rides.repositories;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.rides.Ride;

import java.util.List;

/**
 * The rides (base data, kept from one refresh to the next).
 */
public interface RideRepository {

    /** Every item, in stored order. */
    List<Ride> all();

    /** Replaces every item. */
    void save(List<Ride> items);

    boolean isEmpty();

    /** The item of that id, or null. */
    Ride get(long id);

    /** The items in the bounds, edges included; null bounds give none. */
    List<Ride> inBounds(Bounds bounds);
}
