package fr.nornetor.views.map.osmdroid.overlays;

import android.content.Context;

import fr.geoveloparis.R;

import org.osmdroid.util.GeoPoint;

/**
 * The point of the itinerary instruction shown on the osmdroid map.
 */
public class RoadJoinOverlay extends MarkerOverlay {

    public RoadJoinOverlay(Context context, GeoPoint geoPoint) {
        super(context, R.drawable.ic_itinerary_step_marker, Mode.CENTER, geoPoint);
    }
}
