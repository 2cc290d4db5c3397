package fr.nornetor.views.map.vtm.layers;

import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.map.Map;

/**
 * The labels (street and place names) of the base map's tiles.
 */
public class GeoLabelLayer extends LabelLayer implements SortableLayer {

    public GeoLabelLayer(Map map, VectorTileLayer tileLayer) {
        super(map, tileLayer);
    }

    @Override
    public int getPriority() {
        return LayerPriority.BASE.getPriority();
    }
}
