package fr.nornetor.core.rides.repositories;

import fr.nornetor.core.rides.RideSet;

import java.util.List;

/**
 * The ride sets (base data, kept from one refresh to the next).
 */
public interface RideSetRepository {

    /** Every item, in stored order. */
    List<RideSet> all();

    /** Replaces every item. */
    void save(List<RideSet> items);

    boolean isEmpty();
}
