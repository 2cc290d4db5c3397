package fr.nornetor.views.map.vtm.layers;

import org.oscim.core.GeoPoint;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;
import org.oscim.map.Map;

/**
 * A layer with nothing to draw that turns one gesture on the map into the geographic point where it
 * happened. It sits in the lowest group, so markers above it get the gesture first.
 */
abstract class TapGestureLayer extends Layer implements GestureListener, SortableLayer {

    private final Gesture gesture;

    TapGestureLayer(Map map, Gesture gesture) {
        super(map);
        this.gesture = gesture;
    }

    @Override
    public boolean onGesture(Gesture g, MotionEvent e) {
        if (g == gesture) {
            GeoPoint geoPoint = mMap.viewport().fromScreenPoint(e.getX(), e.getY());
            return onPoint(geoPoint);
        }
        return false;
    }

    /** @return whether the gesture was handled */
    protected abstract boolean onPoint(GeoPoint geoPoint);

    @Override
    public int getPriority() {
        return LayerPriority.BASE.getPriority();
    }
}
