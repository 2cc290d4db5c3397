package fr.nornetor.views.map.events;

/**
 * Asks the map to zoom to a level.
 */
public class ZoomOnMapEvent {

    public final int zoom;

    public ZoomOnMapEvent(int zoom) {
        this.zoom = zoom;
    }
}
