package fr.nornetor.views.map.events;

import fr.nornetor.core.pois.Poi;

/**
 * Posted when a point of interest is picked on the map.
 */
public class OnPoiSelectedEvent {

    public final Poi poi;

    public OnPoiSelectedEvent(Poi poi) {
        this.poi = poi;
    }
}
