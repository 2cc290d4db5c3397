/*
 * Draws one path in the common orange colour and ranks it in the cyclability group, above the base
 * map and below itineraries.
 */
package fr.nornetor.views.map.vtm.layers;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.geoveloparis.R;

import org.oscim.layers.PathLayer;
import org.oscim.map.Map;

/**
 * The street whose cyclability is rated, drawn as a thick line.
 */
public class CyclabilityStreetLayer extends PathLayer implements SortableLayer {

    public CyclabilityStreetLayer(Context context, Map map) {
        // The width is 8 times the display density, so 16 pixels on a density-2 screen.
        super(map, ContextCompat.getColor(context, R.color.common_orange), 8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getPriority() {
        return LayerPriority.CYCLABILITY.getPriority();
    }
}
