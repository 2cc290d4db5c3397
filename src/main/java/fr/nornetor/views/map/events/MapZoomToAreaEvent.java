package fr.nornetor.views.map.events;

import fr.nornetor.core.engine.Bounds;

/**
 * Asks the map to show an area.
 */
public class MapZoomToAreaEvent {

    public final Bounds bounds;

    public MapZoomToAreaEvent(Bounds bounds) {
        this.bounds = bounds;
    }
}
