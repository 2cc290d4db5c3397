package fr.nornetor.core.geoagglos.repositories;

import fr.nornetor.core.geoagglos.GeoAgglo;

import java.util.List;

/**
 * The agglomerations the app covers (base data, kept from one refresh to the next).
 */
public interface GeoAggloRepository {

    /** Every item, in stored order. */
    List<GeoAgglo> all();

    /** Replaces every item. */
    void save(List<GeoAgglo> items);

    boolean isEmpty();
}
