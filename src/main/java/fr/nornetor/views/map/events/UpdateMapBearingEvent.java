package fr.nornetor.views.map.events;

/**
 * Asks the map to turn to a bearing, in whole degrees.
 */
public class UpdateMapBearingEvent {

    public final int bearing;

    public UpdateMapBearingEvent(int bearing) {
        this.bearing = bearing;
    }
}
