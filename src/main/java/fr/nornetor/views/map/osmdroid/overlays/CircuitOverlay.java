package fr.nornetor.views.map.osmdroid.overlays;

import android.content.Context;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

/**
 * A path drawn on the osmdroid map in the given colour and width (in dp).
 */
public abstract class CircuitOverlay extends Polyline {

    public CircuitOverlay(Context context, int color, float widthDp) {
        super();
        getOutlinePaint().setColor(color);
        getOutlinePaint().setStrokeWidth(widthDp * context.getResources().getDisplayMetrics().density);
    }

    /** Removes every point of the path. */
    public void clearPath() {
        setPoints(new ArrayList<GeoPoint>());
    }
}
