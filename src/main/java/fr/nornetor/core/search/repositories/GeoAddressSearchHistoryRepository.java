package fr.nornetor.core.search.repositories;

import fr.nornetor.core.engine.GeoAddress;

import java.util.List;

/**
 * The places the user picked in the search screen, newest first, in three lists: addresses (and
 * POIs), bike stations and rides.
 */
public interface GeoAddressSearchHistoryRepository {

    /** Puts the place at the top of its list; the same place picked before moves up instead of repeating. */
    void add(GeoAddress geoAddress);

    List<GeoAddress> getGeoAddressesHistory();

    List<GeoAddress> getBikeStationsHistory();

    List<GeoAddress> getRidesHistory();
}
