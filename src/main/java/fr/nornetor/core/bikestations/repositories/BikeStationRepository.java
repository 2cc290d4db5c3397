package fr.nornetor.core.bikestations.repositories;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.engine.Bounds;

import java.util.List;

/**
 * The shared-bike stations (base data, kept from one refresh to the next) with their last known availabilities.
 */
public interface BikeStationRepository {

    /** Every item, in stored order. */
    List<BikeStation> all();

    /** Replaces every item. */
    void save(List<BikeStation> items);

    boolean isEmpty();

    /** The station of that id (its decimal form), or null. */
    BikeStation get(String id);

    /** The stations of those ids, in the ids' order (unknown ids skipped). */
    List<BikeStation> get(IdList ids);

    /** The items in the bounds, edges included; null bounds give none. */
    List<BikeStation> inBounds(Bounds bounds);
}
