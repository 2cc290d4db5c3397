package fr.nornetor.views.map.vtm.layers;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;

/**
 * A marker of the given drawable standing on a point (a pin).
 */
public class SimpleMarkerItem extends MarkerItem {

    public SimpleMarkerItem(Context context, int drawableId, fr.nornetor.core.engine.GeoPoint geoPoint) {
        this(context, drawableId, geoPoint, null);
    }

    /** A marker that carries the object it stands for (its uid). */
    public SimpleMarkerItem(Context context, int drawableId, fr.nornetor.core.engine.GeoPoint geoPoint, Object uid) {
        super(uid, "", "", new GeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
        setMarker(AndroidGraphics.makeMarker(ContextCompat.getDrawable(context, drawableId), MarkerSymbol.HotspotPlace.BOTTOM_CENTER));
    }
}
