package fr.nornetor.core.bikestations.repositories;

import fr.nornetor.core.bikestations.BikeStationProvider;

import java.util.List;

/**
 * The shared-bike systems (base data, kept from one refresh to the next).
 */
public interface BikeStationProviderRepository {

    /** Replaces every item. */
    void save(List<BikeStationProvider> items);

    /** The item of that id, or null. */
    BikeStationProvider get(long id);
}
