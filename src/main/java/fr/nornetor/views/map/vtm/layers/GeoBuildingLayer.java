/*
 * Wraps the library's building layer over the given vector tile layer, so that it sorts into the
 * base group with the tiles' labels.
 */
package fr.nornetor.views.map.vtm.layers;

import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.map.Map;

/**
 * The buildings (extruded) of the base map's tiles.
 */
public class GeoBuildingLayer extends BuildingLayer implements SortableLayer {

    public GeoBuildingLayer(Map map, VectorTileLayer tileLayer) {
        super(map, tileLayer);
    }

    @Override
    public int getPriority() {
        return LayerPriority.BASE.getPriority();
    }
}
