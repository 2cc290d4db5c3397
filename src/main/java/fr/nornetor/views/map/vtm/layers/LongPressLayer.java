/*
 * Turns each long press into a geographic point and hands it to one listener, the point having
 * been taken from the screen position by the parent gesture layer.
 */
package fr.nornetor.views.map.vtm.layers;

import org.oscim.core.GeoPoint;
import org.oscim.event.Gesture;
import org.oscim.map.Map;

/**
 * Tells its listener of the point of each long press on the map.
 */
public class LongPressLayer extends TapGestureLayer {

    public interface Listener {
        void onLongPress(GeoPoint geoPoint);
    }

    protected Listener listener;

    public LongPressLayer(Map map) {
        super(map, Gesture.LONG_PRESS);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean onPoint(GeoPoint geoPoint) {
        // With no listener set, the press is reported as not handled.
        if (listener != null) {
            listener.onLongPress(geoPoint);
            // Returning true marks the long press as consumed.
            return true;
        }
        return false;
    }
}
