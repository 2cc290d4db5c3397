package fr.nornetor.views.map.events;

import fr.nornetor.core.geoagglos.GeoAgglo;

/**
 * Posted when an agglomeration the app covers is picked on the map.
 */
public class OnGeoAggloSelectedEvent {

    public final GeoAgglo geoAgglo;

    public OnGeoAggloSelectedEvent(GeoAgglo geoAgglo) {
        this.geoAgglo = geoAgglo;
    }
}
