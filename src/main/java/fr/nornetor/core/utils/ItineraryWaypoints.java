package fr.nornetor.core.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.Waypoint;

/**
 * Converts between the addresses the screens handle and the waypoints itineraries are made of.
 */
public class ItineraryWaypoints {

    /** The waypoint of a located address, named as the address is shown */
    public static Waypoint fromGeoAddress(Context context, GeoAddress geoAddress) {
        Waypoint waypoint = new Waypoint();
        waypoint.title = geoAddress.getTitle(context);
        if (geoAddress.hasGeoLocation()) {
            waypoint.latitude = geoAddress.getLatitude();
            waypoint.longitude = geoAddress.getLongitude();
        }
        return waypoint;
    }

    public static GeoAddress toGeoAddress(Context context, Waypoint waypoint) {
        if (waypoint == null) {
            return null;
        }
        return new GeoAddress(waypoint.title, waypoint.latitude, waypoint.longitude);
    }

    public static List<GeoAddress> toGeoAddresses(Context context, List<Waypoint> waypoints) {
        List<GeoAddress> geoAddresses = new ArrayList<>();
        if (waypoints != null) {
            for (Waypoint waypoint : waypoints) {
                geoAddresses.add(toGeoAddress(context, waypoint));
            }
        }
        return geoAddresses;
    }
}
