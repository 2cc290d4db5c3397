/*
 * Draws the walked sections of the selected itinerary as a 4 dp grey line, narrower than its 6 dp
 * bike sections.
 */
package fr.nornetor.views.map.osmdroid.overlays;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.geoveloparis.R;

/**
 * Path of the main itinerary, walked sections.
 */
public class MainPedestrianItineraryOverlay extends CircuitOverlay {

    public MainPedestrianItineraryOverlay(Context context) {
        super(context, ContextCompat.getColor(context, R.color.nornetor_gray), 4f);
    }
}
