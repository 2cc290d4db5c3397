package fr.nornetor.core.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.geoveloparis.R;

/**
 * The transport modes itineraries may use ("BIKE", "PEDESTRIAN"), as listed in the
 * available_transport_modes resource array.
 */
public class AvailableTransportModes {

    public static List<String> getAllowedTransportModes(Context context) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.available_transport_modes)));
    }

    public static boolean isAvailable(Context context, String transportMode) {
        return getAllowedTransportModes(context).contains(transportMode);
    }
}
