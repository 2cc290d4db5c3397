package fr.nornetor.views.map.vtm.layers;

import org.oscim.map.Map;
import org.oscim.scalebar.MapScaleBar;
import org.oscim.scalebar.MapScaleBarLayer;

/**
 * The map's scale bar, above the other layers.
 */
public class GeoScaleBar extends MapScaleBarLayer implements SortableLayer {

    public GeoScaleBar(Map map, MapScaleBar mapScaleBar) {
        super(map, mapScaleBar);
    }

    /**
     * The map view destroys its scale bar itself (VtmMapView.onDestroy), before the map detaches its layers:
     * the served layer would destroy it a second time.
     */
    @Override
    public void onDetach() {
    }

    @Override
    public int getPriority() {
        return LayerPriority.SCALE_BAR.getPriority();
    }
}
