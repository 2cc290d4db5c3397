/*
 * Draws the walked sections of the other itineraries as a 3 dp light grey line, the thinnest of
 * the 6, 5, 4 and 3 dp paths.
 */
package fr.nornetor.views.map.osmdroid.overlays;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.geoveloparis.R;

/**
 * Path of the other itineraries, walked sections.
 */
public class SecondaryPedestrianItineraryOverlay extends CircuitOverlay {

    public SecondaryPedestrianItineraryOverlay(Context context) {
        super(context, ContextCompat.getColor(context, R.color.nornetor_gray_light), 3f);
    }
}
