package fr.nornetor.core.parkings.repositories;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.parkings.BikeParking;

import java.util.List;

/**
 * The bike parkings (base data, kept from one refresh to the next).
 */
public interface BikeParkingRepository {

    /** Replaces every item. */
    void save(List<BikeParking> items);

    boolean isEmpty();

    /** The parking of that id (its decimal form), or null. */
    BikeParking get(String id);

    /** The items in the bounds, edges included; null bounds give none. */
    List<BikeParking> inBounds(Bounds bounds);
}
