package fr.nornetor.views.map.vtm.layers;

import org.oscim.core.GeoPoint;
import org.oscim.event.Gesture;
import org.oscim.map.Map;

/**
 * Tells its listener of the point of each tap on the map that no marker took.
 */
public class SingleTapLayer extends TapGestureLayer {

    public interface Listener {
        void onSingleTap(GeoPoint geoPoint);
    }

    protected Listener listener;

    public SingleTapLayer(Map map) {
        super(map, Gesture.TAP);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean onPoint(GeoPoint geoPoint) {
        if (listener != null) {
            listener.onSingleTap(geoPoint);
            return true;
        }
        return false;
    }
}
