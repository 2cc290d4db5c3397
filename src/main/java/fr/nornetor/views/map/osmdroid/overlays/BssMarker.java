/*
 * Places a shared-bike station on the osmdroid map as a pin whose bottom middle sits on the
 * station's coordinates.
 */
package fr.nornetor.views.map.osmdroid.overlays;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.nornetor.core.bikestations.BikeStation;
import fr.geoveloparis.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Marker of a shared-bike station on the osmdroid map, titled with the station's name.
 */
public class BssMarker extends Marker {

    public BssMarker(Context context, MapView mapView, BikeStation bikeStation) {
        super(mapView, context);
        setPosition(new GeoPoint(bikeStation.latitude, bikeStation.longitude));
        setIcon(ContextCompat.getDrawable(context, R.drawable.ic_bss));
        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        setTitle(bikeStation.name);
        // The marker keeps the station, so code holding the marker can get the model back through
        // getRelatedObject.
        setRelatedObject(bikeStation);
    }
}
