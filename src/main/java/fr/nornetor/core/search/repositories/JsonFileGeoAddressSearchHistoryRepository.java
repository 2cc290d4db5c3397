/*
 * Keeps every picked place in one stored list, newest first, and splits it into three views on
 * read: bike stations, rides, and everything else as addresses. Adding a place removes earlier
 * entries with the same key and puts the new place in front. It then trims only the added place's
 * view to MAX_SIZE and writes the whole list. Reads filter the stored list in order, so each view
 * stays newest first.
 */
package fr.nornetor.core.search.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileRepository;
import fr.nornetor.core.engine.GeoAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The search history as JSON in the app's files: the latest MAX_SIZE places of each list.
 */
public class JsonFileGeoAddressSearchHistoryRepository extends JsonFileRepository<GeoAddress>
        implements GeoAddressSearchHistoryRepository {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public static final int MAX_SIZE = 5;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public JsonFileGeoAddressSearchHistoryRepository(Context context) {
        super(context, "geoaddress_search_history", GeoAddress.class);
    }

    // --- METHODS -----------------------------------------------------------------------------------

    /** A station, ride or POI is known by its id; any other place by its text and location. */
    private static String key(GeoAddress geoAddress) {
        if (geoAddress.typeId != null) {
            // For example, a bike station with typeId "12" gives "BIKE_STATION#12", whatever its
            // title or position.
            return geoAddress.type + "#" + geoAddress.typeId;
        }
        // Without an id, the key joins type, title, address and coordinates, so the same text at a
        // different point makes a separate entry.
        return geoAddress.type + "|" + geoAddress.title + "|" + geoAddress.address + "|" + geoAddress.latitude + "|" + geoAddress.longitude;
    }

    private static GeoAddress.Type list(GeoAddress geoAddress) {
        // POIs and any type other than station or ride fall into the ADDRESS view.
        return geoAddress.isBikeStation() || geoAddress.isRide() ? geoAddress.type : GeoAddress.Type.ADDRESS;
    }

    @Override
    public synchronized void add(GeoAddress geoAddress) {
        String key = key(geoAddress);
        List<GeoAddress> history = items();
        for (Iterator<GeoAddress> iterator = history.iterator(); iterator.hasNext(); ) {
            if (key.equals(key(iterator.next()))) {
                iterator.remove();
            }
        }
        // Inserting at index 0 keeps the stored list newest first.
        history.add(0, geoAddress);
        // Only the oldest ones of the added place's list go.
        List<GeoAddress> sameList = get(list(geoAddress));
        // sameList is a fresh copy in newest-first order, so entries from index MAX_SIZE onward
        // are the oldest. With six addresses after the add, only the sixth is removed, and the
        // other two views are left untouched.
        for (int i = MAX_SIZE; i < sameList.size(); i++) {
            history.remove(sameList.get(i));
        }
        write();
    }

    private synchronized List<GeoAddress> get(GeoAddress.Type list) {
        List<GeoAddress> geoAddresses = new ArrayList<>();
        for (GeoAddress geoAddress : items()) {
            // Compares the view type with ==, because list() returns enum constants.
            if (list(geoAddress) == list) {
                geoAddresses.add(geoAddress);
            }
        }
        return geoAddresses;
    }

    @Override
    public List<GeoAddress> getGeoAddressesHistory() {
        return get(GeoAddress.Type.ADDRESS);
    }

    @Override
    public List<GeoAddress> getBikeStationsHistory() {
        return get(GeoAddress.Type.BIKE_STATION);
    }

    @Override
    public List<GeoAddress> getRidesHistory() {
        return get(GeoAddress.Type.RIDE);
    }
}
