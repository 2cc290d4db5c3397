package fr.nornetor.views.map.vtm.layers;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.geoveloparis.R;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of markers (each item may bring its own symbol) in the layer group of the given priority.
 */
public class SimpleItemizedMarkerLayer extends ItemizedLayer implements SortableLayer {

    protected final int priority;

    public SimpleItemizedMarkerLayer(Context context, Map map, int priority) {
        super(map, defaultSymbol(context));
        this.priority = priority;
    }

    /** The symbol of items that bring none. */
    public static MarkerSymbol defaultSymbol(Context context) {
        return AndroidGraphics.makeMarker(ContextCompat.getDrawable(context, R.drawable.ic_itinerary_departure_marker),
                MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
    }

    /** Adds the items (of any marker type) at once. */
    public boolean addItems(List<? extends MarkerInterface> items) {
        return super.addItems(new ArrayList<MarkerInterface>(items));
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
