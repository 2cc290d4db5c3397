package fr.nornetor.views.map.events;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;

/**
 * Asks the map to move to a place; with zoomIn it also zooms in one level.
 */
public class MapNavigationToLocationEvent {

    public final GeoAddress geoAddress;
    public boolean zoomIn = false;

    public MapNavigationToLocationEvent(GeoPoint geoPoint) {
        this.geoAddress = new GeoAddress("", geoPoint.getLatitude(), geoPoint.getLongitude());
    }
}
