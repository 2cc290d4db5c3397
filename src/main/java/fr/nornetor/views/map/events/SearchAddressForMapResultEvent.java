package fr.nornetor.views.map.events;

import fr.nornetor.core.engine.GeoAddress;

/**
 * Posted when the address search opened from the map returns the address picked.
 */
public class SearchAddressForMapResultEvent {

    public final GeoAddress geoAddress;

    public SearchAddressForMapResultEvent(GeoAddress geoAddress) {
        this.geoAddress = geoAddress;
    }
}
