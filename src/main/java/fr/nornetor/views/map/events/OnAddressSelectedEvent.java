package fr.nornetor.views.map.events;

import fr.nornetor.core.engine.GeoAddress;

/**
 * Posted when an address is picked (on the map or elsewhere); with zoom the map zooms on it,
 * else it only pans to it.
 */
public class OnAddressSelectedEvent {

    public final GeoAddress geoAddress;
    public final boolean zoom;

    public OnAddressSelectedEvent(GeoAddress geoAddress) {
        this(geoAddress, false);
    }

    public OnAddressSelectedEvent(GeoAddress geoAddress, boolean zoom) {
        this.geoAddress = geoAddress;
        this.zoom = zoom;
    }
}
