/*
 * Draws the bike sections of the selected itinerary as a 6 dp line in the primary colour, the
 * widest itinerary path.
 */
package fr.nornetor.views.map.osmdroid.overlays;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.geoveloparis.R;

/**
 * Path of the main itinerary, bike sections.
 */
public class MainBikeItineraryOverlay extends CircuitOverlay {

    public MainBikeItineraryOverlay(Context context) {
        super(context, ContextCompat.getColor(context, R.color.nornetor_primary), 6f);
    }
}
