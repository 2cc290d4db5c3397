package fr.nornetor.core.utils;

import android.content.Context;

import fr.geoveloparis.R;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;

/**
 * The area the app covers, from the resources: R.array.zone_bounds (west, east, north, south in
 * degrees) and R.string.zone_name.
 */
public class Zones {

    public static Bounds getBounds(Context context) {
        String[] values = context.getResources().getStringArray(R.array.zone_bounds);
        return new Bounds(Double.parseDouble(values[0]), Double.parseDouble(values[1]),
                Double.parseDouble(values[2]), Double.parseDouble(values[3]));
    }

    /** The middle of the area, named after it */
    public static GeoAddress getCenter(Context context) {
        GeoPoint center = getBounds(context).getCenter();
        return new GeoAddress(context.getString(R.string.zone_name), center.getLatitude(), center.getLongitude());
    }
}
